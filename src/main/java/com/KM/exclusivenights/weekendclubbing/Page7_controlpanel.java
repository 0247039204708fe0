/*
 * Shows a fixed list of control-panel entries and, when one is tapped, matches its label to open
 * the profile editor, the about or contact pages, or the Facebook share screen with a preset
 * message.
 */
package com.KM.exclusivenights.weekendclubbing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class Page7_controlpanel extends Page0_base {
	// listbutton arraylist

	String[] menuItems = { "Edit User Profile", "Contact us",
			"About us", "Payment Info", "FAQ", "Invite friends", "Comment Box",
			"Logout from app", "Logout from fb", "test" };
	/**
	 * Holds this activity as a Context; nothing in this class reads it.
	 */
	Context myCon = Page7_controlpanel.this;

	@Override
	public void onCreate(Bundle SavedInstanceState) {
		super.onCreate(SavedInstanceState);
		setContentView(R.layout.page7_controlpanel);
		

		// Each row is inflated from row_cpanel, and the menu text is placed in that layout's
		// weekofday TextView.
		final ListView list_cpanel = (ListView) findViewById(R.id.page6_list_cpanel);
		list_cpanel.setAdapter(new ArrayAdapter(this, R.layout.row_cpanel,
				R.id.weekofday, menuItems));

		list_cpanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				// Returns the menuItems string shown at the tapped position, which the branches
				// below compare by value.
				final Object listItem = list_cpanel
						.getItemAtPosition(position);

				Log.d("page7_log", "item selected" + listItem);
				
				// Matching uses the displayed string, so renaming an entry in menuItems requires
				// the same change here. Entries without a branch do nothing when tapped.
				if (String.valueOf(listItem).equals("Edit User Profile")) {
					Log.d("page7_list :", "Btn edit user pressed");
					Intent intent = new Intent(getApplicationContext(),
							Page6_edit_userprofile.class);
							// NO_HISTORY keeps the opened page off the back stack, so once the
							// user leaves it, Back returns here rather than to that page.
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					
					startActivity(intent);
				} else if (String.valueOf(listItem).equals("About us")) {
					Log.d("page7_list :", "Btn about us pressed");
					Intent intent = new Intent(getApplicationContext(),
							Page9_aboutus.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					
					startActivity(intent);
				
				} else if (String.valueOf(listItem).equals("Contact us")) {
					Log.d("page7_list :", "Btn contact us pressed");
					Intent intent = new Intent(getApplicationContext(),
							Page8_contactus.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					
					startActivity(intent);
				
				} else if (String.valueOf(listItem).equals("test")) {
					Log.d("page7_list :", "Btn test pressed");
					// ShareOnFacebook receives the text to post through the "facebookMessage"
					// extra.
					Intent postOnFacebookWallIntent = new Intent(getApplicationContext(),
							ShareOnFacebook.class);
					postOnFacebookWallIntent.putExtra("facebookMessage",
							"is integrating stuff again.");
					startActivity(postOnFacebookWallIntent);
				}

			}
		});

	}

}
