/*
 * Shows a menu of feedback kinds and sends the text that comes back from the compose screen as a
 * message of the chosen kind. onCreate puts a list backed by ValvobexFeedbackAdapter into
 * mainLayout. A tap on a row calls setMessageType before compose opens, and onComposeResult reads
 * that stored type when it sends. The message goes to user id "_OWNER" under the app id from
 * preferences. The progress bar shows while the send is pending, and both listener callbacks go
 * back through runOnUiThread to hide it and show an alert.
 */
package com.valvobex.features.feedback;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.ListView;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexUser;
import com.valvobex.features.ValvobexFeatureActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;

public class ValvobexFeedbackActivity extends ValvobexFeatureActivity {

	private ValvobexFeedbackAdapter adapter;
	
	/**
	 * Written by a row click in ValvobexFeedbackAdapter before compose opens; stays 0 if no row
	 * has set it.
	 */
	private int messageType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_feature_list"), mainLayout);
		
		ListView listView = (ListView)mainLayout.findViewById(ValvobexResources.getResourceId("id/valvobexFeatureList"));
		
		adapter = new ValvobexFeedbackAdapter(this);
		listView.setAdapter(adapter);
		
		inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_default_title"), titleLayout);

		setProgressBar(false);
		this.setFeatureTitle("Feedback");
		setCloseButton();
	}
	
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}
	
	@Override
	protected void onComposeResult(final String message) {
		// A null or empty result means nothing is sent and the progress bar stays hidden.
		if (message != null && !message.equals("")) {
			ValvobexUser user = new ValvobexUser();
			user.appId = ValvobexPreferences.appId;
			user.userId = "_OWNER";
			
			ValvobexProtocolWrapper wrapper = new ValvobexProtocolWrapper(new ValvobexEventListener() {
				@Override
				public void onDone() {
					// The bar and dialog are touched only inside runOnUiThread, so they change on
					// the UI thread whatever thread onDone runs on.
					ValvobexFeedbackActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setProgressBar(false);
							new AlertDialog.Builder(ValvobexFeedbackActivity.this)
							.setMessage("Feedback sent. Thanks!")
							.setPositiveButton("Ok", null)
							.show();
						}
					});
				}

				@Override
				public void onError(Exception e) {
					// Like onDone: the bar goes and the user is told, here that nothing was sent.
					ValvobexFeedbackActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setProgressBar(false);
							new AlertDialog.Builder(ValvobexFeedbackActivity.this)
							.setMessage("Feedback not sent. Please try again.")
							.setPositiveButton("Ok", null)
							.show();
						}
					});
				}
			});
			wrapper.sendMessage(user, message, messageType);
			// The progress bar stays visible until onDone or onError hides it.
			setProgressBar(true);
		}
	}
}
