/*
 * Shows a side panel that slides in from the right edge of an activity and opens app screens from
 * its items. A touch on the right-edge tab shows the panel body, and dragging moves the body's
 * left margin. On release, distance thresholds decide whether it opens fully or closes. A
 * self-reposting handler task steps the margin to animate opening and closing, and the attached
 * pulley is told when the panel appears and when a closing slide ends. initPanelIfNeeded polls
 * until application data and the first layout are both available.
 */
package com.valvobex.panel;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvobex.Valvobex;
import com.valvobex.controller.ValvobexController;
import com.valvobex.events.ValvobexEventLogger;
import com.valvobex.features.feed.ValvobexFeedActivity;
import com.valvobex.features.feedback.ValvobexFeedbackActivity;
import com.valvobex.features.inbox.ValvobexInboxActivity;
import com.valvobex.features.invite.ValvobexInviteActivity;
import com.valvobex.features.profile.ValvobexProfileActivity;
import com.valvobex.features.radar.ValvobexRadarActivity;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.utils.ValvobexLogger;

public class ValvobexPanel extends RelativeLayout {
	
	/**
	 * Width in dp left visible by displayPanel; at density 2 the body's left edge sits 30 px
	 * inside the right edge.
	 */
	private static final int TAB_WIDTH = 15;
	protected static final float TAB_HIT_WIDTH = 30;
	/**
	 * Smallest left margin the body may take, used both as the drag clamp and as the fully open
	 * position; at density 2 that is 160 px.
	 */
	protected static final float TAB_HIT_WIDTH_TO_CLOSE = 80;
	protected static final float TAB_HIT_HEIGHT = 100;
	/**
	 * Release thresholds in dp. An open panel stays open when released within MINIMUM_CLOSE of the
	 * left edge, and a closed one opens when pulled more than MINIMUM_OPEN from the right edge.
	 */
	protected static final float MINIMUM_CLOSE = 100;
	protected static final float MINIMUM_OPEN = 50;
	/**
	 * Used both as the millisecond delay between animation ticks and as the pixel step per tick.
	 * Closing from margin 160 to width 1080 therefore takes 92 ticks.
	 */
	protected static final long ANIMATION_DELAY = 10;
	private static final long APPEARANCE_ANIMATION_DURATION = 300;
	
	/**
	 * Picks the direction of animationHandlerTask: true slides right toward width, false slides
	 * left toward the open margin.
	 */
	protected boolean isAnimationClosing = false;
	protected boolean isDragging = false;
	protected boolean isPanelOpen = false;
	/**
	 * True while the body is shown and drag moves are followed; false lets touches outside the tab
	 * go unconsumed.
	 */
	protected boolean isPanelDisplayed = false;
	/**
	 * Set by the first global layout; initPanelIfNeeded waits for it because width is zero before
	 * then.
	 */
	private boolean gotLayout = false;
	protected int width;
	protected int height;
	private float density;
	private RelativeLayout panelBody;
	
	private ValvobexPulley pulley;
	/**
	 * Makes only the first retry of initPanelIfNeeded short (100 ms); later retries wait 3000 ms.
	 */
	private boolean openPanelFirstTimeout = true;
	
	private View.OnClickListener onClickListener = null;
	
	private Activity activity;

	public ValvobexPanel(Activity activity) {
		super(activity);
		this.activity = activity;
		init();
	}
	
	/**
	 * The pulley gets onPanelDisplayed and onPanelRemoved callbacks; every call to it is
	 * null-checked, so a panel without one works.
	 */
	public void setPulley(ValvobexPulley pulley) {
		this.pulley = pulley;
	}
	
	private void init() {
		
		density = getContext().getResources().getDisplayMetrics().density; 
		// One listener serves every item. Each item has a container id and a button id, and either
		// one maps to the same activity and logged event. A view matching no id starts nothing.
		onClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = null;
				if (view.getId() == ValvobexResources.getResourceId("id/valvobexPanelRadar")
						|| view.getId() == ValvobexResources.getResourceId("id/valvobexPanelRadarButton")) {
					intent = new Intent(activity, ValvobexRadarActivity.class);
					ValvobexEventLogger.instance.addEvent("radar clicked");
				}
				
				if (view.getId() == ValvobexResources.getResourceId("id/valvobexPanelInbox")
						|| view.getId() == ValvobexResources.getResourceId("id/valvobexPanelInboxButton")) {
					intent = new Intent(activity, ValvobexInboxActivity.class);
					ValvobexEventLogger.instance.addEvent("chat clicked");
				}
				
				if (view.getId() == ValvobexResources.getResourceId("id/valvobexPanelFeed")
						|| view.getId() == ValvobexResources.getResourceId("id/valvobexPanelFeedButton")) {
					intent = new Intent(activity, ValvobexFeedActivity.class);
					ValvobexEventLogger.instance.addEvent("feed clicked");
				}
				
				if (view.getId() == ValvobexResources.getResourceId("id/valvobexPanelProfile")
						|| view.getId() == ValvobexResources.getResourceId("id/valvobexPanelProfileButton")) {
					intent = new Intent(activity, ValvobexProfileActivity.class);
					ValvobexEventLogger.instance.addEvent("profile clicked");
				}
				
				if (view.getId() == ValvobexResources.getResourceId("id/valvobexPanelInvite")
						|| view.getId() == ValvobexResources.getResourceId("id/valvobexPanelInviteButton")) {
					intent = new Intent(activity, ValvobexInviteActivity.class);
					ValvobexEventLogger.instance.addEvent("invite clicked");
				}
				
				if (view.getId() == ValvobexResources.getResourceId("id/valvobexPanelFeedback")
						|| view.getId() == ValvobexResources.getResourceId("id/valvobexPanelFeedbackButton")) {
					intent = new Intent(activity, ValvobexFeedbackActivity.class);
					ValvobexEventLogger.instance.addEvent("feedback clicked");
				}
				
				if (intent != null) {
					// All items start their activity for a result with the same request code, 101.
					activity.startActivityForResult(intent, 101);
				}
			}
		};
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflates into this layout, so every findViewById below depends on this call coming
		// first.
		inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_panel"), this);
		
		panelBody = (RelativeLayout)findViewById(ValvobexResources.getResourceId("id/valvobexPanelBody"));
		
		ViewTreeObserver vto = getViewTreeObserver(); 
		// Runs once: it records the size, then sets the body's margin to width, pushing it fully
		// past the right edge so it starts hidden. The listener removes itself so later layouts do
		// not reset the body's position.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		    public void onGlobalLayout() { 
		        width = ValvobexPanel.this.getWidth();
		        height = ValvobexPanel.this.getHeight();
		        gotLayout = true;
		        setPanelPosition(width);
		        ViewTreeObserver obs = ValvobexPanel.this.getViewTreeObserver();
		        obs.removeGlobalOnLayoutListener(this);
		    } 
		});
		
		findViewById(ValvobexResources.getResourceId("id/valvobexTefes")).setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				
				boolean handled = false;
				
				// Touch coordinates on this child are converted from screen x into the panel's own
				// x, so the drag position matches the listener on the panel itself.
				float x = event.getRawX() - getLeft();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					handled = true;
					break;
					
				case MotionEvent.ACTION_MOVE:{
					if (isPanelDisplayed) {
						isDragging = true;
						setPanelPosition((int)x);
						handled = true;
					}
					break;
				}
				case MotionEvent.ACTION_UP:{
					if (isDragging) {
						// && binds tighter than ||. With density 2 and width 1080, an open panel
						// released at x 150 stays open (150 < 200). A closed panel released at x
						// 900 opens (1080 - 900 = 180 > 100).
						if (isPanelOpen && x < MINIMUM_CLOSE * density
								|| !isPanelOpen && (width - x) > MINIMUM_OPEN * density) {
							openPanel(true);
						}
						else {
							closePanel();
						}
					}
					isDragging = false;
					handled = true;
					break;
				}
				case MotionEvent.ACTION_CANCEL:
					handled = true;
					break;
				default:
					handled = true;
					break;
				}
				
				return handled;
			}
		});
		
		// Handles touches on the whole panel area. It is the same drag logic as above, but it uses
		// event.getX because these coordinates are already relative to this view.
		setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean handled = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A down on the tab shows the panel unless it is already open. Outside the
					// tab, the event is consumed only while the panel is displayed; otherwise
					// false is returned.
					if (tabAreaHit(event)){
						if (!isPanelOpen) {
							displayPanel();
						}
						
						handled = true;
					}
					else {
						if (isPanelDisplayed) {
							handled = true;
						}
					}
					break;
					
				case MotionEvent.ACTION_MOVE:
					if (isPanelDisplayed) {
						isDragging = true;
						setPanelPosition((int)event.getX());
						handled = true;	
					}
					break;
					
				case MotionEvent.ACTION_UP:
					if (isDragging) {
						if (isPanelOpen && event.getX() < MINIMUM_CLOSE * density
								|| !isPanelOpen && (width - event.getX()) > MINIMUM_OPEN * density) {
							openPanel(true);
						}
						else {
							closePanel();
						}
					}
					isDragging = false;
					handled = true;
					break;
					
				case MotionEvent.ACTION_CANCEL:
					handled = true;
					break;
				default:
					handled = true;
					break;
				}
				
				return handled;
			}
		});
		
		// The radar item is hidden unless a non-empty maps key is set and location permission is
		// held, so its listeners are attached only in that case.
		if (ValvobexController.instance.googleMapsApiKey == null 
				|| ValvobexController.instance.googleMapsApiKey.equals("")
				|| !ValvobexPreferences.instance.hasLocationPermissions) {
			
			findViewById(ValvobexResources.getResourceId("id/valvobexPanelRadar")).setVisibility(View.GONE);
			ValvobexLogger.d("valvobex.googleMapsApiKey property isn't set");
		}
		else {
			findViewById(ValvobexResources.getResourceId("id/valvobexPanelRadar")).setOnClickListener(onClickListener);
			findViewById(ValvobexResources.getResourceId("id/valvobexPanelRadarButton")).setOnClickListener(onClickListener);
		}
		
		findViewById(ValvobexResources.getResourceId("id/valvobexPanelInbox")).setOnClickListener(onClickListener);
		findViewById(ValvobexResources.getResourceId("id/valvobexPanelInboxButton")).setOnClickListener(onClickListener);
		
		findViewById(ValvobexResources.getResourceId("id/valvobexPanelFeed")).setOnClickListener(onClickListener);
		findViewById(ValvobexResources.getResourceId("id/valvobexPanelFeedButton")).setOnClickListener(onClickListener);
		
		findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfile")).setOnClickListener(onClickListener);
		findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileButton")).setOnClickListener(onClickListener);
		
		findViewById(ValvobexResources.getResourceId("id/valvobexPanelInvite")).setOnClickListener(onClickListener);
		findViewById(ValvobexResources.getResourceId("id/valvobexPanelInviteButton")).setOnClickListener(onClickListener);
		
		findViewById(ValvobexResources.getResourceId("id/valvobexPanelFeedback")).setOnClickListener(onClickListener);
		findViewById(ValvobexResources.getResourceId("id/valvobexPanelFeedbackButton")).setOnClickListener(onClickListener);
		
		// Feedback is hidden after its listeners are set, so it stays clickable if it is made
		// visible again.
		findViewById(ValvobexResources.getResourceId("id/valvobexPanelFeedback")).setVisibility(View.GONE);
		
		// Colors are applied here from whatever application data exists, and again in
		// initPanelIfNeeded once data has arrived.
		updatePanelColor();
	}
	
	/**
	 * Only panelColorType 1 swaps the images and text colors; any other value keeps the layout's
	 * defaults.
	 */
	private void updatePanelColor() {
		if (ValvobexPreferences.instance.applicationData.panelColorType == 1) {
			((ImageView)findViewById(ValvobexResources.getResourceId("id/valvobexPanelBg"))).setImageResource(ValvobexResources.getResourceId("drawable/valvobex_panel_bg_1"));
			
			((ImageView)findViewById(ValvobexResources.getResourceId("id/valvobexPanelRadarButton"))).setImageResource(ValvobexResources.getResourceId("drawable/valvobex_panel_radar_1"));
			((ImageView)findViewById(ValvobexResources.getResourceId("id/valvobexPanelInboxButton"))).setImageResource(ValvobexResources.getResourceId("drawable/valvobex_panel_chat_1"));
			((ImageView)findViewById(ValvobexResources.getResourceId("id/valvobexPanelFeedButton"))).setImageResource(ValvobexResources.getResourceId("drawable/valvobex_panel_feed_1"));
			((ImageView)findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileButton"))).setImageResource(ValvobexResources.getResourceId("drawable/valvobex_panel_profile_1"));
			((ImageView)findViewById(ValvobexResources.getResourceId("id/valvobexPanelInviteButton"))).setImageResource(ValvobexResources.getResourceId("drawable/valvobex_panel_invite_1"));
			((ImageView)findViewById(ValvobexResources.getResourceId("id/valvobexPanelFeedbackButton"))).setImageResource(ValvobexResources.getResourceId("drawable/valvobex_panel_invite_1"));
			
			((TextView)findViewById(ValvobexResources.getResourceId("id/valvobexPanelRadarText"))).setTextColor(getResources().getColor(ValvobexResources.getResourceId("color/panelText1")));
			((TextView)findViewById(ValvobexResources.getResourceId("id/valvobexPanelInboxText"))).setTextColor(getResources().getColor(ValvobexResources.getResourceId("color/panelText1")));
			((TextView)findViewById(ValvobexResources.getResourceId("id/valvobexPanelFeedText"))).setTextColor(getResources().getColor(ValvobexResources.getResourceId("color/panelText1")));
			((TextView)findViewById(ValvobexResources.getResourceId("id/valvobexPanelProfileText"))).setTextColor(getResources().getColor(ValvobexResources.getResourceId("color/panelText1")));
			((TextView)findViewById(ValvobexResources.getResourceId("id/valvobexPanelInviteText"))).setTextColor(getResources().getColor(ValvobexResources.getResourceId("color/panelText1")));
			((TextView)findViewById(ValvobexResources.getResourceId("id/valvobexPanelFeedbackText"))).setTextColor(getResources().getColor(ValvobexResources.getResourceId("color/panelText1")));
		}
	}

	/**
	 * Shows or hides the new-message badge to match userInfo.displayNewMessage; nothing calls it
	 * from within the panel.
	 */
	public void displayNewMessageNotificationIfNecessary() {
		if (ValvobexPreferences.instance.userInfo.displayNewMessage) {
			findViewById(ValvobexResources.getResourceId("id/valvobexPanelNewMessageNotification")).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(ValvobexResources.getResourceId("id/valvobexPanelNewMessageNotification")).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the body with only TAB_WIDTH dp in view; width 1080 at density 2 gives margin 1050. It
	 * then fades the body in over 300 ms and lets the pulley hide. isPanelOpen stays false, so the
	 * release decision uses the closed-panel threshold.
	 */
	protected void displayPanel() {
		ValvobexEventLogger.instance.addEvent("panel opened");
		isPanelDisplayed = true;
		panelBody.setVisibility(View.VISIBLE);
		setPanelPosition((int)(width - TAB_WIDTH * density));
		
		AlphaAnimation anim = new AlphaAnimation(0, 1); //init at 0 fade to 100% opaque
        anim.setDuration(APPEARANCE_ANIMATION_DURATION);
        panelBody.startAnimation(anim);
        
        if (pulley != null)
        	pulley.onPanelDisplayed();
	}

	/**
	 * The hit box is a band TAB_HIT_HEIGHT dp tall, centered vertically. It sits at the left strip
	 * when the panel is open and at the right strip when closed. With height 1920, width 1080 and
	 * density 2, a closed tab needs y between 860 and 1060 and x above 1020.
	 */
	protected boolean tabAreaHit(MotionEvent event) {
		return (isPanelOpen 
				? event.getX() < TAB_HIT_WIDTH * density && event.getY() > (getHeight() / 2 - TAB_HIT_HEIGHT * density / 2) && event.getY() < (getHeight() / 2 + TAB_HIT_HEIGHT * density / 2)
				: event.getX() > width - TAB_HIT_WIDTH * density && event.getY() > (getHeight() / 2 - TAB_HIT_HEIGHT * density / 2) && event.getY() < (getHeight() / 2 + TAB_HIT_HEIGHT * density / 2));
	}

	/**
	 * Flags are cleared before the slide starts, so touches stop being consumed at once. The
	 * pending tick is removed so two ticking chains never run together.
	 */
	protected void closePanel() {
		isAnimationClosing = true;
		isPanelDisplayed = false;
		isPanelOpen = false;
		animationHandler.removeCallbacks(animationHandlerTask);
		animationHandler.postDelayed(animationHandlerTask, 0);
	}
	
	/**
	 * With animation the body slides left tick by tick; without it, it jumps straight to the open
	 * margin. Any running slide is cancelled first either way.
	 */
	private void openPanel(boolean animation) {
		
		panelBody.setVisibility(View.VISIBLE);
		
		isAnimationClosing = false;
		isPanelDisplayed = true;
		isPanelOpen = true;
		animationHandler.removeCallbacks(animationHandlerTask);
		if (animation)
			animationHandler.postDelayed(animationHandlerTask, 0);
		else {
			LayoutParams params = (LayoutParams)panelBody.getLayoutParams();
			params.leftMargin = (int)(TAB_HIT_WIDTH_TO_CLOSE * density);
			panelBody.setLayoutParams(params);
		}
	}
	
	/**
	 * Only a lower bound is applied: at density 2, x 50 becomes 160, while x beyond width pushes
	 * the body further off screen.
	 */
	private void setPanelPosition(int x) {
		if (x < TAB_HIT_WIDTH_TO_CLOSE * density) {
			x = (int)(TAB_HIT_WIDTH_TO_CLOSE * density);
		}
		
		LayoutParams params = (LayoutParams)panelBody.getLayoutParams();
		params.leftMargin = x;
		panelBody.setLayoutParams(params);
	}
	
	/**
	 * Both handlers post to the looper of the thread that constructs the panel.
	 */
	private Handler animationHandler = new Handler();
	private Handler timerHandler = new Handler();
	/**
	 * Each tick moves the margin 10 px and reposts itself until it reaches a bound. Closing clamps
	 * at width; opening clamps at the open margin.
	 */
	private Runnable animationHandlerTask = new Runnable() {
		@Override
		public void run() {
			LayoutParams params = (LayoutParams)panelBody.getLayoutParams();
			boolean done = false;
			
			if (isAnimationClosing) {
				params.leftMargin += ANIMATION_DELAY;
				if (params.leftMargin > width) {
					params.leftMargin = width;
					done = true;
				}
			}
			else {
				params.leftMargin -= ANIMATION_DELAY;
				if (params.leftMargin < TAB_HIT_WIDTH_TO_CLOSE * density) {
					params.leftMargin = (int)(TAB_HIT_WIDTH_TO_CLOSE * density);
					done = true;
				}
			}
			
			panelBody.setLayoutParams(params);
			if (!done) {
				animationHandler.postDelayed(animationHandlerTask, ANIMATION_DELAY);
			}
			else {
				// The pulley is notified only when a closing slide finishes, never after opening.
				if (isAnimationClosing && pulley != null)
					pulley.onPanelRemoved();
			}
		}
	};
	
	/**
	 * Once application data and layout are ready, it opens the panel if displayParams asks for it
	 * or application data has showPanel. Animation is used unless displayParams explicitly turns
	 * it off. Otherwise it reschedules itself with the same displayParams, first after 100 ms and
	 * then every 3000 ms, until both are ready.
	 */
	public void initPanelIfNeeded(final Valvobex.DisplayParams displayParams) {
		if (ValvobexController.isGotApplicationData() && gotLayout) {
			if ((displayParams != null && displayParams.openPanel) || 
					ValvobexPreferences.instance.applicationData.showPanel) {
				
				boolean animation = true;
				if (displayParams != null && !displayParams.openPanelAnimation) {
					animation = false;
				}
				openPanel(animation);
			}
			updatePanelColor();
		}
		else {
			int timeout = 3000;
			if (this.openPanelFirstTimeout) {
				timeout = 100;
				this.openPanelFirstTimeout = false;
			}
			
			timerHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					initPanelIfNeeded(displayParams);
				}
			}, timeout);
		}
	}
}
