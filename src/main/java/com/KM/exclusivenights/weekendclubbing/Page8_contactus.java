/*
 * Shows the contact-us layout, and its back button follows the same path as the system Back key.
 */
package com.KM.exclusivenights.weekendclubbing;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class Page8_contactus extends Page0_base {
	Button page8_btn_back;
	Context myCon = Page8_contactus.this;

	@Override
	public void onCreate(Bundle SavedInstanceState) {
		super.onCreate(SavedInstanceState);
		setContentView(R.layout.page8_contactus);
		
		page8_btn_back = (Button) findViewById(R.id.page8_btn_back);
		page8_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("page7_titelbar :", "backbutton pressed");
				// Calling onBackPressed rather than finish keeps any back handling that Page0_base
				// defines.
				onBackPressed();
				
				
			}
		});

	}
}
