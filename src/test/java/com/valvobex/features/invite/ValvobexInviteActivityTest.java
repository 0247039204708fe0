/*
 * Checks the invite screen opened from its panel: each enabled channel is one row, and clicking a
 * row's content must start a chooser whose wrapped intent carries that channel's text. The share
 * helper clicks a row, takes the activity Robolectric recorded as started, asserts it is a chooser
 * and returns the inner intent. The test then turns email off in the shared application data and
 * expects the same list to drop to two rows.
 */
package com.valvobex.features.invite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.valvobex.api.ValvobexApplicationData;
import com.valvobex.features.ScreensTestBase;
import com.valvobex.general.ValvobexPreferences;

import org.junit.Test;

public class ValvobexInviteActivityTest extends ScreensTestBase {

	private Intent share(ValvobexInviteActivity invite, ListView list, int position) {
		view(row(list, position), "valvobexListItemContent").performClick();
		// getNextStartedActivity removes the intent it returns, so each share call sees only the
		// chooser started by its own click.
		Intent chooser = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void enabledChannelsOpenChoosersWithTheAppTexts() {
		ValvobexApplicationData data = ValvobexPreferences.instance.applicationData;
		ValvobexInviteActivity invite = fromPanel("valvobexPanelInvite", ValvobexInviteActivity.class);
		ListView list = view(invite, "valvobexFeatureList");
		assertEquals(3, list.getAdapter().getCount());

		assertEquals("Post on Facebook", text(row(list, 0), "valvobexItemWord"));
		assertEquals(data.facebookInviteDescription, share(invite, list, 0).getStringExtra(Intent.EXTRA_TEXT));
		Intent mail = share(invite, list, 1);
		assertEquals("Come clubbing with me this weekend", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(data.mailInviteText, mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Join me on Weekend Clubbing: http://nightlife.example/app/", share(invite, list, 2).getStringExtra("sms_body"));

		// without email the rows are Facebook then SMS
		data.enableInviteEmail = false;
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Send a text message", text(row(list, 1), "valvobexItemWord"));
		assertEquals(data.smsText, share(invite, list, 1).getStringExtra("sms_body"));
	}
}
