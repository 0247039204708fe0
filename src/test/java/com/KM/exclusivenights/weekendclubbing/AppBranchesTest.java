/*
 * Robolectric tests of the failure and side branches behind the app's main flows: a declined or
 * missing phone lookup, no network, a refused or failed profile save, a stale sharing session and
 * an unreachable server. Each test drives real activities through the AppPages helpers against the
 * Nightlife stub. It then checks the next started intent, the latest toast and what AppPreferences
 * holds.
 */
package com.KM.exclusivenights.weekendclubbing;

import static com.KM.exclusivenights.weekendclubbing.AppPages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.facebook.Facebook;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.nightlife.NightlifeServer;

/** The error paths and branches the app's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppBranchesTest {
	/**
	 * Rebuilt before each test over the application context, so it reads whatever the pages
	 * stored.
	 */
	private AppPreferences prefs;

	@BeforeClass
	public static void server() throws Exception {
		// Started once for the whole class, so every test talks to the same stub.
		NightlifeServer.start();
	}

	@Before
	public void setUp() {
		prefs = new AppPreferences(RuntimeEnvironment.getApplication());
	}

	/** Page2's form filled with these and sent */
	static Page2_usercreation createProfile(String first, String mobile) {
		// Returns right after the click without waiting; callers wait for the started intent or a
		// toast themselves.
		Page2_usercreation page = Robolectric.buildActivity(Page2_usercreation.class).setup().get();
		((EditText) page.findViewById(R.id.page2_txt_firstname)).setText(first);
		((EditText) page.findViewById(R.id.page2_txt_lastname)).setText("Doyle");
		((EditText) page.findViewById(R.id.page2_txt_mobilenr)).setText(mobile);
		((Spinner) page.findViewById(R.id.page2_spin_gender)).setSelection(1);
		page.findViewById(R.id.page2_btn_create).performClick();
		return page;
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void declinedNotFoundAndNoNumberGoToCreation() throws Exception {
		// Declining the found profile, an unknown number and a missing number all lead to
		// creation. Only the null number starts it without CLEAR_TOP, and nothing about the user
		// is stored.
		Page1_main page = checkNumber("+447700900101");
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertStarts(Page2_usercreation.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, nextStarted(page));
		assertEquals("", prefs.getUser_status());

		assertStarts(Page2_usercreation.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, nextStarted(checkNumber("+447700900999")));
		assertStarts(Page2_usercreation.class, 0, nextStarted(checkNumber(null)));
		assertEquals("", prefs.getUser_id());
	}

	@Test
	public void offlineShowsTheToast() {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network the check stops at the click, so the toast is there at once and
		// no page is started.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Page1_main page = checkNumber("+447700900101");
		assertEquals("You need an active internet connection to register this app", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void serverRefusesAProfileWithoutAFirstName() throws Exception {
		Page2_usercreation page = createProfile("", "+447700900505");
		// The save runs in the background, so the test waits for a toast before reading it.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Required field(s) is missing"));
		assertNull(shadowOf(page).getNextStartedActivity());
		assertEquals("", prefs.getUser_status());
	}

	@Test
	public void updateOfAnUnknownUserFailsAndKeepsTheStoredProfile() throws Exception {
		prefs.setUser_id("999");
		prefs.setUser_firstname("Kate");
		Page6_edit_userprofile page = editProfile();
		page.txt_firstname.setText("Katie");
		page.findViewById(R.id.btn_save).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("sorry updation has failed :((", ShadowToast.getTextOfLatestToast());
		// A failed update must not overwrite the locally stored first name.
		assertEquals("Kate", prefs.getUser_firstname());
	}

	@Test
	public void shareUsesAValidStoredSessionAndReplacesAnInvalidOne() {
		Robolectric.buildActivity(ShareOnFacebook.class, controlPanelRow("test")).setup();
		shadowOf(Looper.getMainLooper()).idle();
		String token = prefs.getAccess_token();
		Robolectric.buildActivity(ShareOnFacebook.class, controlPanelRow("test")).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// A second share with a still valid session keeps the stored token.
		assertEquals(token, prefs.getAccess_token());

		prefs.setAccess_token("a-token-nobody-issued");
		int posts = Facebook.wall().size();
		Robolectric.buildActivity(ShareOnFacebook.class, controlPanelRow("test")).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// An unusable token is replaced through a new sign-in, and the post still goes out.
		assertEquals(posts + 1, Facebook.wall().size());
		assertNotEquals(token, prefs.getAccess_token());
		assertTrue(Facebook.isSessionValid(prefs.getAccess_token(), prefs.getAccess_expires()));
	}

	@Test
	public void unreachableServerGivesAnEmptyReply() {
		// makeHttpRequest is expected to return an empty JSON result, not throw, when nothing
		// answers at that address.
		assertEquals(0, new JSONParser().makeHttpRequest("http://127.0.0.1:9/app/x.php", "GET",
				new ArrayList<>()).length());
	}
}
