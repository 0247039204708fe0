/*
 * Builds a greeting view that removes itself. The constructor inflates the layout into this
 * RelativeLayout, fills in the app's name and icon, and records in the shared ValvobexPreferences
 * that the welcome was shown. It then schedules its own removal from whatever parent holds it. The
 * caller only has to add the view to a parent.
 */
package com.valvobex.panel;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvobex.api.ValvobexApplicationData;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;

/**
 * Greets the user with the app's name and icon, remembers that it was shown, and takes itself
 * off the screen after the application data's welcomePopupDuration seconds (0 means 3).
 */
public class ValvobexWelcomePopup extends RelativeLayout {
	/**
	 * In seconds; used when the configured duration is zero or negative.
	 */
	private static final double DEFAULT_DURATION = 3;

	public ValvobexWelcomePopup(Activity activity) {
		super(activity);
		LayoutInflater.from(activity).inflate(ValvobexResources.getResourceId("layout/valvobex_welcome_popup"), this);

		ValvobexApplicationData applicationData = ValvobexPreferences.instance.applicationData;
		ApplicationInfo appInfo = activity.getApplicationInfo();
		PackageManager packageManager = activity.getPackageManager();
		String appName = applicationData.appName;
		// A null or empty configured name falls back to the label the package manager gives for
		// the application.
		if (appName == null || appName.equals("")) {
			appName = String.valueOf(appInfo.loadLabel(packageManager));
		}
		((TextView)findViewById(ValvobexResources.getResourceId("id/valvobexWelcomePopupName"))).setText(appName);
		((ImageView)findViewById(ValvobexResources.getResourceId("id/valvobexWelcomePopupIcon"))).setImageDrawable(appInfo.loadIcon(packageManager));

		// Recorded and saved as soon as the view is built, whether or not it is ever attached or
		// stays on screen long enough to be seen.
		ValvobexPreferences.instance.welcomeDisplayed = true;
		ValvobexPreferences.instance.write();

		double duration = applicationData.welcomePopupDuration;
		if (duration <= 0) {
			duration = DEFAULT_DURATION;
		}
		// new Handler() binds to the looper of the constructing thread, so the view must be built
		// on a thread that has one; a duration of 1.5 gives a 1500 ms delay.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Null when the view was never attached or was already removed, and then nothing
				// happens.
				ViewGroup parent = (ViewGroup)getParent();
				if (parent != null) {
					parent.removeView(ValvobexWelcomePopup.this);
				}
			}
		}, (long)(duration * 1000));
	}
}
