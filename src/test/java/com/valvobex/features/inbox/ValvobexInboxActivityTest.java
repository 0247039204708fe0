/*
 * Tests the inbox and chat screens. Other users send messages through as(), and the SDK's agent
 * picks them up when pollUntil advances the looper clock. The inbox lists chats newest first with
 * unread markers, and opens profiles and chats. An open chat merges incoming messages, while a
 * stopped one leaves them to the panel's dot.
 */
package com.valvobex.features.inbox;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.valvobex.api.ValvobexUser;
import com.valvobex.features.ScreensTestBase;
import com.valvobex.features.profile.ValvobexProfileActivity;
import com.valvobex.general.ValvobexPreferences;

import org.junit.Test;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public class ValvobexInboxActivityTest extends ScreensTestBase {

	/**
	 * Visibility of the unread marker in row `position`.
	 */
	private static int marker(ListView list, int position) {
		return view(row(list, position), "valvobexNewMessageNotification").getVisibility();
	}

	/** Lets the SDK's agent poll for incoming messages until the condition holds */
	private static void pollUntil(BooleanSupplier condition) {
		// Each round advances the main looper clock by 5 s so the agent's scheduled polls run.
		// Plain waitFor only runs tasks already due.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			return condition.getAsBoolean();
		});
	}

	@Test
	public void chatsWithUnreadMarkersOpenProfileAndChat() {
		// The messages come from other users to me(), the user that init loaded.
		as("u-anna", w -> w.sendMessage(me(), "Hi from Anna", 0));
		as("u-ben", w -> w.sendMessage(me(), "Ben here", 0));
		// A poll that finds new messages sets displayNewMessage.
		pollUntil(() -> ValvobexPreferences.instance.userInfo.displayNewMessage);

		ValvobexInboxActivity inbox = fromPanel("valvobexPanelInbox", ValvobexInboxActivity.class);
		// Opening the inbox clears the new-message flag.
		assertFalse(ValvobexPreferences.instance.userInfo.displayNewMessage);
		final ListView list = view(inbox, "valvobexFeatureList");
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Ben wrote last, so his chat is row 0.
		assertEquals("Ben Carter", text(row(list, 0), "valvobexFeedItemUserName"));
		assertEquals("Ben here", text(row(list, 0), "valvobexFeedItemMessage"));
		assertEquals("Hi from Anna", text(row(list, 1), "valvobexFeedItemMessage"));
		assertEquals(View.VISIBLE, marker(list, 0));
		assertEquals(View.VISIBLE, marker(list, 1));

		view(row(list, 0), "valvobexFeedItemUserImage").performClick();
		ValvobexProfileActivity profile = next(inbox, ValvobexProfileActivity.class);
		assertEquals("u-ben", ((ValvobexUser) profile.getIntent().getSerializableExtra("user")).userId);

		// Position 1 is Anna's chat.
		list.performItemClick(row(list, 1), 1, 1);
		ValvobexChatActivity chat = next(inbox, ValvobexChatActivity.class);
		final ListView messages = view(chat, "valvobexFeatureList");
		waitFor(() -> messages.getAdapter().getCount() == 1);

		// back in the inbox: Anna's chat was read, Ben's was not
		getInstrumentation().callActivityOnResume(inbox);
		waitFor(() -> marker(list, 1) == View.GONE);
		assertEquals(View.VISIBLE, marker(list, 0));
	}

	@Test
	public void chatLoadsRepliesAndMergesIncomingMessages() {
		as("u-anna", w -> w.sendMessage(me(), "Coming out tonight?", 0));
		pollUntil(() -> ValvobexPreferences.instance.userInfo.displayNewMessage);
		ValvobexInboxActivity inbox = fromPanel("valvobexPanelInbox", ValvobexInboxActivity.class);
		final ListView chats = view(inbox, "valvobexFeatureList");
		waitFor(() -> chats.getAdapter().getCount() == 1);
		chats.performItemClick(row(chats, 0), 0, 0);
		ValvobexChatActivity chat = next(inbox, ValvobexChatActivity.class);
		// The inbox is stopped, as it would be behind the chat screen.
		getInstrumentation().callActivityOnStop(inbox);
		final ListView list = view(chat, "valvobexFeatureList");
		waitFor(() -> list.getAdapter().getCount() == 1);
		// A received message uses the left layout and scringoChatItemMessage1; a sent one uses the
		// right layout and scringoChatItemMessage2.
		assertEquals("Coming out tonight?", text(row(list, 0), "scringoChatItemMessage1"));
		assertEquals(View.VISIBLE, view(row(list, 0), "valvobexChatItemLeftLayout").getVisibility());

		// an anonymous user is asked to sign in (on the profile screen)
		assertEquals(View.VISIBLE, view(chat, "valvobexSignInLayout").getVisibility());
		view(chat, "valvobexSignInButton").performClick();
		next(chat, ValvobexProfileActivity.class);
		me().firstName = "Kim";
		shadowOf(chat).receiveResult(new Intent(chat, ValvobexProfileActivity.class), Activity.RESULT_OK, null);
		assertEquals(View.GONE, view(chat, "valvobexSignInLayout").getVisibility());

		// an empty compose sends nothing
		view(chat, "valvobexCompose").performClick();
		compose(chat, "");
		assertEquals(View.GONE, view(chat, "valvobexFeatureProgressBar").getVisibility());

		view(chat, "valvobexCompose").performClick();
		compose(chat, "Yes, Fabric at 11");
		// Right after compose the count is still 1. The sent message is added only once the server
		// answers.
		assertEquals(1, list.getAdapter().getCount());
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Yes, Fabric at 11", text(row(list, 0), "scringoChatItemMessage2"));
		assertEquals(View.VISIBLE, view(row(list, 0), "valvobexChatItemRightLayout").getVisibility());

		as("u-anna", w -> w.sendMessage(me(), "See you there", 0));
		// The open chat merges polled messages at row 0, and they do not set the new-message flag.
		pollUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("See you there", text(row(list, 0), "scringoChatItemMessage1"));
		assertFalse(ValvobexPreferences.instance.userInfo.displayNewMessage);

		// a stopped chat no longer takes messages: the panel's dot shows them
		getInstrumentation().callActivityOnStop(chat);
		as("u-ben", w -> w.sendMessage(me(), "Ben too", 0));
		pollUntil(() -> ValvobexPreferences.instance.userInfo.displayNewMessage);
		assertEquals(3, list.getAdapter().getCount());
	}
}
