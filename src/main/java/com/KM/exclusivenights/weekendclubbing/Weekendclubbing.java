package com.KM.exclusivenights.weekendclubbing;

import android.os.Bundle;

import com.valvobex.Valvobex;

/**
 * The weekend page: where a known user lands. It starts the in-app Valvobex SDK, which adds its
 * pulley and user panel over this page.
 */
public class Weekendclubbing extends Page0_base {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_weekendclubbing);
		Valvobex.init(this);
	}
}
