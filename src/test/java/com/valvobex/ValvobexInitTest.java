/*
 * Tests Valvobex.init against the stub server. App data and a new user are stored in
 * ValvobexPreferences and in the "PrefFile" shared preferences. The pulley and the panel are added
 * to the host's content view, and the welcome popup of mode 1 shows only once. A second test stops
 * the server to check that init keeps retrying and completes once the server is back.
 */
package com.valvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.valvobex.controller.ValvobexController;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.panel.ValvobexPanel;
import com.valvobex.panel.ValvobexPulley;
import com.valvobex.panel.ValvobexWelcomePopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import stubs.valvobex.ValvobexServer;

/** V1: Valvobex.init */
@RunWith(RobolectricTestRunner.class)
public class ValvobexInitTest extends ValvobexTestSupport {

	@Test
	public void initStoresAppDataAndNewUserAddsPanelAndShowsWelcomeOnce() {
		initHost();
		ValvobexPreferences prefs = ValvobexPreferences.instance;
		// These values come from the stub server's app data.
		assertEquals("wkc-7f3a91", ValvobexPreferences.appId);
		assertEquals("Weekend Clubbing", prefs.applicationData.appName);
		assertEquals(1, prefs.applicationData.panelColorType);
		String userId = prefs.userInfo.userId;
		assertEquals(userId, prefs.user.userId);
		assertEquals(userId, host.getSharedPreferences("PrefFile", 0).getString("userId", null));
		assertEquals(1, host.getSharedPreferences("PrefFile", 0).getInt("panelColorType", 0));
		assertNotNull(child(ValvobexPulley.class));
		assertNotNull(child(ValvobexPanel.class));

		// welcome popup (mode 1) after its delay, gone after its duration
		waitFor(Duration.ofMillis(500), () -> child(ValvobexWelcomePopup.class) != null);
		TextView name = find(child(ValvobexWelcomePopup.class), "valvobexWelcomePopupName");
		assertEquals("Weekend Clubbing", name.getText().toString());
		assertTrue(host.getSharedPreferences("PrefFile", 0).getBoolean("welcomeDisplayed", false));
		waitFor(Duration.ofMillis(500), () -> child(ValvobexWelcomePopup.class) == null);

		// next start: same user, no popup any more (mode 1 = until displayed once)
		ValvobexController.instance = new ValvobexController();
		ValvobexPreferences.instance.user = null;
		initHost();
		assertEquals(userId, ValvobexPreferences.instance.user.userId);
		// Twenty steps of 500 ms give about 10 s of looper time with no popup, because
		// welcomeDisplayed is already true.
		for (int i = 0; i < 20; i++) {
			waitFor(Duration.ofMillis(500), () -> true);
			assertNull(child(ValvobexWelcomePopup.class));
		}
	}

	@Test
	public void initRetriesWhileTheServerIsDown() {
		// The server is restarted in finally, so a failed assertion does not leave it down for
		// later tests.
		ValvobexServer.stop();
		try {
			host = newHost();
			Valvobex.init(host);
			// At least two log lines ending in "failed" means init tried once and then retried at
			// least once.
			waitFor(() -> ShadowLog.getLogsForTag("Valvobex").stream().filter(l -> l.msg.endsWith("failed")).count() >= 2);
			assertNull(ValvobexPreferences.instance.userInfo.userId);
			assertTrue(!ValvobexController.isGotApplicationData());
		} finally {
			ValvobexServer.start();
		}
		// The waits advance the clock by 500 ms each round, so the next retry becomes due and can
		// now succeed.
		waitFor(Duration.ofMillis(500), () -> ValvobexPreferences.instance.user != null);
		assertTrue(ValvobexController.isGotApplicationData());
		assertNotNull(ValvobexPreferences.instance.userInfo.userId);
	}
}
