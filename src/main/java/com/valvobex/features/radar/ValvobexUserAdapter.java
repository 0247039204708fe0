/*
 * Draws each nearby user inside the base adapter's grouped row. getView inflates the user item
 * layout and fills in the name, the distance and the photo. The distance is measured from the
 * origin that the radar screen sets before loading, using Location.distanceBetween.
 */
package com.valvobex.features.radar;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvobex.api.ValvobexUser;
import com.valvobex.features.ValvobexItemAdapter;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexDisplayUtils;

/**
 * One row per user: photo, name and distance from the origin (the device's location).
 */
public class ValvobexUserAdapter extends ValvobexItemAdapter<ValvobexUser> {

	private Location origin;

	public ValvobexUserAdapter(Context context) {
		super(context);
	}

	public void setOrigin(Location origin) {
		this.origin = origin;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// The recycled content is cleared so that layouts do not pile up on each redraw.
		contentView.removeAllViewsInLayout();
		inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_user_item"), contentView);

		ValvobexUser user = objects.get(position);

		String name = ValvobexDisplayUtils.getDisplayName(user);
		((TextView)contentView.findViewById(ValvobexResources.getResourceId("id/valvobexUserItemUserName"))).setText(name.equals("") ? "Anonymous" : name);
		((TextView)contentView.findViewById(ValvobexResources.getResourceId("id/valvobexUserItemDistance"))).setText(getDistanceString(user));

		ImageView userImage = (ImageView)contentView.findViewById(ValvobexResources.getResourceId("id/valvobexUserItemUserImage"));
		String photoUrl = user.getPhotoUrl();
		// An empty URL skips the repository. The placeholder in the else branch also replaces a
		// photo left on a recycled row.
		Bitmap photo = photoUrl.equals("") ? null : imageRepository.getImage(photoUrl);
		if (photo != null) {
			userImage.setImageBitmap(photo);
		} else {
			userImage.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_user_empty"));
		}
		return v;
	}

	/**
	 * "350 m" under a kilometre, else "1.2 km"; empty when either location is missing.
	 */
	String getDistanceString(ValvobexUser user) {
		if (origin == null || user.location == null) {
			return "";
		}
		float[] result = new float[1];
		// distanceBetween writes the distance in metres into result[0].
		Location.distanceBetween(origin.getLatitude(), origin.getLongitude(), user.location.latitude, user.location.longitude, result);
		if (result[0] < 1000) {
			// Rounding happens after the 1000 check, so 999.6 m prints "1000 m".
			return Math.round(result[0]) + " m";
		}
		// Locale.US keeps the decimal separator a dot; for example, 12345 m gives "12.3 km".
		return String.format(java.util.Locale.US, "%.1f km", result[0] / 1000);
	}
}
