/*
 * Builds a text entry screen on the feature base. The compose body goes into mainLayout and its
 * title into titleLayout. Send hands the typed text back to the screen that opened it, where
 * ValvobexFeatureActivity.onActivityResult passes it on under request code 100.
 */
package com.valvobex.features;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valvobex.general.ValvobexResources;

/**
 * Text entry screen. Send returns the text as the "message" extra with RESULT_OK; Close returns
 * RESULT_CANCELED.
 */
public class ValvobexComposeActivity extends ValvobexFeatureActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_compose"), mainLayout);
		// The title layout has to be inflated before setFeatureTitle runs below, because that
		// method looks for valvobexDefaultTitleName inside titleLayout and does nothing if it is
		// missing.
		inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_compose_title"), titleLayout);

		final EditText edit = (EditText)mainLayout.findViewById(ValvobexResources.getResourceId("id/valvobexComposeEdit"));
		mainLayout.findViewById(ValvobexResources.getResourceId("id/valvobexComposeSend")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// An empty field still comes back as RESULT_OK with an empty string, so the caller
				// has to filter it.
				data.putExtra("message", edit.getText().toString());
				setResult(RESULT_OK, data);
				finish();
			}
		});

		setProgressBar(false);
		setFeatureTitle("Write");
		setCloseButton();
	}
}
