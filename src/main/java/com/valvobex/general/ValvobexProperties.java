package com.valvobex.general;

import android.content.Context;

import com.valvobex.utils.ValvobexLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The SDK's settings, read from the app's assets/valvobex.properties file. */
public class ValvobexProperties {
	private static final String PROPERTIES_FILE_NAME = "valvobex.properties";

	public static ValvobexProperties instance = new ValvobexProperties();

	/** Empty until read() finds the file */
	public Properties properties = new Properties();

	/** Replaces the settings with those of the file; a missing or unreadable file leaves none. */
	public void read(Context context) {
		Properties newProperties = new Properties();
		try {
			InputStream in = context.getAssets().open(PROPERTIES_FILE_NAME);
			try {
				newProperties.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			ValvobexLogger.e("cannot read assets/" + PROPERTIES_FILE_NAME, e);
		}
		properties = newProperties;
	}
}
