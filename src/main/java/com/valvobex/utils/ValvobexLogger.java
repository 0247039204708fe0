/*
 * Wraps android.util.Log under the tag "Valvobex", filtering debug, info and warn calls by the
 * static logLevel; error calls always log.
 */
package com.valvobex.utils;

import android.util.Log;

/**
 * Valvobex Android Logging utility
 * 
 */
public class ValvobexLogger {
	
	public enum ValvobexLogLevel {
		VALVOBEX_LOG_LEVEL_TRACE,
	    VALVOBEX_LOG_LEVEL_DEBUG,
	    VALVOBEX_LOG_LEVEL_INFO,
	    VALVOBEX_LOG_LEVEL_WARN,
	    VALVOBEX_LOG_LEVEL_ERROR,
	}
	
	/**
	 * Defaults to ERROR, so only e() output appears until setLogLevel lowers it.
	 */
	public static ValvobexLogLevel logLevel = ValvobexLogLevel.VALVOBEX_LOG_LEVEL_ERROR; 
	
	public static void setLogLevel(ValvobexLogLevel aLogLevel) {
		logLevel = aLogLevel;
	}
	
	public static void e(String text) {
		Log.e("Valvobex", text);
	}
	
	public static void e(String text, Throwable e) {
		Log.e("Valvobex", text, e);
	}
	
	public static void d(String text) {
		// A lower ordinal means more verbose: the message logs when the set level is at or below
		// DEBUG, e.g. TRACE or DEBUG but not INFO.
		if (logLevel.ordinal() <= ValvobexLogLevel.VALVOBEX_LOG_LEVEL_DEBUG.ordinal()) {
			Log.d("Valvobex", text);
		}
	}
	
	public static void d(String text, Throwable e) {
		if (logLevel.ordinal() <= ValvobexLogLevel.VALVOBEX_LOG_LEVEL_DEBUG.ordinal()) {
			Log.d("Valvobex", text, e);
		}
	}
	
	public static void i(String text) {
		if (logLevel.ordinal() <= ValvobexLogLevel.VALVOBEX_LOG_LEVEL_INFO.ordinal()) {
			Log.i("Valvobex", text);
		}
	}
	
	public static void w(String text) {
		if (logLevel.ordinal() <= ValvobexLogLevel.VALVOBEX_LOG_LEVEL_WARN.ordinal()) {
			Log.w("Valvobex", text);
		}
	}	
}
