/*
 * Loads Valvobex user and application settings from SharedPreferences into one shared instance and
 * saves them back. read() rebuilds the userInfo and applicationData objects from stored keys,
 * using a default for each absent key. write() puts every one of those keys back under the same
 * name in a single editor and then commits. Changes made to the public fields between the two
 * calls persist only once write() runs, and the user field is never stored.
 */
package com.valvobex.general;

import android.content.SharedPreferences;

import com.valvobex.api.ValvobexApplicationData;
import com.valvobex.api.ValvobexUser;

/**
 * Process-wide store for Valvobex settings, backed by SharedPreferences. read() must run before
 * write(): write() relies on the SharedPreferences handle and on the userInfo and applicationData
 * objects that read() sets up.
 */
public class ValvobexPreferences {
	public long timeDiff = 0;
	
	public boolean welcomeDisplayed;
	public ValvobexApplicationData applicationData;
	public ValvobexUserInfo userInfo;
	public ValvobexUser user; // NOT PERSISTED
	
	public boolean hasLocationPermissions = false;
	
	public static String packageName;
	public static String appId = null;
	
	public SharedPreferences sharedPreferences;
	/**
	 * Created eagerly when the class loads. With the private constructor, this is the only
	 * instance, so every caller shares the same fields.
	 */
	public static ValvobexPreferences instance = new ValvobexPreferences();
	
	private ValvobexPreferences() {		
	}

	/**
	 * Replaces userInfo and applicationData with new objects on every call, so references held
	 * elsewhere to the old objects no longer match what write() saves. On a first run every getter
	 * returns its default, e.g. userId is null and showPanel is true.
	 */
	public void read(SharedPreferences sharedPreferences) {
		// Kept so that write() can later open an editor on the same store.
		this.sharedPreferences = sharedPreferences;
		welcomeDisplayed = sharedPreferences.getBoolean("welcomeDisplayed", false);
		
		userInfo = new ValvobexUserInfo();
		// feedChangeNumber, wantFeed and lastViewedChangeNumberMap are not read or written here.
		// The first two always come back at their defaults, and the map has its own file in
		// ValvobexUserInfo.
		userInfo.userId = sharedPreferences.getString("userId", null);
		// Only the fields named here come from preferences; the change number map is loaded
		// separately through readChangeNumberMap.
		userInfo.messagesChangeNumber = sharedPreferences.getInt("messagesChangeNumber", 0);
		// getLong throws ClassCastException when the stored value is an int, and the catch then
		// reads the same key with getInt and widens it to long. write() always stores this key
		// with putLong, so after one write the fallback is no longer taken.
		try {
			userInfo.facebookId = sharedPreferences.getLong("facebookId", 0);
		} catch (Throwable e) {
			// older versions stored the facebook id as an int
			int oldFacebookId = sharedPreferences.getInt("facebookId", 0);
			userInfo.facebookId = oldFacebookId;
		}
		userInfo.twitterId = sharedPreferences.getLong("twitterId", 0);
		userInfo.facebookAuthToken = sharedPreferences.getString("facebookAuthToken", null);
		userInfo.facebookAuthExpires = sharedPreferences.getLong("facebookAuthExpires", 0);
		userInfo.twitterAuthToken = sharedPreferences.getString("twitterAuthToken", null);
		userInfo.twitterAuthSecret = sharedPreferences.getString("twitterAuthSecret", null);
		userInfo.displayNewMessage = sharedPreferences.getBoolean("displayNewMessage", false);
		
		applicationData = new ValvobexApplicationData();
		applicationData.facebookInviteCaption = sharedPreferences.getString("facebookInviteCaption", null);
		applicationData.theme = sharedPreferences.getString("theme", null);
		applicationData.twitterInviteDescription = sharedPreferences.getString("twitterInviteDescription", null);
		applicationData.facebookInviteDescription = sharedPreferences.getString("facebookInviteDescription", null);
		applicationData.mailInviteSubject = sharedPreferences.getString("mailInviteSubject", null);
		applicationData.mailInviteText = sharedPreferences.getString("mailInviteText", null);
		applicationData.facebookInviteTitleLink = sharedPreferences.getString("facebookInviteTitleLink", null);
		applicationData.facebookInviteTitle = sharedPreferences.getString("facebookInviteTitle", null);
		applicationData.facebookAppId = sharedPreferences.getString("facebookAppId", null);
		applicationData.appName = sharedPreferences.getString("appName", null);
		applicationData.facebookInvitePicture = sharedPreferences.getString("facebookInvitePicture", null);
		applicationData.twitterInviteLink = sharedPreferences.getString("twitterInviteLink", null);
		applicationData.smsText = sharedPreferences.getString("smsText", null);
		applicationData.rateUrl = sharedPreferences.getString("rateUrl", null);
		applicationData.twitterAppAccount = sharedPreferences.getString("twitterAppAccount", null);
		
		// These defaults apply only while a key has never been written; write() stores every
		// current value, so later reads return the saved values instead.
		applicationData.actionOnIncomingMessage = sharedPreferences.getInt("actionOnIncomingMessage", -1);
		applicationData.welcomePopupMode = sharedPreferences.getInt("welcomePopupMode", -1);
		applicationData.panelColorType = sharedPreferences.getInt("panelColorType", 2);
		applicationData.showPanel = sharedPreferences.getBoolean("showPanel", true);
		applicationData.showPulley = sharedPreferences.getBoolean("showPulley", true);
		applicationData.autoHidePulley = sharedPreferences.getBoolean("autoHidePulley", true);
		// Durations are kept as floats, with 7 and 3 as the fallbacks when nothing has been saved.
		applicationData.autoHidePulleyDuration = sharedPreferences.getFloat("autoHidePulleyDuration", 7f);
		applicationData.welcomePopupDuration = sharedPreferences.getFloat("welcomePopupDuration", 3f);
		applicationData.welcomePopupDelay = sharedPreferences.getFloat("welcomePopupDelay", 3f);
		applicationData.changeNumber = sharedPreferences.getInt("changeNumber", 0);
		applicationData.displayTestUsers = sharedPreferences.getBoolean("displayTestUsers", false);
		applicationData.displayAge = sharedPreferences.getBoolean("displayAge", false);
		applicationData.disableValvobex = sharedPreferences.getBoolean("disableValvobex", false);
		
		// This is null when the key is absent; otherwise it is the comma-joined string that
		// write() builds, and ValvobexApplicationData parses it.
		String enabledFeaturesStr = sharedPreferences.getString("enabledFeatures", null);
		
		applicationData.setEnabledFeaturesFromString(enabledFeaturesStr);
		
		applicationData.enableFacebook = sharedPreferences.getBoolean("enableFacebook", true);
		applicationData.enableTwitter = sharedPreferences.getBoolean("enableTwitter", true);

		applicationData.enableInviteFacebook = sharedPreferences.getBoolean("enableInviteFacebook", true);
		applicationData.enableInviteTwitter = sharedPreferences.getBoolean("enableInviteTwitter", true);
		applicationData.enableInviteEmail = sharedPreferences.getBoolean("enableInviteEmail", true);
		applicationData.enableInviteSms = sharedPreferences.getBoolean("enableInviteSms", true);
	}
	
	/**
	 * Stages every key in one editor and commits them together, so a reader of these preferences
	 * never sees only part of this write.
	 */
	public void write() {
		SharedPreferences.Editor prefEditor = sharedPreferences.edit();

		prefEditor.putBoolean("welcomeDisplayed", welcomeDisplayed);
		
		prefEditor.putString("userId", userInfo.userId);
		prefEditor.putInt("messagesChangeNumber", userInfo.messagesChangeNumber);
		// Always stored as a long, which is the type read() tries first.
		prefEditor.putLong("facebookId", userInfo.facebookId);
		prefEditor.putLong("twitterId", userInfo.twitterId);
		prefEditor.putString("facebookAuthToken", userInfo.facebookAuthToken);
		prefEditor.putLong("facebookAuthExpires", userInfo.facebookAuthExpires);
		prefEditor.putString("twitterAuthToken", userInfo.twitterAuthToken);
		prefEditor.putString("twitterAuthSecret", userInfo.twitterAuthSecret);
		prefEditor.putBoolean("displayNewMessage", userInfo.displayNewMessage);

		prefEditor.putString("facebookInviteCaption", applicationData.facebookInviteCaption);
		prefEditor.putString("theme", applicationData.theme);
		prefEditor.putString("twitterInviteDescription", applicationData.twitterInviteDescription);
		prefEditor.putString("facebookInviteDescription", applicationData.facebookInviteDescription);
		prefEditor.putString("mailInviteSubject", applicationData.mailInviteSubject);
		prefEditor.putString("mailInviteText", applicationData.mailInviteText);
		prefEditor.putString("facebookInviteTitleLink", applicationData.facebookInviteTitleLink);
		prefEditor.putString("facebookInviteTitle", applicationData.facebookInviteTitle);
		prefEditor.putString("facebookAppId", applicationData.facebookAppId);
		prefEditor.putString("appName", applicationData.appName);
		prefEditor.putString("facebookInvitePicture", applicationData.facebookInvitePicture);
		prefEditor.putString("twitterInviteLink", applicationData.twitterInviteLink);
		prefEditor.putString("smsText", applicationData.smsText);
		prefEditor.putString("rateUrl", applicationData.rateUrl);
		prefEditor.putString("twitterAppAccount", applicationData.twitterAppAccount);
		
		prefEditor.putInt("actionOnIncomingMessage", applicationData.actionOnIncomingMessage);
		prefEditor.putInt("welcomePopupMode", applicationData.welcomePopupMode);
		prefEditor.putInt("panelColorType", applicationData.panelColorType);
		prefEditor.putBoolean("showPanel", applicationData.showPanel);
		prefEditor.putBoolean("showPulley", applicationData.showPulley);
		prefEditor.putBoolean("autoHidePulley", applicationData.autoHidePulley);
		// SharedPreferences has no double type; each duration is cast to the float that putFloat
		// takes and that read() gets back with getFloat.
		prefEditor.putFloat("autoHidePulleyDuration", (float)applicationData.autoHidePulleyDuration);
		prefEditor.putFloat("welcomePopupDuration", (float)applicationData.welcomePopupDuration);
		prefEditor.putFloat("welcomePopupDelay", (float)applicationData.welcomePopupDelay);
		prefEditor.putInt("changeNumber", applicationData.changeNumber);
		prefEditor.putBoolean("displayTestUsers", applicationData.displayTestUsers);
		prefEditor.putBoolean("displayAge", applicationData.displayAge);
		prefEditor.putBoolean("disableValvobex", applicationData.disableValvobex);		

		// comma-separated list of enabled features
		String enabledFeaturesStr = "";
		// Each feature is followed by a comma, e.g. ["a", "b"] builds "a,b,".
		for (String enabledFeaturesOne : applicationData.enabledFeatures) {
			enabledFeaturesStr += enabledFeaturesOne + ",";
		}
		
		// Drops the trailing comma, turning "a,b," into "a,b". An empty list leaves "", so the
		// stored value is an empty string rather than null.
		if (enabledFeaturesStr.length() > 0) {
			enabledFeaturesStr = enabledFeaturesStr.substring(0, enabledFeaturesStr.length() - 1);
		}
		
		prefEditor.putString("enabledFeatures", enabledFeaturesStr);
		
		prefEditor.putBoolean("enableFacebook", applicationData.enableFacebook);
		prefEditor.putBoolean("enableTwitter", applicationData.enableTwitter);
		
		prefEditor.putBoolean("enableInviteFacebook", applicationData.enableInviteFacebook);
		prefEditor.putBoolean("enableInviteTwitter", applicationData.enableInviteTwitter);
		prefEditor.putBoolean("enableInviteEmail", applicationData.enableInviteEmail);
		prefEditor.putBoolean("enableInviteSms", applicationData.enableInviteSms);
		
		// commit() writes synchronously on the calling thread and returns whether the data reached
		// storage.
		prefEditor.commit();
	}
}
