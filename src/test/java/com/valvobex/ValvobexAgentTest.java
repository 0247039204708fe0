/*
 * Robolectric test that a message sent to the current user reaches a registered
 * ValvobexMessagesObserver through ValvobexAgent polling. Once no observer claims a message, the
 * panel's new-message dot shows and the flag and change number are saved.
 */
package com.valvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.valvobex.api.ValvobexMessage;
import com.valvobex.api.ValvobexUser;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.panel.ValvobexPanel;
import com.valvobex.service.ValvobexAgent;
import com.valvobex.service.ValvobexMessagesObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** V12: incoming messages polled, handed to observers, else the panel's dot */
@RunWith(RobolectricTestRunner.class)
public class ValvobexAgentTest extends ValvobexTestSupport {

	/** u-anna writes to the current user */
	private void annaWrites(String text) {
		String me = ValvobexPreferences.instance.userInfo.userId;
		ValvobexUser to = new ValvobexUser();
		to.userId = me;
		// The send goes out with u-anna as sender; the current id is restored right after, because
		// the agent drops replies for a user who is no longer current.
		ValvobexPreferences.instance.userInfo.userId = "u-anna";
		await(p -> p.sendMessage(to, text, 3));
		ValvobexPreferences.instance.userInfo.userId = me;
	}

	@Test
	public void incomingMessageGoesToAnObserverElseTheDotShows() {
		initHost();
		final List<ValvobexMessage> seen = new ArrayList<>();
		// addAll returns true for a non-empty list, so this observer claims every message and the
		// dot stays off.
		ValvobexMessagesObserver chat = messages -> seen.addAll(messages);
		ValvobexAgent.instance.registerMessageObserver(chat);
		annaWrites("Fabric at 11?");
		waitFor(Duration.ofSeconds(1), () -> seen.size() == 1);
		assertEquals("Fabric at 11?", seen.get(0).message);
		assertEquals("u-anna", seen.get(0).sender.userId);
		assertEquals(3, seen.get(0).messageType);
		assertFalse(ValvobexPreferences.instance.userInfo.displayNewMessage);

		View dot = find(child(ValvobexPanel.class), "valvobexPanelNewMessageNotification");
		assertEquals(View.GONE, dot.getVisibility());
		ValvobexAgent.instance.unregisterMessageObserver(chat);
		annaWrites("See you there");
		waitFor(Duration.ofSeconds(1), () -> dot.getVisibility() == View.VISIBLE);
		// The unregistered observer received nothing more; the saved change number is the one from
		// the last poll reply.
		assertEquals(1, seen.size());
		assertTrue(host.getSharedPreferences("PrefFile", 0).getBoolean("displayNewMessage", false));
		assertEquals(seen.get(0).messageId + 1, host.getSharedPreferences("PrefFile", 0).getInt("messagesChangeNumber", 0));
	}
}
