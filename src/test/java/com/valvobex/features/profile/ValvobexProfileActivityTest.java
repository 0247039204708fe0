/*
 * Drives the profile screen against the server through its settings dialog and rows. One test
 * opens another user's profile, toggles block and report, and reads the user back through a
 * separate protocol call to check that the server kept each flag, then opens a chat. The other
 * starts as the anonymous current user, picks the sign-in entry and clicks the Facebook row, then
 * checks the shown name, the stored Facebook id and token, and the shared preferences. Helpers
 * read the latest dialog's items, click one of them, fetch a user straight from the server, and
 * build a profile for a user id that is ready once its card shows the name.
 */
package com.valvobex.features.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.facebook.Facebook;
import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexUser;
import com.valvobex.features.ScreensTestBase;
import com.valvobex.features.inbox.ValvobexChatActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexUserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Date;

public class ValvobexProfileActivityTest extends ScreensTestBase {

	/** Opens the profile's settings dialog and gives its entries */
	private static String settings(ValvobexProfileActivity profile) {
		view(profile, "valvobexProfileSettings").performClick();
		// Arrays.toString gives the items in the "[a, b, c]" form the assertions compare against.
		return Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
	}

	private static void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static ValvobexUser fetch(String userId) {
		// A one-element array lets the anonymous listener hand the user back; fetch returns only
		// after gotUser has filled it.
		final ValvobexUser[] got = new ValvobexUser[1];
		new ValvobexProtocolWrapper(new ValvobexEventListener() {
			@Override
			public void gotUser(ValvobexUser user, Date serverTime) {
				got[0] = user;
			}
		}).getUser(user(userId));
		waitFor(() -> got[0] != null);
		return got[0];
	}

	private ValvobexProfileActivity profileOf(String userId) {
		Intent intent = new Intent(host, ValvobexProfileActivity.class).putExtra("user", user(userId));
		final ValvobexProfileActivity profile = Robolectric.buildActivity(ValvobexProfileActivity.class, intent).setup().get();
		final ListView list = view(profile, "valvobexFeatureList");
		// The name shows up some time after setup returns, so callers must not read the row before
		// this wait ends.
		waitFor(() -> text(row(list, 0), "valvobexProfileUserName").equals("Ben Carter"));
		return profile;
	}

	@Test
	public void blockAndReportAreKeptByTheServer() {
		ValvobexProfileActivity profile = profileOf("u-ben");
		View card = row((ListView) view(profile, "valvobexFeatureList"), 0);
		assertEquals("male", text(card, "valvobexProfileUserGender"));
		assertEquals("London, United Kingdom", text(card, "valvobexProfileUserLocation"));

		assertEquals("[Block user, Report user, Cancel]", settings(profile));
		choose(0);
		assertEquals("[Unblock user, Report user, Cancel]", settings(profile));
		choose(1);
		// fetch runs anew on each check, so the condition sees the server's current flags, not a
		// user read once.
		waitFor(() -> fetch("u-ben").isBlocked && fetch("u-ben").isReported);

		// A second activity for the same user shows the flags came back from the server: its
		// dialog now offers Unblock and Unreport.
		ValvobexProfileActivity again = profileOf("u-ben");
		assertEquals("[Unblock user, Unreport user, Cancel]", settings(again));
		choose(0);
		waitFor(() -> !fetch("u-ben").isBlocked);

		// card belongs to the first activity, which must still start the chat after the second one
		// was built.
		view(card, "valvobexProfileChat").performClick();
		ValvobexChatActivity chat = next(profile, ValvobexChatActivity.class);
		assertEquals("u-ben", ((ValvobexUser) chat.getIntent().getSerializableExtra("user")).userId);
	}

	@Test
	public void loginAsADifferentUserSignsInWithFacebook() {
		ValvobexProfileActivity profile = fromPanel("valvobexPanelProfile", ValvobexProfileActivity.class);
		final ListView list = view(profile, "valvobexFeatureList");
		// an anonymous user is offered the sign-in row
		assertEquals("Anonymous", text(row(list, 0), "valvobexProfileUserName"));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.GONE, view(row(list, 0), "valvobexProfileChat").getVisibility());

		assertEquals("[Login as a different user, Cancel]", settings(profile));
		choose(0);
		// The flag stays true from choosing the entry until sign-in ends; Facebook.signIn posts
		// its callback to the main looper, so the test waits for the flag to clear.
		assertTrue(profile.isLoginNewUser());
		view(row(list, 1), "valvobexProfileFacebook").performClick();
		waitFor(() -> !profile.isLoginNewUser());

		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Kim Morgan", text(row(list, 0), "valvobexProfileUserName"));
		assertEquals("Kim", ValvobexPreferences.instance.user.firstName);
		ValvobexUserInfo info = ValvobexPreferences.instance.userInfo;
		// Facebook.signIn always gives this single account, and isSessionValid accepts only a
		// token that class issued and whose expiry is still ahead.
		assertEquals(100000471108L, info.facebookId);
		assertTrue(Facebook.isSessionValid(info.facebookAuthToken, info.facebookAuthExpires));
		// The token must also be persisted under facebookAuthToken, not only held in memory.
		assertEquals(info.facebookAuthToken, ValvobexPreferences.instance.sharedPreferences.getString("facebookAuthToken", null));
		assertEquals(View.GONE, view(profile, "valvobexFeatureProgressBar").getVisibility());
	}
}
