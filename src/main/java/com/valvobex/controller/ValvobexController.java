/*
 * A single shared controller sets the SDK up for an activity. init reads the properties file,
 * resource ids and stored preferences, then requests application data and the user through
 * protocol wrappers whose listeners write results into ValvobexPreferences.instance. initPanel
 * adds the pulley and panel to the activity's content frame, and the welcome popup is added only
 * after application data has arrived. Each failed request retries after three seconds through the
 * shared handler, and initWelcomePopup polls every two seconds until gotApplicationData is set.
 */
package com.valvobex.controller;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valvobex.Valvobex;
import com.valvobex.api.ValvobexApplicationData;
import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexUser;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexProperties;
import com.valvobex.general.ValvobexResources;
import com.valvobex.panel.ValvobexPanel;
import com.valvobex.panel.ValvobexPulley;
import com.valvobex.panel.ValvobexWelcomePopup;
import com.valvobex.service.ValvobexAgent;
import com.valvobex.utils.ValvobexLocationUtils;
import com.valvobex.utils.ValvobexLogger;

import java.util.Date;

public class ValvobexController {

	public static ValvobexController instance = new ValvobexController();
	
	public Activity activity;
	public boolean initialized = false;
	/**
	 * Created along with the static instance, so it is bound to the looper of the thread that
	 * first touches this class; every retry and popup timer runs there.
	 */
	private Handler handler = new Handler();
	/**
	 * Set only by the application-data callback, even when the returned data is null;
	 * initWelcomePopup keeps polling until this is true.
	 */
	protected boolean gotApplicationData = false;
	public String googleMapsApiKey;
	public boolean debugMode;

	public static void init(Activity activity) {
		// Runs only once. A missing valvobex.app.id returns before initialized is set, so a later
		// init repeats the whole sequence.
		if(!instance.initialized) {			
			ValvobexProperties.instance.read(activity);
			String appId = (String)ValvobexProperties.instance.properties.get("valvobex.app.id");	
			if(appId == null) {
				ValvobexLogger.e("valvobex.app.id not set in assets/valvobex.properties file");
				return;
			}
			String googleMapsApiKey = (String)ValvobexProperties.instance.properties.get("valvobex.googleMapsApiKey");
			instance.activity = activity;
			ValvobexResources.instance.initResourceIds(activity);
			ValvobexPreferences.appId = appId;
			ValvobexPreferences.packageName = activity.getPackageName();
			instance.googleMapsApiKey = googleMapsApiKey;
			ValvobexPreferences.instance.hasLocationPermissions = ValvobexLocationUtils.hasLocationPermissions(activity);
			instance.initData(activity);
			instance.initialized = true;
		}
		
	}

	
	/**
	 * Fixed view ids let remove and displayNewMessageNotificationIfNecessary find these views
	 * again with findViewById.
	 */
	private static final int VALVOBEX_PANEL_ID = 101010101;


	private static final int VALVOBEX_WELCOME_POPUP_ID = 101010102;
	private static final int VALVOBEX_PULLEY_ID = 101010103;

	public static void initPanel(Activity activity, Valvobex.DisplayParams displayParams) {
		FrameLayout view = (FrameLayout)activity.findViewById(android.R.id.content);

		// The pulley is added before the panel, so the panel, added later to the same FrameLayout,
		// is drawn on top of it.
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ValvobexPulley pulley = new ValvobexPulley(activity);
		pulley.setId(VALVOBEX_PULLEY_ID);
		frameParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		view.addView(pulley, frameParams);

		ValvobexPanel panel = new ValvobexPanel(activity);
		panel.setId(VALVOBEX_PANEL_ID);
		float scale = activity.getResources().getDisplayMetrics().density;
		// The panel width is 195 dp converted to pixels; at a density of 2.0 it is 390 px, at 1.5
		// it is 292 px after the int cast.
		frameParams = new FrameLayout.LayoutParams((int)(195*scale), LinearLayout.LayoutParams.MATCH_PARENT);
		frameParams.gravity = Gravity.RIGHT;
		view.addView(panel, frameParams);

		panel.displayNewMessageNotificationIfNecessary();

		panel.setPulley(pulley);
		panel.initPanelIfNeeded(displayParams);
		
		pulley.openPulleyIfNeeded(displayParams);
	}

	public static void remove(Activity activity) {
		FrameLayout view = (FrameLayout)activity.findViewById(android.R.id.content);
		// The panel and its pulley are removed. Any welcome popup stays in the content view.
		view.removeView(view.findViewById(VALVOBEX_PANEL_ID));
		view.removeView(view.findViewById(VALVOBEX_PULLEY_ID));
	}

	/**
	 * Works through the stored activity, so it can be called from any thread. It returns quietly
	 * when there is no content view or no panel, and the UI update is posted with runOnUiThread.
	 */
	public void displayNewMessageNotificationIfNecessary() {
		FrameLayout view = (FrameLayout)activity.findViewById(android.R.id.content);
		if(view == null) return;
		final ValvobexPanel panel = (ValvobexPanel)view.findViewById(VALVOBEX_PANEL_ID);
		if(panel == null) return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				panel.displayNewMessageNotificationIfNecessary();
			}
		});
	}

	public void initData(Activity activity) {
		// Stored preferences are read before the network calls, so that initUserData can see a
		// previously saved user id.
		ValvobexPreferences.instance.read(activity.getSharedPreferences("PrefFile", 0));
		ValvobexPreferences.instance.userInfo.readChangeNumberMap(activity);
		initAppData();
		initUserData();
	}

	/**
	 * onError schedules this whole method again after three seconds, with no limit on attempts.
	 */
	private void initAppData() {
		ValvobexProtocolWrapper protocol = new ValvobexProtocolWrapper(new ValvobexEventListener() {
			@Override
			public void gotApplicationData(ValvobexApplicationData applicationData) {
				gotApplicationData = true;
				if(applicationData != null) {
					ValvobexPreferences.instance.applicationData = applicationData;
					ValvobexPreferences.instance.write();
				}
			}
			@Override
			public void onError(Exception e) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						initAppData();
					}
				}, 3*1000);
			}
		});
		protocol.getApplicationData();
	}

	protected void displayWelcomePopup() {
		// Mode 0 is treated as 2, which shows the popup on every start. Mode 1 shows it only while
		// welcomeDisplayed is false. Any other value, for example 3, shows nothing.
		int welcomePopupMode = ValvobexPreferences.instance.applicationData.welcomePopupMode;
		if(welcomePopupMode == 0) {
			welcomePopupMode = 2;
		}
		if(welcomePopupMode == 2 || (welcomePopupMode == 1 && !ValvobexPreferences.instance.welcomeDisplayed)) {
			FrameLayout view = (FrameLayout)activity.findViewById(android.R.id.content);
			ValvobexWelcomePopup welcomePopup = new ValvobexWelcomePopup(activity);
			welcomePopup.setId(VALVOBEX_WELCOME_POPUP_ID);
			view.addView(welcomePopup);
		}
	}

	/**
	 * With a saved, non-empty user id the user is fetched directly. Otherwise createUser runs
	 * first; its callback stores and writes the new id before fetching, and a failure retries this
	 * method after three seconds.
	 */
	private void initUserData() {

		if(ValvobexPreferences.instance.userInfo.userId != null && !ValvobexPreferences.instance.userInfo.userId.equals("")) {
			getUserData();
		} else {
			ValvobexProtocolWrapper protocol = new ValvobexProtocolWrapper(new ValvobexEventListener() {
				@Override
				public void onUserCreated(String userId) {
					ValvobexPreferences.instance.userInfo.userId = userId;
					ValvobexPreferences.instance.write();
					getUserData();
				}
				@Override
				public void onError(Exception e) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							initUserData();
						}
					}, 3*1000);
				}
			});
			protocol.createUser();
		}
	}


	public void getUserData() {
		ValvobexProtocolWrapper protocol = new ValvobexProtocolWrapper(new ValvobexEventListener() {
			@Override
			public void gotUser(ValvobexUser user, Date serverTime) {
				ValvobexPreferences.instance.user = user;
				ValvobexAgent.instance.start();
				if(serverTime != null) {
					long serverTimeMillis = serverTime.getTime();
					long currentTimeMillis = System.currentTimeMillis();
					ValvobexPreferences.instance.timeDiff = currentTimeMillis - serverTimeMillis;
				}
			}
			@Override
			public void onError(Exception e) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getUserData();
				}
				}, 3*1000);
			}
		});
		protocol.getUserData();
	}


	public static void setDebugMode(boolean value) {
		instance.debugMode = value;
	}


	public void initWelcomePopup() {
		// The delay is in seconds, and 0 becomes 3. For example, 1.5 is posted as 1500 ms; the int
		// cast truncates any fraction of a millisecond.
		if(gotApplicationData) {
			double welcomePopupDelay = ValvobexPreferences.instance.applicationData.welcomePopupDelay;
			if(welcomePopupDelay == 0) welcomePopupDelay = 3;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					displayWelcomePopup();
				}
			}, (int) (welcomePopupDelay*1000));
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					initWelcomePopup();
				}
			}, 2*1000);
		}
	}


	public static boolean isGotApplicationData() {
		return instance.gotApplicationData;
	}
	
	

}
