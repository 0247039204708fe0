/*
 * Shows the app's statuses and lets the user post a new one. onCreate sets up the feed adapter,
 * the title with its compose button and the close button, then loads the feed. The compose button
 * opens the text screen with request code 100. The base class sends that result to
 * onComposeResult, which posts the status and reloads the whole list through updateData once the
 * server confirms it.
 */
package com.valvobex.features.feed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexMessage;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.features.ValvobexComposeActivity;
import com.valvobex.features.ValvobexListActivity;
import com.valvobex.general.ValvobexResources;

import java.util.List;

/**
 * The app's statuses, newest first. The compose button posts a new status and reloads the list.
 */
public class ValvobexFeedActivity extends ValvobexListActivity<ValvobexMessage> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adapter = new ValvobexFeedAdapter(this);
		listView.setAdapter(adapter);

		inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_feed_title"), titleLayout);
		titleLayout.findViewById(ValvobexResources.getResourceId("id/valvobexCompose")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 100 is the one ValvobexFeatureActivity.onActivityResult turns into
				// onComposeResult. Any other code would skip that route.
				startActivityForResult(new Intent(ValvobexFeedActivity.this, ValvobexComposeActivity.class), 100);
			}
		});
		setFeatureTitle("Feed");
		setCloseButton();

		updateData();
	}

	@Override
	protected void onComposeResult(String message) {
		// A null message means the compose screen was cancelled, and an empty one means nothing
		// was typed, so neither case is sent.
		if (message != null && !message.equals("")) {
			setProgressBar(true);
			new ValvobexProtocolWrapper(new ValvobexEventListener() {
				@Override
				public void onDone() {
					// The progress bar stays visible here; the reload's updateList hides it.
					updateData();
				}

				@Override
				public void onError(Exception e) {
					setProgressBar(false);
				}
			}).sendFeed(message, null, 0, null);
		}
	}

	private void updateData() {
		setProgressBar(true);
		new ValvobexProtocolWrapper(new ValvobexEventListener() {
			@Override
			public void gotFeed(List<ValvobexMessage> statuses) {
				// setObjects copies the list, and a null list from the server leaves the list
				// empty.
				adapter.setObjects(statuses);
				updateList();
			}

			@Override
			public void onError(Exception e) {
				setProgressBar(false);
			}
		}).getFeed();
	}
}
