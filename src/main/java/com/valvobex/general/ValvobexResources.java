/*
 * Resolves Android resource names such as "layout/valvobex_panel" to their integer ids at runtime
 * and caches them in a map. Other code then looks up layouts, view ids, drawables and colors by
 * name through the static getResourceId. initResourceIds must run first with a Context: it keeps
 * that Context and registers a fixed list of names, and initExternalResourceId adds further names
 * through the same path. Each name is resolved against the Context's own package, so the ids are
 * those of whichever app the Context belongs to.
 */
package com.valvobex.general;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ValvobexResources {
	/**
	 * Keys are full "type/name" strings, and values are the ids found, including 0 for names with
	 * no matching resource. Registering a name twice overwrites it with the same id, so repeats
	 * leave the contents unchanged.
	 */
	private Map<String, Integer> resourceIds = new HashMap<String, Integer>();
	
	/**
	 * Set by initResourceIds and used for every later lookup, so initExternalResourceId depends on
	 * initResourceIds having run first. The reference is kept for as long as the shared instance
	 * lives.
	 */
	private Context context;
	
	/**
	 * A name that was registered but not found returns 0. A name that was never registered makes
	 * get return null, and unboxing that to int throws NullPointerException, so every name passed
	 * here must be registered first. Example: after initResourceIds, "layout/valvobex_panel"
	 * returns its layout id, and "layout/unknown" throws.
	 */
	public static int getResourceId(String resourceName) {
		return ValvobexResources.instance.resourceIds.get(resourceName);
	}
	
	/**
	 * getResourceId reads only this instance, so ids registered on any other instance are not
	 * visible to it.
	 */
	public static ValvobexResources instance = new ValvobexResources();

	/**
	 * Registers names in groups separated by blank lines, each pairing view ids with the layout or
	 * drawables they go with. Many names appear in more than one group, e.g. "id/valvobexCompose"
	 * and "drawable/valvobex_user_empty". Each repeat costs another by-name lookup and leaves the
	 * map as it was.
	 */
	public void initResourceIds(Context context) {
		this.context = context;
		
		// The panel layout and its body come first. Each panel item below contributes a container,
		// a text id and a button id, and all three must exist in the layout or their ids resolve
		// to 0.
		initOneId("layout/valvobex_panel");
		initOneId("id/valvobexPanelBody");
		
		initOneId("id/valvobexTefes");
		
		initOneId("id/valvobexPanelInvite");
		initOneId("id/valvobexPanelInviteText");
		initOneId("id/valvobexPanelInviteButton");
		
		initOneId("id/valvobexPanelFeedback");
		initOneId("id/valvobexPanelFeedbackText");
		initOneId("id/valvobexPanelFeedbackButton");
		
		initOneId("id/valvobexPanelRadar");
		initOneId("id/valvobexPanelRadarText");
		initOneId("id/valvobexPanelRadarButton");
		
		initOneId("id/valvobexPanelInbox");
		initOneId("id/valvobexPanelInboxText");
		initOneId("id/valvobexPanelInboxButton");
		
		initOneId("id/valvobexPanelFeed");
		initOneId("id/valvobexPanelFeedText");
		initOneId("id/valvobexPanelFeedButton");
		
		initOneId("id/valvobexPanelProfile");
		initOneId("id/valvobexPanelProfileText");
		initOneId("id/valvobexPanelProfileButton");
		
		// The names must match the resource names exactly as written, including these
		// scringo-prefixed ids; a mismatch does not fail here and simply stores 0.
		initOneId("id/valvobexChatItemLeftLayout");
		initOneId("id/scringoChatItemMessage1");
		initOneId("id/scringoChatItemMessage2");
		initOneId("id/valvobexChatItemRightLayout");
		initOneId("id/scringoChatItemTime1");
		initOneId("id/scringoChatItemTime2");
		initOneId("layout/valvobex_chat_item");
		initOneId("drawable/valvobex_user_empty");

		initOneId("id/valvobexFeedItemMessage");
		initOneId("id/valvobexFeedItemTime");
		initOneId("id/valvobexFeedItemUserImage");
		initOneId("id/valvobexFeedItemUserName");
		initOneId("layout/valvobex_feed_item");
		
		initOneId("layout/valvobex_default_title");
		
		initOneId("id/valvobexCompose");
		initOneId("id/valvobexSignInButton");
		
		initOneId("layout/valvobex_chat_title");
		
		initOneId("id/valvobexCompose");
		initOneId("id/valvobexFeatureList");
		initOneId("id/valvobexSignInLayout");
		
		initOneId("layout/valvobex_feature_list");
		initOneId("drawable/valvobex_user_empty");

		initOneId("id/valvobexRadarItemAnonymous");
		initOneId("id/valvobexRadarItemBg");
		initOneId("id/valvobexRadarItemKnownUser");
		initOneId("id/valvobexRadarItemSelfAnonymous");
		initOneId("id/valvobexRadarItemUserImage");
		initOneId("id/valvobexRadarItemUserName");

		initOneId("drawable/valvobex_radar_list");
		initOneId("drawable/valvobex_radar_map");

		initOneId("id/valvobexClose");
		initOneId("id/valvobexFeatureAppIcon");
		initOneId("id/valvobexFeatureAppName");
		initOneId("id/valvobexRadarAll");
		initOneId("id/valvobexRadarFollowing");
		initOneId("id/valvobexRadarList");
		initOneId("id/valvobexRadarListButton");
		initOneId("id/valvobexRadarListLayout");
		initOneId("id/valvobexRadarMapLayout");
		initOneId("id/valvobexRadarTarget");

		initOneId("layout/valvobex_radar");
		initOneId("layout/valvobex_radar_item");
		
		initOneId("layout/valvobex_default_title");
		
		initOneId("drawable/valvobex_feature_bg");
		initOneId("drawable/valvobex_feature_bg_land");
		initOneId("id/valvobexClose");
		initOneId("id/valvobexDefaultTitleName");
		initOneId("id/valvobexFeatureAppIcon");
		initOneId("id/valvobexFeatureAppName");
		initOneId("id/valvobexFeatureBg");
		initOneId("id/valvobexFeatureMain");
		initOneId("id/valvobexFeatureProgressBar");
		initOneId("id/valvobexFeatureSecond");
		
		initOneId("layout/valvobex_feature");

		initOneId("drawable/valvobex_item_bottom");
		initOneId("drawable/valvobex_item_middle");
		initOneId("drawable/valvobex_item_single");
		initOneId("drawable/valvobex_item_top");
		initOneId("id/valvobexListItemBottomPlaceholder");
		initOneId("id/valvobexListItemContent");
		initOneId("id/valvobexListItemTopPlaceholder");
		
		initOneId("layout/valvobex_list_item");

		initOneId("drawable/valvobex_title_button");
		initOneId("drawable/valvobex_title_button_down");
		initOneId("id/valvobexCompose");
		initOneId("id/valvobexFeedPopular");
		initOneId("id/valvobexSignInButton");
		
		initOneId("layout/valvobex_feed_title");
		
		initOneId("id/valvobexFeatureList");
		initOneId("layout/valvobex_default_title");
		initOneId("layout/valvobex_feature_list");
		
		initOneId("drawable/valvobex_item_single");
		initOneId("drawable/valvobex_user_empty");
		initOneId("id/valvobexItemNumber");
		initOneId("id/valvobexItemWord");
		initOneId("id/valvobexListItemBottomPlaceholder");
		initOneId("id/valvobexListItemContent");
		initOneId("id/valvobexListItemTopPlaceholder");
		initOneId("id/valvobexOneFeedImage");
		initOneId("id/valvobexOneFeedImageLayout");
		initOneId("id/valvobexOneFeedImageProgress");
		initOneId("id/valvobexOneFeedInReplyToLayout");
		initOneId("id/valvobexOneFeedInReplyToUser");
		initOneId("id/valvobexOneFeedItemMessage");
		initOneId("id/valvobexOneFeedItemUrl");
		initOneId("id/valvobexOneFeedReply");
		initOneId("id/valvobexOneFeedResend");
		initOneId("id/valvobexOneFeedShare");
		initOneId("id/valvobexOneFeedTime");
		initOneId("id/valvobexOneFeedTrash");
		initOneId("id/valvobexOneFeedUserImage");
		initOneId("id/valvobexOneFeedUserName");

		initOneId("layout/valvobex_list_item");
		initOneId("layout/valvobex_one_feed_item");
		initOneId("layout/valvobex_word_number_item");
		
		initOneId("drawable/valvobex_user_empty");
		initOneId("id/valvobexFeedItemMessage");
		initOneId("id/valvobexFeedItemTime");
		initOneId("id/valvobexFeedItemUserImage");
		initOneId("id/valvobexFeedItemUserName");
		initOneId("layout/valvobex_feed_item");
		
		initOneId("id/valvobexComposeEdit");
		initOneId("id/valvobexComposeSend");
		initOneId("layout/valvobex_compose");
		initOneId("layout/valvobex_compose_title");
		// Color entries resolve to the resource id of the color, not to the color value, so a
		// caller still has to read the value through Resources.
		initOneId("color/myBlue");
		initOneId("drawable/valvobex_follow_button");
		initOneId("drawable/valvobex_following_button");
		initOneId("drawable/valvobex_user_empty");
		initOneId("id/valvobexUserFollow");
		initOneId("id/valvobexUserItemDistance");
		initOneId("id/valvobexUserItemUserImage");
		initOneId("id/valvobexUserItemUserName");
		initOneId("layout/valvobex_user_item");

		initOneId("color/myBlue");
		initOneId("drawable/valvobex_follow_button");
		initOneId("drawable/valvobex_following_button");
		initOneId("drawable/valvobex_item_bottom");
		initOneId("drawable/valvobex_item_middle");
		initOneId("drawable/valvobex_item_single");
		initOneId("drawable/valvobex_item_top");
		initOneId("drawable/valvobex_user_empty");
		initOneId("id/valvobexItemNumber");
		initOneId("id/valvobexItemWord");
		initOneId("id/valvobexListItemBottomPlaceholder");
		initOneId("id/valvobexListItemContent");
		initOneId("id/valvobexListItemTopPlaceholder");
		initOneId("id/valvobexProfileButtons");
		initOneId("id/valvobexProfileChat");
		initOneId("id/valvobexProfileFacebook");
		initOneId("id/valvobexProfileFollow");
		initOneId("id/valvobexProfileUserGender");
		initOneId("id/valvobexProfileUserImage");
		initOneId("id/valvobexProfileUserLocation");
		initOneId("id/valvobexProfileUserName");

		initOneId("layout/valvobex_list_item");
		initOneId("layout/valvobex_profile_1");
		initOneId("layout/valvobex_profile_login");
		initOneId("layout/valvobex_word_number_item");
		
		initOneId("id/valvobexFeatureList");
		initOneId("layout/valvobex_default_title");
		initOneId("layout/valvobex_feature_list");
		
		initOneId("layout/valvobex_twitter");
		
		initOneId("layout/valvobex_profile_title");

		initOneId("drawable/valvobex_facebook_close");

		initOneId("layout/valvobex_welcome_popup");
		initOneId("id/valvobexWelcomePopupLayout");
		initOneId("id/valvobexWelcomePopupName");
		initOneId("id/valvobexWelcomePopupIcon");
		
		initOneId("id/valvobexProfileTwitter");
		
		initOneId("id/valvobexTwitterWebView");
		
		initOneId("id/valvobexProfileSettings");
		
		initOneId("id/valvobexNewMessageNotification");
		initOneId("id/valvobexPanelNewMessageNotification");
		
		initOneId("id/valvobexPulleyBody");
		initOneId("layout/valvobex_pulley");
		
		initOneId("id/valvobexFeedItemInReplyTo");
		initOneId("id/valvobexFeedItemResenders");
		
		initOneId("id/valvobexPanelBg");
		
		// All six panel drawables are registered together, so a layout or theme that lacks any of
		// them gets 0 only for that name, while the rest resolve normally.
		initOneId("drawable/valvobex_panel_bg_1");
		initOneId("drawable/valvobex_panel_radar_1");
		initOneId("drawable/valvobex_panel_chat_1");
		initOneId("drawable/valvobex_panel_feed_1");
		initOneId("drawable/valvobex_panel_profile_1");
		initOneId("drawable/valvobex_panel_invite_1");
		
		initOneId("color/panelText1");
	}
	
	/**
	 * Lets callers add names outside the fixed list, e.g. "drawable/my_icon", so getResourceId can
	 * return them later. It uses the Context stored by initResourceIds.
	 */
	public void initExternalResourceId(String fullResourceName) {
		initOneId(fullResourceName);
	}
	
	/**
	 * Resolves and stores in one step. An absent resource is stored as 0 without raising an error,
	 * which distinguishes it from a name that was never registered.
	 */
	private void initOneId(String fullResourceName) {
		int oneId = initResourceId(fullResourceName);
		resourceIds.put(fullResourceName, oneId);
	}
	
	private int initResourceId(String fullResourceName) {
		// With a null defType, getIdentifier expects the type inside the name, as in
		// "layout/valvobex_panel". It returns 0 when no such resource exists in the app's package.
		return context.getResources().getIdentifier(fullResourceName, null, context.getPackageName());
	}
}
