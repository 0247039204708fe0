package com.valvobex.utils;

import com.valvobex.general.ValvobexPreferences;

import java.util.Date;

/** Time helpers for times given by the server */
public class ValvobexTimeUtils {
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * How long ago a server time was, e.g. "just now", "5 minutes ago", "yesterday". The server
	 * time is moved onto the device clock by ValvobexPreferences.timeDiff (local minus server).
	 * A null time gives "".
	 */
	public static String getServerTimeIntervalString(Date serverTime) {
		if (serverTime == null) {
			return "";
		}
		long elapsed = System.currentTimeMillis() - (serverTime.getTime() + ValvobexPreferences.instance.timeDiff);
		if (elapsed < MINUTE) {
			return "just now";
		}
		if (elapsed < HOUR) {
			return plural(elapsed / MINUTE, "minute");
		}
		if (elapsed < DAY) {
			return plural(elapsed / HOUR, "hour");
		}
		if (elapsed < 2 * DAY) {
			return "yesterday";
		}
		return plural(elapsed / DAY, "day");
	}

	private static String plural(long count, String unit) {
		return count + " " + unit + (count == 1 ? "" : "s") + " ago";
	}
}
