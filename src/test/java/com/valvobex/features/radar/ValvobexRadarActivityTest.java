/*
 * Checks the radar list in two cases. With a GPS fix set on the LocationManager shadow before the
 * screen opens, the list must show the other users nearest first with formatted distances, fill in
 * their photos later and open a profile for a tapped row. With no fix, the screen must show a
 * toast, leave the list empty and hide the progress bar.
 */
package com.valvobex.features.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.valvobex.api.ValvobexUser;
import com.valvobex.features.ScreensTestBase;
import com.valvobex.features.profile.ValvobexProfileActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ValvobexRadarActivityTest extends ScreensTestBase {

	@Test
	public void listsUsersNearTheDeviceAndOpensTheirProfile() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(51.5150);
		here.setLongitude(-0.1400);
		here.setTime(System.currentTimeMillis());
		LocationManager locationManager = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
		// Both calls come before the activity is built, so the screen finds an enabled provider
		// and a last known location when it starts.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		ValvobexRadarActivity radar = fromPanel("valvobexPanelRadar", ValvobexRadarActivity.class);
		final ListView list = view(radar, "valvobexRadarList");
		// The rows arrive from the server after creation, so the test waits until all three are
		// there.
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("Anna Reid", text(row(list, 0), "valvobexUserItemUserName"));
		// As the two rows show, short distances are whole metres and longer ones kilometres with
		// one decimal.
		assertEquals("289 m", text(row(list, 0), "valvobexUserItemDistance"));
		assertEquals("Ben Carter", text(row(list, 1), "valvobexUserItemUserName"));
		assertEquals("4.4 km", text(row(list, 1), "valvobexUserItemDistance"));
		assertEquals("Chloe Park", text(row(list, 2), "valvobexUserItemUserName"));

		// photos show when they arrive
		waitFor(() -> ((ImageView) view(row(list, 0), "valvobexUserItemUserImage")).getDrawable() instanceof BitmapDrawable);

		View second = row(list, 1);
		// Position and id 1 stand for a tap on the second row, which must open Ben's profile.
		list.performItemClick(second, 1, 1);
		ValvobexProfileActivity profile = next(radar, ValvobexProfileActivity.class);
		assertEquals("u-ben", ((ValvobexUser) profile.getIntent().getSerializableExtra("user")).userId);
	}

	@Test
	public void withoutALocationNothingIsAsked() {
		ValvobexRadarActivity radar = fromPanel("valvobexPanelRadar", ValvobexRadarActivity.class);
		// No provider or fix was set in this test, so no location is known and nothing is
		// requested.
		assertEquals("Your location is not known yet", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) view(radar, "valvobexRadarList")).getAdapter().getCount());
		assertTrue(view(radar, "valvobexFeatureProgressBar").getVisibility() == View.GONE);
	}
}
