/*
 * Draws each status inside the grouped row frame that the base adapter builds. getView takes that
 * frame, clears its content and inflates a fresh feed item, then fills in the sender's name, the
 * message, its age and the sender's photo. Photos come from the base adapter's image repository.
 * When a photo finishes fetching, the base adapter calls notifyDataSetChanged, so the next getView
 * can show it.
 */
package com.valvobex.features.feed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvobex.api.ValvobexMessage;
import com.valvobex.features.ValvobexItemAdapter;
import com.valvobex.features.profile.ValvobexProfileActivity;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexTimeUtils;

/**
 * One row per status: sender's photo (opens the sender's profile) and name, text and age.
 */
public class ValvobexFeedAdapter extends ValvobexItemAdapter<ValvobexMessage> {

	private Activity activity;

	public ValvobexFeedAdapter(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// A recycled row still holds the previous item's views, so they are removed first.
		// Otherwise each redraw would stack another layout on top.
		contentView.removeAllViewsInLayout();
		inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_feed_item"), contentView);

		final ValvobexMessage status = objects.get(position);

		((TextView)contentView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemUserName"))).setText(status.sender == null ? "" : ValvobexDisplayUtils.getDisplayName(status.sender));
		((TextView)contentView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemMessage"))).setText(status.message);
		((TextView)contentView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemTime"))).setText(status.time == null ? "" : ValvobexTimeUtils.getServerTimeIntervalString(status.time));
		// This list never shows the new-message marker that the item layout contains.
		contentView.findViewById(ValvobexResources.getResourceId("id/valvobexNewMessageNotification")).setVisibility(View.GONE);

		ImageView userImage = (ImageView)contentView.findViewById(ValvobexResources.getResourceId("id/valvobexFeedItemUserImage"));
		// The image and its click listener are both reset first, because a recycled row may still
		// carry the previous sender's photo and handler.
		userImage.setImageResource(ValvobexResources.getResourceId("drawable/valvobex_user_empty"));
		userImage.setOnClickListener(null);
		if (status.sender != null) {
			String photoUrl = status.sender.getPhotoUrl();
			// An empty URL skips the repository entirely, and a null result keeps the placeholder
			// set above.
			Bitmap photo = photoUrl.equals("") ? null : imageRepository.getImage(photoUrl);
			if (photo != null) {
				userImage.setImageBitmap(photo);
			}
			userImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(activity, ValvobexProfileActivity.class);
					// Passing the sender as an extra requires ValvobexUser to be Serializable or
					// Parcelable.
					intent.putExtra("user", status.sender);
					activity.startActivityForResult(intent, 101);
				}
			});
		}
		return v;
	}
}
