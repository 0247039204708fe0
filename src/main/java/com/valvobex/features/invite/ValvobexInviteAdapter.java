/*
 * Builds the rows of an invite list, one row for each invite channel enabled in the shared
 * application data flags (Facebook, email, SMS). getCount counts the enabled flags. getView styles
 * each row as top, middle, bottom or single from its position and that count, then fills it with
 * the channel found at that position in the fixed order Facebook, email, SMS. The row's content
 * view is kept in a field so that the item methods called next in getView can set its texts and
 * click listener. A click builds a share or message intent from preference texts and opens a
 * chooser through the owning activity.
 */
package com.valvobex.features.invite;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;

public class ValvobexInviteAdapter extends BaseAdapter {

	/**
	 * Content container of the row most recently handled by getView; the itemInvite methods read
	 * it, so getView must assign it before calling them.
	 */
	private ViewGroup contentView;

	Handler handler = new Handler();
	private LayoutInflater inflater;
	private ValvobexInviteActivity activity;

	public ValvobexInviteAdapter(ValvobexInviteActivity context) {
		inflater = LayoutInflater.from(context);
		activity = context;
	}

	/**
	 * Returns 0 to 3, one for each enabled flag; getView relies on this count to choose row shapes
	 * and channels, so both must agree on the same three flags.
	 */
	public int getCount() {

		int cnt = 0;
		if (ValvobexPreferences.instance.applicationData.enableInviteFacebook) cnt++;
		if (ValvobexPreferences.instance.applicationData.enableInviteEmail) cnt++;
		if (ValvobexPreferences.instance.applicationData.enableInviteSms) cnt++;
		return cnt;
	}

	public Object getItem(int i) {
		return null;
	}

	public long getItemId(int i) {
		return 0;
	}

	/**
	 * Recycled rows are reused, and every styling and content step below runs again so nothing
	 * carries over from the row's previous position.
	 */
	public View getView(int position, View view, ViewGroup vg) {

		if (view == null) {
			view = inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_list_item"), null);
		}

		// Both lookups use the same id, so contentView and listItem are one layout: the background
		// set below and the click listener set by the item methods land on the same view.
		contentView = (ViewGroup) view.findViewById(ValvobexResources.getResourceId("id/valvobexListItemContent"));
		RelativeLayout listItem = (RelativeLayout) view.findViewById(ValvobexResources.getResourceId("id/valvobexListItemContent"));


		// Row shape from position and count: with 1 row, position 0 is single; with 2, position 0
		// is top and 1 is bottom; with 3, position 1 is middle and 2 is bottom.
		if (position == 0) {
			if (getCount() > 1)
				itemTop(view, listItem);
			else
				itemSingle(view, listItem);
		}
		else if (position == 1) {
			if (getCount() > 2)
				itemMiddle(view, listItem);
			else
				itemBottom(view, listItem);
		}
		else if (position == 2) {
			itemBottom(view, listItem);
		}

		listItem.setPadding(0, 0, 0, 0);

		// Replace any previous row content with a fresh word/number item
		contentView.removeAllViewsInLayout();
		// Inflating with contentView as root attaches the word/number item, whose word and number
		// text views the item methods then fill.
		inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_word_number_item"), contentView);

		// Position selects the n-th enabled channel in the order Facebook, email, SMS. For
		// example, with Facebook off and email and SMS on, the count is 2, position 0 shows email,
		// and position 1 takes the else branch and shows SMS.
		if (position == 0) {
			if (ValvobexPreferences.instance.applicationData.enableInviteFacebook)
				itemInviteFacebook();
			else
				if (ValvobexPreferences.instance.applicationData.enableInviteEmail)
					itemInviteEmail();
				else
					if (ValvobexPreferences.instance.applicationData.enableInviteSms)
						itemInviteSms();
		}
		else if (position == 1) {
			if (ValvobexPreferences.instance.applicationData.enableInviteFacebook) {
				if (ValvobexPreferences.instance.applicationData.enableInviteEmail)
					itemInviteEmail();
				else
					if (ValvobexPreferences.instance.applicationData.enableInviteSms)
						itemInviteSms();
			}
			else
				if (ValvobexPreferences.instance.applicationData.enableInviteEmail)
					itemInviteSms();
		}
		else if (position == 2) {
			// Position 2 exists only when all three flags are on, so the third row is SMS.
			itemInviteSms();
		}

		return view;
	}

	/**
	 * Bottom hides the top spacer and shows the bottom one; itemTop does the reverse, itemSingle
	 * shows both and itemMiddle hides both, so only the outer edges of the list get spacing.
	 */
	private void itemBottom(View view, RelativeLayout listItem) {
		listItem.setBackgroundResource(ValvobexResources.getResourceId("drawable/valvobex_item_bottom"));
		view.findViewById(ValvobexResources.getResourceId("id/valvobexListItemTopPlaceholder")).setVisibility(View.GONE);
		view.findViewById(ValvobexResources.getResourceId("id/valvobexListItemBottomPlaceholder")).setVisibility(View.VISIBLE);
	}

	private void itemSingle(View view, RelativeLayout listItem) {
		listItem.setBackgroundResource(ValvobexResources.getResourceId("drawable/valvobex_item_single"));
		view.findViewById(ValvobexResources.getResourceId("id/valvobexListItemTopPlaceholder")).setVisibility(View.VISIBLE);
		view.findViewById(ValvobexResources.getResourceId("id/valvobexListItemBottomPlaceholder")).setVisibility(View.VISIBLE);
	}

	private void itemMiddle(View view, RelativeLayout listItem) {
		listItem.setBackgroundResource(ValvobexResources.getResourceId("drawable/valvobex_item_middle"));
		view.findViewById(ValvobexResources.getResourceId("id/valvobexListItemTopPlaceholder")).setVisibility(View.GONE);
		view.findViewById(ValvobexResources.getResourceId("id/valvobexListItemBottomPlaceholder")).setVisibility(View.GONE);
	}

	private void itemTop(View view, RelativeLayout listItem) {
		listItem.setBackgroundResource(ValvobexResources.getResourceId("drawable/valvobex_item_top"));
		view.findViewById(ValvobexResources.getResourceId("id/valvobexListItemTopPlaceholder")).setVisibility(View.VISIBLE);
		view.findViewById(ValvobexResources.getResourceId("id/valvobexListItemBottomPlaceholder")).setVisibility(View.GONE);
	}

	private void itemInviteSms() {
		((TextView)contentView.findViewById(ValvobexResources.getResourceId("id/valvobexItemWord"))).setText("Send a text message");
		((TextView)contentView.findViewById(ValvobexResources.getResourceId("id/valvobexItemNumber"))).setText("");
		contentView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// View intent on an empty sms: URI, with the configured text as the sms_body
				// extra; a null text is sent as an empty string.
				Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("sms:"));             
				String smsText = ValvobexPreferences.instance.applicationData.smsText;
				if (smsText == null)
					smsText="";
				smsIntent.putExtra("sms_body", smsText);         
				activity.startActivity(Intent.createChooser(smsIntent, "Invite friends"));
			}
		});

	}

	private void itemInviteEmail() {
		((TextView)contentView.findViewById(ValvobexResources.getResourceId("id/valvobexItemWord"))).setText("Send an email");
		((TextView)contentView.findViewById(ValvobexResources.getResourceId("id/valvobexItemNumber"))).setText("");
		contentView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Send intent with the configured subject and body, each null replaced by an empty
				// string, offered through a chooser.
				Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);

				mailIntent.setType("plain/text"); 
				String mailSubject = ValvobexPreferences.instance.applicationData.mailInviteSubject;
				String mailText = ValvobexPreferences.instance.applicationData.mailInviteText;
				if (mailSubject == null)
					mailSubject = "";
				if (mailText == null)
					mailText = "";

				mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mailSubject); 
				mailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mailText);
				activity.startActivity(Intent.createChooser(mailIntent, "Invite friends"));
			}
		});		
	}

	private void itemInviteFacebook() {
		((TextView)contentView.findViewById(ValvobexResources.getResourceId("id/valvobexItemWord"))).setText("Post on Facebook");
		((TextView)contentView.findViewById(ValvobexResources.getResourceId("id/valvobexItemNumber"))).setText("");
		contentView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{

				// Plain-text send intent carrying the configured description; the chooser lists
				// any app that accepts this intent, not a single fixed target.
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				String facebookText = ValvobexPreferences.instance.applicationData.facebookInviteDescription;
				if (facebookText == null)
					facebookText="";
				sendIntent.putExtra(Intent.EXTRA_TEXT, facebookText);
				sendIntent.setType("text/plain");
				activity.startActivity(Intent.createChooser(sendIntent, "Share with"));

			}
		});		
	}
}
