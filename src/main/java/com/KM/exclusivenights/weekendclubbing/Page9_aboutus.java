/*
 * Shows the about-us layout, and its back button behaves exactly like the system Back key.
 */
package com.KM.exclusivenights.weekendclubbing;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class Page9_aboutus extends Page0_base {

	Button page9_btn_back;
	Context myCon = Page9_aboutus.this;

	@Override
	public void onCreate(Bundle SavedInstanceState) {
		super.onCreate(SavedInstanceState);
		setContentView(R.layout.page9_aboutus);
		page9_btn_back = (Button) findViewById(R.id.page9_btn_back);
		page9_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("page7_titelbar :", "backbutton pressed");
				// Delegates to onBackPressed so any back handling in Page0_base also applies to
				// this button.
				onBackPressed();
				
				
			}
		});

	}

}
