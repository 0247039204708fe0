package com.valvobex.api;

import java.util.HashSet;
import java.util.Set;

/** Objects encapsulate all Valvobex app data */
public class ValvobexApplicationData {

	/**Facebook application ID */
	public String facebookAppId;
	/** application name */
	public String appName;
	/** rate URL */
	public String rateUrl;
	/** panel color type */
	public int panelColorType;
	/** enable invite by SMS feed */
	public boolean enableInviteSms;
	/** enable invite by email feed */
	public boolean enableInviteEmail;
	/** enable invite by facebook feed */
	public boolean enableInviteFacebook;
	/** enable invite by Twitter feed */
	public boolean enableInviteTwitter;
	/** enable facebook sharing */
	public boolean enableFacebook;
	/** enable twitter sharing */
	public boolean enableTwitter;
	/** disable Valvobex */
	public boolean disableValvobex;
	/** auto hide pulley */
	public boolean autoHidePulley;
	/** Time that it takes for the pulley to auto-hide */
	public double autoHidePulleyDuration;
	/** welcome popup delay : delay after which welcome popup will be shown in seconds */
	public double welcomePopupDelay;
	/** welcome popup duration */
	public double welcomePopupDuration;
	/** change number */
	public int changeNumber;
	/** show panel */
	public boolean showPanel;
	/** show pulley */
	public boolean showPulley;
	/** display age */
	public boolean displayAge;
	/** twitter app account */
	public String twitterAppAccount;
	/** facebook invite title */
	public String facebookInviteTitle;
	/** facebook invite title link */
	public String facebookInviteTitleLink;
	/** facebook invite caption */
	public String facebookInviteCaption;
	/** facebook invite description */
	public String facebookInviteDescription;
	/** facebook invite picture */
	public String facebookInvitePicture;
	/** twitter invite link */
	public String twitterInviteLink;
	/** twitter invite description */
	public String twitterInviteDescription;
	/** mail invite subject */
	public String mailInviteSubject;
	/** mail invite text */
	public String mailInviteText;
	/** SMS text */
	public String smsText;
	/** theme */
	public String theme;
	/** display test users */
	public boolean displayTestUsers;
	/** action on incoming messages */
	public int actionOnIncomingMessage;
	/** Welcome Popup Mode (1=until displayed once, 2=every start; 0 is treated as 2) */
	public int welcomePopupMode;
	/** Set of features that have been enabled in the application data */
	public Set<String> enabledFeatures = new HashSet<String>(); 
	
	/**
	 * Adds each comma-separated name to enabledFeatures. Existing entries are kept, so repeated
	 * calls accumulate and duplicates collapse in the set. A null string leaves the set unchanged.
	 */
	public void setEnabledFeaturesFromString(String features) {
		if(features == null) {	
			return;
		}
		// Items are not trimmed: "chat, feed" gives "chat" and " feed". An empty string yields one
		// empty entry, and trailing commas produce no entries.
		String[] feats = features.split(",");
		for(String f : feats) {
			enabledFeatures.add(f);
		}
	}
}
