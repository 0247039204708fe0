/*
 * Lists app users near the device. onCreate builds the list and the title, then updateData takes
 * the newest last known fix, gives it to the adapter as the distance origin, and asks the server
 * for users near it. If there is no fix, the list stays empty and a toast says why. Selecting a
 * row opens that user's profile with request code 101.
 */
package com.valvobex.features.radar;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexUser;
import com.valvobex.features.ValvobexFeatureActivity;
import com.valvobex.features.profile.ValvobexProfileActivity;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexLocationUtils;

import java.util.List;

/**
 * Users of the app near the device's last known location, nearest first. A row opens the user's
 * profile.
 */
public class ValvobexRadarActivity extends ValvobexFeatureActivity {

	private ValvobexUserAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_radar"), mainLayout);
		ListView listView = (ListView)mainLayout.findViewById(ValvobexResources.getResourceId("id/valvobexRadarList"));
		adapter = new ValvobexUserAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ValvobexRadarActivity.this, ValvobexProfileActivity.class);
				// getObjects returns the adapter's own list, so position matches the row that was
				// tapped.
				intent.putExtra("user", adapter.getObjects().get(position));
				startActivityForResult(intent, 101);
			}
		});

		inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_default_title"), titleLayout);
		setFeatureTitle("Radar");
		setCloseButton();

		updateData();
	}

	private void updateData() {
		final Location location = getLastLocation();
		// Without a fix no request is made, and the progress bar is hidden instead of being left
		// spinning.
		if (location == null) {
			setProgressBar(false);
			Toast.makeText(this, "Your location is not known yet", Toast.LENGTH_LONG).show();
			return;
		}
		// The origin is set before the request so that the rows drawn for the answer measure from
		// this same fix.
		adapter.setOrigin(location);

		setProgressBar(true);
		new ValvobexProtocolWrapper(new ValvobexEventListener() {
			@Override
			public void gotUsers(List<ValvobexUser> users) {
				adapter.setObjects(users);
				// setObjects does not notify the list, so the list is redrawn explicitly here.
				adapter.notifyDataSetChanged();
				setProgressBar(false);
			}

			@Override
			public void onError(Exception e) {
				setProgressBar(false);
			}
		}).getUsersNear(location.getLatitude(), location.getLongitude());
	}

	/**
	 * The newest fix any provider has, or null without permission or fix.
	 */
	@SuppressWarnings("MissingPermission")
	private Location getLastLocation() {
		if (!ValvobexLocationUtils.hasLocationPermissions(this)) {
			return null;
		}
		LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		// getProviders(true) returns only enabled providers. Each one's cached fix is compared by
		// timestamp and the latest wins; for example, gps at time 1000 and network at time 2000
		// picks network.
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}
}
