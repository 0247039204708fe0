package com.valvobex.features;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.valvobex.api.ValvobexUser;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;

/**
 * Base of every Valvobex screen: a title bar (titleLayout, filled by the subclass), a close
 * button, a progress bar and the screen's body (mainLayout).
 */
public class ValvobexFeatureActivity extends Activity {

	protected LayoutInflater inflater;
	protected ViewGroup mainLayout;
	protected ViewGroup titleLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ValvobexResources.getResourceId("layout/valvobex_feature"));

		inflater = LayoutInflater.from(this);
		mainLayout = (ViewGroup)findViewById(ValvobexResources.getResourceId("id/valvobexFeatureMain"));
		titleLayout = (ViewGroup)findViewById(ValvobexResources.getResourceId("id/valvobexFeatureSecond"));
	}

	public void setProgressBar(boolean visible) {
		findViewById(ValvobexResources.getResourceId("id/valvobexFeatureProgressBar")).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Needs a title layout with valvobexDefaultTitleName already inflated into titleLayout.
	 */
	public void setFeatureTitle(String title) {
		TextView titleText = (TextView)titleLayout.findViewById(ValvobexResources.getResourceId("id/valvobexDefaultTitleName"));
		if (titleText != null) {
			titleText.setText(title);
		}
	}

	public void setCloseButton() {
		View close = findViewById(ValvobexResources.getResourceId("id/valvobexClose"));
		close.setVisibility(View.VISIBLE);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Called with the text of the compose screen opened with request code 100, or null when it
	 * was cancelled. The base class ignores it.
	 */
	protected void onComposeResult(String message) {
	}

	/**
	 * The sign-in bar (when the screen has one) shows while there is no signed-in user.
	 */
	public void updateSignInVisibility() {
		View signInLayout = mainLayout.findViewById(ValvobexResources.getResourceId("id/valvobexSignInLayout"));
		if (signInLayout != null) {
			ValvobexUser user = ValvobexPreferences.instance.user;
			signInLayout.setVisibility(user == null || user.isAnonymous() ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100) {
			onComposeResult(resultCode == RESULT_OK && data != null ? data.getStringExtra("message") : null);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
