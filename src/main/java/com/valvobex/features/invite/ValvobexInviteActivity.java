/*
 * Shows the invite options as a list inside the feature frame. The shared list layout goes into
 * mainLayout with a ValvobexInviteAdapter built on this activity, and the default title layout
 * goes into titleLayout.
 */
package com.valvobex.features.invite;

import android.os.Bundle;
import android.widget.ListView;

import com.valvobex.features.ValvobexFeatureActivity;
import com.valvobex.general.ValvobexResources;

/**
 * One row per invite channel the application data enables; a row opens a share chooser.
 */
public class ValvobexInviteActivity extends ValvobexFeatureActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_feature_list"), mainLayout);

		ListView listView = (ListView)mainLayout.findViewById(ValvobexResources.getResourceId("id/valvobexFeatureList"));
		listView.setAdapter(new ValvobexInviteAdapter(this));

		inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_default_title"), titleLayout);

		// Nothing is loaded from the server here, so the progress bar is hidden right away.
		setProgressBar(false);
		setFeatureTitle("Invite friends");
		setCloseButton();
	}
}
