package com.KM.exclusivenights.weekendclubbing;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Base of the inner pages: its options menu leads to the weekend page, the sell page and the
 * control panel (the only way to reach the last two).
 */
public class Page0_base extends Activity {
	static final int MENU_WEEKEND = 1;
	static final int MENU_SELL = 2;
	static final int MENU_CONTROLPANEL = 3;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_WEEKEND, 1, "Weekend");
		menu.add(Menu.NONE, MENU_SELL, 2, "Sell");
		menu.add(Menu.NONE, MENU_CONTROLPANEL, 3, "Control panel").setIcon(R.drawable.ic_menu_gear1);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Class<?> page;
		switch (item.getItemId()) {
		case MENU_WEEKEND:
			page = Weekendclubbing.class;
			break;
		case MENU_SELL:
			page = Page6_sell.class;
			break;
		case MENU_CONTROLPANEL:
			page = Page7_controlpanel.class;
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		Intent intent = new Intent(getApplicationContext(), page);
		// CLEAR_TOP returns to an open instance instead of stacking another copy of the page
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		return true;
	}
}
