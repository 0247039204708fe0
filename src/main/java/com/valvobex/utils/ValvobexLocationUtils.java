package com.valvobex.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/** Location helpers */
public class ValvobexLocationUtils {
	/** True when the app holds the fine or the coarse location permission */
	public static boolean hasLocationPermissions(Context context) {
		return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}
}
