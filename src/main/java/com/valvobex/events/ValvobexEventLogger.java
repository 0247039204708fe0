package com.valvobex.events;

import android.util.Log;

import com.valvobex.controller.ValvobexController;

/**
 * Records what the user does with the SDK (panel opened, entries clicked). In debug mode (see
 * Valvobex.setDebugMode) each event is written to the log, whatever the logger's level.
 */
public class ValvobexEventLogger {
	public static ValvobexEventLogger instance = new ValvobexEventLogger();

	public void addEvent(String event) {
		if (ValvobexController.instance.debugMode) {
			Log.i("Valvobex", "event: " + event);
		}
	}
}
