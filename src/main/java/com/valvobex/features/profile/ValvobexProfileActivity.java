/*
 * Shows a profile for the user passed in the intent as a list backed by a profile adapter, with a
 * settings button in the title bar. For the current user, or when no user was passed, the button
 * offers to log in as a different user. That option sets loginNewUser and redraws the list. For
 * another user, the button toggles block and report states and sends each change through the
 * protocol wrapper. A result with request code 103 clears the flag and redraws the list.
 */
package com.valvobex.features.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexUser;
import com.valvobex.features.ValvobexFeatureActivity;
import com.valvobex.general.ValvobexResources;

public class ValvobexProfileActivity extends ValvobexFeatureActivity {

	private ValvobexUser user;
	private ValvobexProfileAdapter adapter;

	protected boolean loginNewUser;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

		// May be null; the settings button then treats the profile as the current user's.
		user = (ValvobexUser) getIntent().getSerializableExtra("user");
		/**
		 * Set content of the activity
		 */

		inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_feature_list"), mainLayout);

		// The list comes from the feature_list layout inflated into the inherited mainLayout just
		// above.
		ListView list = (ListView) mainLayout.findViewById(ValvobexResources.getResourceId("id/valvobexFeatureList"));

		adapter = new ValvobexProfileAdapter(ValvobexProfileActivity.this);
		adapter.setUser(user);
		list.setAdapter(adapter);

		inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_profile_title"), titleLayout);

		titleLayout.findViewById(ValvobexResources.getResourceId("id/valvobexProfileSettings")).setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				// If current user
				if (user == null || user.isMe()) {
					final String[] settingsList = new String[] { "Login as a different user", "Cancel"};

					AlertDialog.Builder builder = new AlertDialog.Builder(ValvobexProfileActivity.this);
					builder.setTitle("Profile Settings");
					builder.setItems(settingsList, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							// Only index 0 changes state; Cancel leaves the flag and the list as
							// they are.
							if (item == 0) {
								loginNewUser = true;
								adapter.notifyDataSetChanged();
							}
						}
					});

					AlertDialog alert = builder.create();
					alert.show();

				}
				// Non current user
				else {
					// Labels follow the current state, so one index toggles either way; for
					// example, a blocked user shows Unblock user at index 0.
					final String[] settingsList = new String[] { "Block user", "Report user", "Cancel"};

					if (user.isBlocked)
						settingsList[0] = "Unblock user";

					if (user.isReported)
						settingsList[1] = "Unreport user";				
					
					AlertDialog.Builder builder = new AlertDialog.Builder(ValvobexProfileActivity.this);
					builder.setTitle("User Settings");
					builder.setItems(settingsList, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							if (item == 0) {
								// The local flag is flipped first and its new value is then sent,
								// so the request carries the state the user just chose.
								user.isBlocked = !user.isBlocked;
								new ValvobexProtocolWrapper(null).setUserRelation(user,	ValvobexProtocolWrapper.ValvobexUserRelation.VALVOBEX_USER_RELATION_BLOCK, user.isBlocked);
							}
							else if (item == 1) {
								user.isReported = !user.isReported;
								new ValvobexProtocolWrapper(null).setUserRelation(user,	ValvobexProtocolWrapper.ValvobexUserRelation.VALVOBEX_USER_RELATION_REPORT, user.isReported);
							}
						}
					});

					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		});


		setProgressBar(false);
		setFeatureTitle("Profile");

		setCloseButton();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// For request code 103, the progress bar is hidden, loginNewUser is cleared and the list
		// is redrawn, undoing what the login option set; any other code goes to the superclass.
		if (requestCode == 103) {
			setProgressBar(false);
			setLoginNewUser(false);
			adapter.notifyDataSetChanged();
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Accessors for the flag that the login option sets and request code 103 clears.
	 */
	public boolean isLoginNewUser() {
		return loginNewUser;
	}

	public void setLoginNewUser(boolean value) {
		this.loginNewUser = value;
	}
}
