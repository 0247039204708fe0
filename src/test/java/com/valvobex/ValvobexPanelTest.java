/*
 * Tests the slide-in panel. Touches sent through the window open and close it by its tab. Its
 * colours and visible entries follow app data, location permission and the maps key. Each entry
 * starts its activity with request code 101. The panel's position is read as the left margin of
 * its body: equal to the panel width when fully hidden, 80 dp when open.
 */
package com.valvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvobex.controller.ValvobexController;
import com.valvobex.features.feed.ValvobexFeedActivity;
import com.valvobex.features.inbox.ValvobexInboxActivity;
import com.valvobex.features.invite.ValvobexInviteActivity;
import com.valvobex.features.profile.ValvobexProfileActivity;
import com.valvobex.features.radar.ValvobexRadarActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.panel.ValvobexPanel;
import com.valvobex.panel.ValvobexPulley;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** V2: the panel and its entries */
@RunWith(RobolectricTestRunner.class)
public class ValvobexPanelTest extends ValvobexTestSupport {
	/**
	 * Set by initPanel before each test uses it.
	 */
	private ValvobexPanel panel;

	/**
	 * The permission is granted before initHost, so the panel is built with it.
	 */
	private void initPanel(boolean locationPermission) {
		if (locationPermission) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		initHost();
		panel = child(ValvobexPanel.class);
		// First wait for layout so the width is known, then wait until the body sits fully past
		// the right edge.
		waitFor(Duration.ofMillis(200), () -> panel.getWidth() > 0);
		waitFor(Duration.ofMillis(500), () -> margin() == panel.getWidth());
	}

	private int margin() {
		return ((RelativeLayout.LayoutParams) find(panel, "valvobexPanelBody").getLayoutParams()).leftMargin;
	}

	/** A touch at panel coordinates, dispatched from the window like a finger */
	private void touch(int action, float x) {
		// getLocationInWindow turns panel coordinates into window coordinates. The touch lands at
		// the panel's vertical middle.
		int[] at = new int[2];
		panel.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + panel.getHeight() / 2f, 0);
		host.getWindow().getDecorView().dispatchTouchEvent(event);
		// One 100 ms idle lets the views handle the event and begin any animation.
		waitFor(Duration.ofMillis(100), () -> true);
	}

	@Test
	public void panelOpensAndClosesByDragOnItsTabAndStartsItsEntries() {
		initPanel(true);
		float density = panel.getResources().getDisplayMetrics().density;
		int width = panel.getWidth();
		View body = find(panel, "valvobexPanelBody");

		// tap on the tab at the right edge: the panel's edge shows
		touch(MotionEvent.ACTION_DOWN, width - 5);
		assertEquals(View.VISIBLE, body.getVisibility());
		assertEquals((int) (width - 15 * density), margin());
		// drag it in and let go: it slides open
		touch(MotionEvent.ACTION_MOVE, width / 2f);
		touch(MotionEvent.ACTION_UP, width / 2f);
		waitFor(Duration.ofMillis(100), () -> margin() == (int) (80 * density));
		View pulleyBody = find(child(ValvobexPulley.class), "valvobexPulleyBody");
		// The pulley fades out with an AlphaAnimation while the panel is open, and gets an
		// AnimationSet when it comes back.
		assertTrue(pulleyBody.getAnimation() instanceof AlphaAnimation); // faded out for the panel
		// drag its tab back to the right: it slides out
		float tab = 80 * density + 5;
		touch(MotionEvent.ACTION_DOWN, tab);
		touch(MotionEvent.ACTION_MOVE, width - 20);
		touch(MotionEvent.ACTION_UP, width - 20);
		waitFor(Duration.ofMillis(100), () -> margin() == width);
		assertTrue(pulleyBody.getAnimation() instanceof AnimationSet); // back in

		// colour type 1, feedback hidden, radar shown (maps key + permission)
		int panelText1 = host.getResources().getColor(com.KM.exclusivenights.weekendclubbing.R.color.panelText1);
		assertEquals(panelText1, ((TextView) find(panel, "valvobexPanelInboxText")).getCurrentTextColor());
		assertEquals(View.GONE, find(panel, "valvobexPanelFeedback").getVisibility());
		assertEquals(View.VISIBLE, find(panel, "valvobexPanelRadar").getVisibility());

		ShadowActivity shadow = shadowOf(host);
		// Each pair is a view id to click and the activity it must start.
		// getNextStartedActivityForResult consumes the intent it returns, so every turn of the
		// loop sees only its own start.
		Object[][] entries = { { "valvobexPanelInbox", ValvobexInboxActivity.class }, { "valvobexPanelFeedButton", ValvobexFeedActivity.class },
				{ "valvobexPanelProfile", ValvobexProfileActivity.class }, { "valvobexPanelInvite", ValvobexInviteActivity.class },
				{ "valvobexPanelRadarButton", ValvobexRadarActivity.class } };
		for (Object[] entry : entries) {
			find(panel, (String) entry[0]).performClick();
			ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
			assertEquals(((Class<?>) entry[1]).getName(), started.intent.getComponent().getClassName());
			assertEquals(101, started.requestCode);
		}
	}

	/** The view's whole width shows on screen, and a text on one line */
	private void assertShownWhole(View view) {
		// getGlobalVisibleRect is false if none of the view shows. An equal width means no part of
		// it is clipped horizontally.
		Rect shown = new Rect();
		assertTrue(view.getGlobalVisibleRect(shown));
		assertEquals(view.getWidth(), shown.width());
		assertTrue(!(view instanceof TextView) || ((TextView) view).getLineCount() == 1);
	}

	/**
	 * A narrow screen, 360 dp at xhdpi, so that entry texts and the dot must fit on it.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void radarEntryHiddenWithoutLocationPermissionAndDotFollowsNewMessages() {
		initPanel(false);
		assertEquals(View.GONE, find(panel, "valvobexPanelRadar").getVisibility());
		View dot = find(panel, "valvobexPanelNewMessageNotification");
		assertEquals(View.GONE, dot.getVisibility());
		// The flag is set directly, then the controller is asked to update the dot.
		ValvobexPreferences.instance.userInfo.displayNewMessage = true;
		ValvobexController.instance.displayNewMessageNotificationIfNecessary();
		waitFor(() -> dot.getVisibility() == View.VISIBLE);

		// opened by a drag, the dot and every entry's text show whole
		touch(MotionEvent.ACTION_DOWN, panel.getWidth() - 5);
		touch(MotionEvent.ACTION_MOVE, panel.getWidth() / 2f);
		touch(MotionEvent.ACTION_UP, panel.getWidth() / 2f);
		waitFor(Duration.ofMillis(100), () -> margin() == (int) (80 * panel.getResources().getDisplayMetrics().density));
		assertShownWhole(dot);
		for (String text : new String[] { "Inbox", "Feed", "Profile", "Invite" }) {
			assertShownWhole(find(panel, "valvobexPanel" + text + "Text"));
		}
	}

	@Test
	public void radarEntryHiddenWithoutMapsKey() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Activity activity = newHost();
		// Init goes through the controller, not Valvobex.init, so the maps key can be emptied
		// between init and initPanel.
		ValvobexController.init(activity);
		ValvobexController.instance.googleMapsApiKey = "";
		ValvobexController.initPanel(activity, null);
		host = activity;
		// Only the user is awaited here, not the app data flag.
		waitFor(() -> ValvobexPreferences.instance.user != null);
		assertEquals(View.GONE, find(child(ValvobexPanel.class), "valvobexPanelRadar").getVisibility());
	}
}
