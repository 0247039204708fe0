package com.valvobex;

import android.app.Activity;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.controller.ValvobexController;

public class Valvobex {
	
	/** Display parameters of the user panel 
	 *  These values allow to customize the way the user panel will be displayed when calling the init method of the Valvobex class */
	public static class DisplayParams {	
		/** Show the welcome popup */
		public boolean welcome = true;
		/** Opens the user panel */
		public boolean openPanel = false;
		/** Plays the opening user panel animation */
		public boolean openPanelAnimation = false;
		/** Show the Valvobex pulley */
		public boolean openPulley = true;
		/** Auto hide the Valvobex pulley */ 
		public boolean autoHidePulley = false;
	}
	
	/** Initialize the Valvobex app
	  * <ul>
	  * <li>The activity in parameter is used to retrieve the application ID in the assets/valvobex.properties file.</li>
	  * <li>The activity is also used to retrieve the Android application resource ids</li> 
	  * <li>The activity will be used to perform some operations linked to the Valvobex service, i.e., the user panel</li>
	  * <li>If displayParams is null or its welcome flag is set then the Welcome popup will be displayed</li>
	  * <li>See {@link Valvobex.DisplayParams}</li>
	  * </ul>
	  * @param activity the activity
	  * @param displayParams the user panel display parameters
	  */
	public static void init(Activity activity, DisplayParams displayParams) {
		// Both init overloads run internalInit first. The welcome popup is scheduled afterwards,
		// and it keeps waiting until application data has arrived.
		internalInit(activity, displayParams);
		if(displayParams == null || displayParams.welcome)
			ValvobexController.instance.initWelcomePopup();
	}
	
	/** Initialize the Valvobex app
	  * <ul>
	  * <li>The activity in parameter is used to retrieve the application ID in the assets/valvobex.properties file.</li>
	  * <li>The activity is also used to retrieve the Android application resource ids</li> 
	  * <li>The activity will be used to perform some operations linked to the Valvobex service, i.e., the user panel</li>
	  * <li>The Welcome popup will be displayed</li>
	  * </ul>
	  * @param activity the activity
	  */
	public static void init(Activity activity) {
		// Same as init(activity, null): with no display params the welcome popup is always
		// scheduled.
		internalInit(activity, null);
		ValvobexController.instance.initWelcomePopup();

	}
	
	private static void internalInit(Activity activity, DisplayParams displayParams) {
		// The activity is stored here because ValvobexController.init skips its own assignment when
		// already initialized or when valvobex.app.id is missing.
		ValvobexController.instance.activity = activity;
		ValvobexController.init(activity);
		// This runs on every call, even when init returned early, so each call adds another pulley
		// and panel to the content view.
		ValvobexController.initPanel(activity, displayParams);
	}
	
	/** Send a status and an optional image URL.
	 * 
	 * @param message status to set
	 * @param pictureURL the image URL to send or null.
	 */
	public static void sendFeed(String message, String pictureURL) {
		// The listener overrides nothing, so the result or error of the send never reaches the
		// caller.
		ValvobexProtocolWrapper protocol = new ValvobexProtocolWrapper(new ValvobexEventListener(){});
		// The content type is "text/image" only when a picture URL is given. A text-only status
		// sends null.
		protocol.sendFeed(message, pictureURL, 0, pictureURL == null ? null : "text/image");
	}
	
	public static void setDebugMode(boolean value) {
		ValvobexController.setDebugMode(value);
	}
}
