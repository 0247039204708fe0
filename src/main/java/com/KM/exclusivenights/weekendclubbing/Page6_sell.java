/*
 * Activity whose onCreate only delegates to Page0_base, setting no layout here.
 */
package com.KM.exclusivenights.weekendclubbing;

import android.os.Bundle;
import android.webkit.WebView;

public class Page6_sell extends Page0_base {
	WebView _webView;

	@Override
	public void onCreate(Bundle SavedInstanceState) {
		super.onCreate(SavedInstanceState);

	}

}
