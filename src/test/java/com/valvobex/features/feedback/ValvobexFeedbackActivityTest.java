/*
 * Tests the feedback screen. It lists four categories. Text composed under one of them is sent to
 * the app owner as a message whose type follows the category. The result is shown in a dialog,
 * both on success and when the server is down.
 */
package com.valvobex.features.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.valvobex.api.ValvobexChat;
import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.features.ScreensTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.valvobex.ValvobexServer;

public class ValvobexFeedbackActivityTest extends ScreensTestBase {

	@Test
	public void categoriesSendTypedMessagesToOwner() {
		ValvobexFeedbackActivity feedback = Robolectric.buildActivity(ValvobexFeedbackActivity.class, new Intent(host, ValvobexFeedbackActivity.class)).setup().get();
		ListView list = view(feedback, "valvobexFeatureList");
		// Four category rows, with row 1 labelled "Report a bug".
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Report a bug", text(row(list, 1), "valvobexItemWord"));

		// an empty compose sends nothing
		view(row(list, 0), "valvobexListItemContent").performClick();
		compose(feedback, "");
		// After empty text, no dialog and no progress bar means nothing was sent.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(View.GONE, view(feedback, "valvobexFeatureProgressBar").getVisibility());

		view(row(list, 1), "valvobexListItemContent").performClick();
		compose(feedback, "Crash on start");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Feedback sent. Thanks!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The latest dialog stays the same object until another opens, so the next wait compares
		// against this one.
		final AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();

		view(row(list, 3), "valvobexListItemContent").performClick();
		compose(feedback, "Love it");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);

		// what the owner got, newest first
		final List<String> got = new ArrayList<String>();
		// Reads the owner's chat, "_OWNER". Message types follow the rows: row 1 gave 2 and row 3
		// gave 4, and the chat lists newest first.
		new ValvobexProtocolWrapper(new ValvobexEventListener() {
			@Override
			public void gotChat(ValvobexChat chat) {
				for (int i = 0; i < chat.messages.size(); i++) {
					got.add(chat.messages.get(i).messageType + ":" + chat.messages.get(i).message);
				}
			}
		}).getChat(user("_OWNER"));
		waitFor(() -> !got.isEmpty());
		assertEquals("[4:Love it, 2:Crash on start]", got.toString());

		// the server down: the bar goes and the user is told
		final AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
		// The server stays down for the rest of this test; setUpSdk starts it again for the next
		// one.
		ValvobexServer.stop();
		view(row(list, 0), "valvobexListItemContent").performClick();
		compose(feedback, "Hello?");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != sent);
		assertEquals("Feedback not sent. Please try again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(View.GONE, view(feedback, "valvobexFeatureProgressBar").getVisibility());
	}
}
