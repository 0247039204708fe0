/*
 * Checks that debug mode makes the SDK log panel click events under the "Valvobex" tag, and that
 * the logger's level drops messages below it. The feed entry is clicked with debug mode off, then
 * on, then off again. The logger's methods are then called around two level changes. logged()
 * counts matching entries after each step.
 */
package com.valvobex;

import static org.junit.Assert.assertEquals;

import com.valvobex.panel.ValvobexPanel;
import com.valvobex.utils.ValvobexLogger;
import com.valvobex.utils.ValvobexLogger.ValvobexLogLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** V13: Valvobex.setDebugMode shows the SDK's events; ValvobexLogger levels */
@RunWith(RobolectricTestRunner.class)
public class ValvobexDebugTest extends ValvobexTestSupport {

	/**
	 * Counts entries under the "Valvobex" tag whose message equals the text exactly. ShadowLog
	 * keeps every entry of the test, so counts only grow between checks.
	 */
	private long logged(String text) {
		return ShadowLog.getLogsForTag("Valvobex").stream().filter(l -> l.msg.equals(text)).count();
	}

	@Test
	public void debugModeLogsEventsAndLevelsFilterTheLog() {
		initHost();
		ValvobexPanel panel = child(ValvobexPanel.class);
		find(panel, "valvobexPanelFeed").performClick();
		// Debug mode is off after the reset, so a click logs nothing.
		assertEquals(0, logged("event: feed clicked"));
		Valvobex.setDebugMode(true);
		find(panel, "valvobexPanelFeed").performClick();
		assertEquals(1, logged("event: feed clicked"));
		Valvobex.setDebugMode(false);
		find(panel, "valvobexPanelFeed").performClick();
		assertEquals(1, logged("event: feed clicked"));

		// The level starts at ERROR, set by the reset in ValvobexTestSupport. So d1 is dropped and
		// e1 kept; at WARN, i1 is dropped and w1 kept; at TRACE, d2 is kept. That gives [0, 1, 0,
		// 1, 1].
		ValvobexLogger.d("d1");
		ValvobexLogger.e("e1");
		ValvobexLogger.setLogLevel(ValvobexLogLevel.VALVOBEX_LOG_LEVEL_WARN);
		ValvobexLogger.i("i1");
		ValvobexLogger.w("w1");
		ValvobexLogger.setLogLevel(ValvobexLogLevel.VALVOBEX_LOG_LEVEL_TRACE);
		ValvobexLogger.d("d2");
		assertEquals("[0, 1, 0, 1, 1]", java.util.Arrays.toString(new long[] { logged("d1"), logged("e1"), logged("i1"), logged("w1"), logged("d2") }));
	}
}
