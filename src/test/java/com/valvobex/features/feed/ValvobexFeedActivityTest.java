/*
 * Tests the feed screen opened from the host's panel. It lists the server's statuses newest first,
 * and opens a poster's profile from their photo. It posts nothing for an empty compose, and adds a
 * new post at the top.
 */
package com.valvobex.features.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.valvobex.api.ValvobexUser;
import com.valvobex.features.ScreensTestBase;
import com.valvobex.features.profile.ValvobexProfileActivity;

import org.junit.Test;

public class ValvobexFeedActivityTest extends ScreensTestBase {

	@Test
	public void listsStatusesNewestFirstAndPostsANewOne() {
		ValvobexFeedActivity feed = fromPanel("valvobexPanelFeed", ValvobexFeedActivity.class);
		final ListView list = view(feed, "valvobexFeatureList");
		// The server is not reset between screen tests, so the count can exceed the two seeded
		// statuses.
		waitFor(() -> list.getAdapter().getCount() >= 2);
		final int count = list.getAdapter().getCount();
		// Newest first means the seeded statuses are the last two rows, Anna's being the oldest.
		View ben = row(list, count - 2);
		assertEquals("Anna Reid", text(row(list, count - 1), "valvobexFeedItemUserName"));
		assertEquals("Who is going to Fabric on Saturday?", text(row(list, count - 1), "valvobexFeedItemMessage"));
		assertEquals("Great night at the Ministry yesterday!", text(ben, "valvobexFeedItemMessage"));
		assertTrue(text(ben, "valvobexFeedItemTime").endsWith("minutes ago"));

		view(ben, "valvobexFeedItemUserImage").performClick();
		ValvobexProfileActivity profile = next(feed, ValvobexProfileActivity.class);
		assertEquals("u-ben", ((ValvobexUser) profile.getIntent().getSerializableExtra("user")).userId);

		// an empty compose sends nothing
		view(feed, "valvobexCompose").performClick();
		// No request is sent for empty text, so the progress bar stays hidden.
		compose(feed, "");
		assertEquals(View.GONE, view(feed, "valvobexFeatureProgressBar").getVisibility());

		view(feed, "valvobexCompose").performClick();
		compose(feed, "Off to Fabric now");
		// Posting adds exactly one row, and row 0 is the newest, showing "just now".
		waitFor(() -> list.getAdapter().getCount() == count + 1);
		assertEquals("Off to Fabric now", text(row(list, 0), "valvobexFeedItemMessage"));
		assertEquals("just now", text(row(list, 0), "valvobexFeedItemTime"));

		view(feed, "valvobexClose").performClick();
		assertTrue(feed.isFinishing());
	}
}
