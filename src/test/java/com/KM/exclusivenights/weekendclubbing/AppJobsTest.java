/*
 * Robolectric tests that walk each user job through the pages the way the app chains them. The
 * jobs are fixing the country, restoring or creating a profile by phone number, starting the
 * Valvobex SDK, the base and control panel menus, editing the profile, logging out and sharing on
 * Facebook. Both stub servers start once per class. Results are read from started intents, toasts,
 * dialogs and AppPreferences.
 */
package com.KM.exclusivenights.weekendclubbing;

import static com.KM.exclusivenights.weekendclubbing.AppPages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.Facebook;
import com.valvobex.panel.ValvobexPanel;
import com.valvobex.panel.ValvobexPulley;

import java.util.List;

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
import stubs.valvobex.ValvobexServer;

/** The app's jobs, one test each, through the pages as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
	/**
	 * Recreated before every test; it reads the same stored preferences the pages write.
	 */
	private AppPreferences prefs;

	@BeforeClass
	public static void servers() throws Exception {
		// Both stubs are started once and shared by all tests in the class.
		NightlifeServer.start();
		ValvobexServer.start();
	}

	@Before
	public void setUp() {
		prefs = new AppPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * openOptionsMenu posts its work, so the main looper is idled before the shadow's menu is
	 * read.
	 */
	static Menu openMenu(Page0_base page) {
		page.openOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(page).getOptionsMenu();
	}

	@Test
	public void firstScreenFixesTheCountry() {
		Page1_main page = Robolectric.buildActivity(Page1_main.class).setup().get();
		Spinner country = page.findViewById(R.id.spin_country);
		// The country spinner is preset to one value and locked, and that choice is already saved
		// under user_country when setup ends.
		assertEquals("United Kingdom", country.getSelectedItem());
		assertFalse(country.isEnabled());
		assertEquals("United Kingdom", RuntimeEnvironment.getApplication()
				.getSharedPreferences("WeekendclubbingPrefs", 0).getString("user_country", null));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void restoresProfilesByTheNumber() throws Exception {
		Page1_main page = checkNumber("+447700900101");
		answer(DialogInterface.BUTTON_POSITIVE);
		// Accepting the found-profile dialog copies the server's profile into the preferences and
		// opens the weekend page with CLEAR_TOP.
		assertStarts(Weekendclubbing.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, nextStarted(page));
		assertEquals("1", prefs.getUser_id());
		assertEquals("Emma", prefs.getUser_firstname());
		assertEquals("Clarke", prefs.getUser_lastname());
		assertEquals("emma.clarke", prefs.getUser_fbusername());
		assertEquals("King's College London", prefs.getUser_university());
		assertEquals("Verified", prefs.getUser_status());
		assertFalse(prefs.getUser_image().isEmpty());

		// a second user, who has no picture on the server
		page = checkNumber("+447700900303");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertStarts(Weekendclubbing.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, nextStarted(page));
		assertEquals("3", prefs.getUser_id());
		assertEquals("Priya", prefs.getUser_firstname());
		// A field the server holds no value for is stored as an empty string and does not keep the
		// previous user's value.
		assertEquals("", prefs.getUser_fbusername());
	}

	@Test
	public void createsAProfileThatPage1ThenFinds() throws Exception {
		Page2_usercreation page = AppBranchesTest.createProfile("Sean", "+447700900404");
		assertStarts(Weekendclubbing.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, nextStarted(page));
		String id = prefs.getUser_id();
		// parseInt fails the test if the id is not numeric, and the id must lie past 3, the
		// highest id the lookups above restore; gender position 1 is saved as Male.
		assertTrue(Integer.parseInt(id) > 3);
		assertEquals("Sean", prefs.getUser_firstname());
		assertEquals("Male", prefs.getUser_gender());
		assertEquals("Verified", prefs.getUser_status());

		// Clearing only the id and looking the number up again shows the server kept the created
		// profile under the same id.
		prefs.setUser_id("");
		checkNumber("+447700900404");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(id, prefs.getUser_id());
	}

	@Test
	public void weekendPageStartsTheSdk() {
		Weekendclubbing page = Robolectric.buildActivity(Weekendclubbing.class).setup().get();
		// The looper is idled so that work the page posted during setup has run before the content
		// children are searched.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = page.findViewById(android.R.id.content);
		boolean pulley = false, panel = false;
		for (int i = 0; i < content.getChildCount(); i++) {
			pulley |= content.getChildAt(i) instanceof ValvobexPulley;
			panel |= content.getChildAt(i) instanceof ValvobexPanel;
		}
		// Both the pulley and the panel must be direct children of the content view.
		assertTrue(pulley && panel);
	}

	@Test
	public void baseMenuReachesWeekendSellAndControlPanel() {
		Page6_sell page = Robolectric.buildActivity(Page6_sell.class).setup().get();
		Menu menu = openMenu(page);
		Class<?>[] pages = { Weekendclubbing.class, Page6_sell.class, Page7_controlpanel.class };
		for (int i = 0; i < pages.length; i++) {
			// Menu positions 0 to 2 map, in order, to the weekend, sell and control panel pages,
			// each started with CLEAR_TOP, even the sell page from itself.
			assertTrue(shadowOf(page).clickMenuItem(menu.getItem(i).getItemId()));
			assertStarts(pages[i], Intent.FLAG_ACTIVITY_CLEAR_TOP, shadowOf(page).getNextStartedActivity());
		}
	}

	@Test
	public void controlPanelOpensItsPages() {
		assertStarts(Page6_edit_userprofile.class, Intent.FLAG_ACTIVITY_NO_HISTORY, controlPanelRow("Edit User Profile"));
		assertStarts(Page8_contactus.class, Intent.FLAG_ACTIVITY_NO_HISTORY, controlPanelRow("Contact us"));
		assertStarts(Page9_aboutus.class, Intent.FLAG_ACTIVITY_NO_HISTORY, controlPanelRow("About us"));
		Intent share = controlPanelRow("test");
		assertStarts(ShareOnFacebook.class, 0, share);
		assertEquals("is integrating stuff again.", share.getStringExtra("facebookMessage"));
		// A row with no page behind it starts nothing, so controlPanelRow returns null.
		assertNull(controlPanelRow("FAQ"));
	}

	@Test
	public void editsTheStoredProfile() throws Exception {
		checkNumber("+447700900202");
		answer(DialogInterface.BUTTON_POSITIVE);
		// Set locally after the restore so that the save below can be checked to keep it.
		prefs.setUser_visible("1");
		Page6_edit_userprofile page = editProfile();
		assertEquals("Olly Hughes", ((TextView) page.findViewById(R.id.lbl_profilename)).getText().toString());
		assertEquals("Oliver", page.txt_firstname.getText().toString());
		// Gender position 1 matches the restored profile, and a picture has been loaded into the
		// image view.
		assertEquals(1, page.spin_gender.getSelectedItemPosition());
		assertNotNull(((ImageView) page.findViewById(R.id.page6_pp)).getDrawable());

		page.txt_firstname.setText("Ollie");
		// Position 0 is saved as Female.
		page.spin_gender.setSelection(0);
		page.findViewById(R.id.btn_save).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("User details updated successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("Ollie", prefs.getUser_firstname());
		assertEquals("Female", prefs.getUser_gender());
		// the flags not touched keep their stored values
		assertEquals("1", prefs.getUser_visible());
		assertEquals("0", prefs.getUser_allow_chat());

		// the server keeps it: a lookup by the number restores the new name
		prefs.setUser_firstname("");
		checkNumber("+447700900202");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Ollie", prefs.getUser_firstname());
	}

	@Test
	public void logsOutOfTheAppAndOfFacebook() throws Exception {
		prefs.setUser_status("Verified");
		prefs.setAccess_token("token");
		prefs.setAccess_expires(Long.MAX_VALUE);
		Page6_edit_userprofile page = editProfile();
		page.findViewById(R.id.btn_logoutfb).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// Logging out of Facebook clears the token and sets the expiry to 0 but keeps the app
		// status; logging out of the app clears the status. Both return to the first page with
		// CLEAR_TOP.
		assertStarts(Page1_main.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, nextStarted(page));
		assertEquals("", prefs.getAccess_token());
		assertEquals(0L, prefs.getAccess_expires());
		assertEquals("Verified", prefs.getUser_status());

		page.findViewById(R.id.btn_logoutapp).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertStarts(Page1_main.class, Intent.FLAG_ACTIVITY_CLEAR_TOP, nextStarted(page));
		assertEquals("", prefs.getUser_status());
	}

	@Test
	public void contactAndAboutBackButtonsClose() throws Exception {
		Page8_contactus contact = Robolectric.buildActivity(Page8_contactus.class, controlPanelRow("Contact us")).setup().get();
		contact.findViewById(R.id.page8_btn_back).performClick();
		// Each back button only finishes its page.
		assertTrue(contact.isFinishing());
		Page9_aboutus about = Robolectric.buildActivity(Page9_aboutus.class, controlPanelRow("About us")).setup().get();
		about.findViewById(R.id.page9_btn_back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void sharesOnTheWallSigningInFirst() {
		ShareOnFacebook share = Robolectric.buildActivity(ShareOnFacebook.class, controlPanelRow("test")).setup().get();
		// Idling runs the sign-in and the post; after that, the last wall entry is the share's
		// message and the page has finished.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> wall = Facebook.wall();
		assertEquals("is integrating stuff again.", wall.get(wall.size() - 1));
		assertEquals("Posted to your Facebook wall", ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());
		assertTrue(Facebook.isSessionValid(prefs.getAccess_token(), prefs.getAccess_expires()));
	}

	@Test
	public void sellPageShowsTheBaseMenu() {
		Page6_sell page = Robolectric.buildActivity(Page6_sell.class).setup().get();
		Menu menu = openMenu(page);
		// The base menu holds three items, and the third is the control panel entry.
		assertEquals(3, menu.size());
		assertEquals("Control panel", menu.getItem(2).getTitle().toString());
	}
}
