/*
 * Tests posting statuses through Valvobex.sendFeed against the stub server, and that server
 * refusals reach a listener's onError. feed() fetches the current feed and waits on its gotFeed
 * callback, so tests can read it in line. The checks rely on the server's reset data of two
 * statuses and on the feed coming newest first.
 */
package com.valvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexMessage;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexUser;
import com.valvobex.general.ValvobexPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** V3: Valvobex.sendFeed, and how the protocol reports what the server refuses */
@RunWith(RobolectricTestRunner.class)
public class ValvobexFeedTest extends ValvobexTestSupport {

	/**
	 * Each call uses a fresh wrapper and blocks in waitFor until gotFeed fires. The one-element
	 * array lets the anonymous listener set a flag that the lambda reads.
	 */
	private List<ValvobexMessage> feed() {
		final List<ValvobexMessage> feed = new ArrayList<>();
		final boolean[] got = { false };
		new ValvobexProtocolWrapper(new ValvobexEventListener() {
			@Override
			public void gotFeed(List<ValvobexMessage> statuses) {
				feed.addAll(statuses);
				got[0] = true;
			}
		}).getFeed();
		waitFor(() -> got[0]);
		return feed;
	}

	@Test
	public void sendFeedPostsAStatusTheServerThenLists() {
		initHost();
		String me = ValvobexPreferences.instance.userInfo.userId;
		// After ValvobexServer.reset the feed holds two seeded statuses.
		assertEquals(2, feed().size());

		Valvobex.sendFeed("Off to Fabric tonight", null);
		// sendFeed answers asynchronously, so every round of waitFor fetches the whole feed again
		// until it has grown to 3.
		waitFor(() -> feed().size() == 3);
		// Index 0 is the newest status, the one just posted.
		ValvobexMessage status = feed().get(0);
		assertEquals("Off to Fabric tonight", status.message);
		assertEquals(me, status.sender.userId);
		assertNull(status.contentType);

		// A status with a link gets content type "text/image". After two posts, Ben's seeded
		// status has moved from index 1 to index 2.
		Valvobex.sendFeed("Look at this queue", "http://nightlife.example/q.jpg");
		waitFor(() -> feed().size() == 4);
		status = feed().get(0);
		assertEquals("text/image", status.contentType);
		assertEquals("http://nightlife.example/q.jpg", status.externalLink);
		assertEquals("Ben", feed().get(2).sender.firstName);
	}

	@Test
	public void refusalsOfTheServerEndInOnError() {
		initHost();
		final List<Exception> errors = new ArrayList<>();
		ValvobexEventListener listener = new ValvobexEventListener() {
			@Override
			public void onError(Exception e) {
				errors.add(e);
			}
		};
		ValvobexUser nobody = new ValvobexUser();
		nobody.userId = "u-nobody";
		// Asking for an id the server does not know ends in onError, with a message naming that
		// id.
		new ValvobexProtocolWrapper(listener).getUser(nobody);
		waitFor(() -> errors.size() == 1);
		assertTrue(errors.get(0).getMessage(), errors.get(0).getMessage().contains("unknown user u-nobody"));

		// a user blocked by the recipient cannot write to her
		ValvobexUser anna = new ValvobexUser();
		anna.userId = "u-anna";
		String me = ValvobexPreferences.instance.userInfo.userId;
		// The stored id is switched to u-anna so the block is recorded as Anna blocking the
		// current user. It is restored before sending, so the message goes from the current user
		// to Anna.
		ValvobexPreferences.instance.userInfo.userId = "u-anna";
		ValvobexUser meUser = new ValvobexUser();
		meUser.userId = me;
		// await fails the test if this call itself ends in onError.
		await(p -> p.setUserRelation(meUser, ValvobexProtocolWrapper.ValvobexUserRelation.VALVOBEX_USER_RELATION_BLOCK, true));
		ValvobexPreferences.instance.userInfo.userId = me;
		new ValvobexProtocolWrapper(listener).sendMessage(anna, "hi", 0);
		waitFor(() -> errors.size() == 2);
		assertTrue(errors.get(1).getMessage().contains("blocked"));
	}
}
