/*
 * Shows a small handle pinned to the right edge and vertically centered. It fades and slides in,
 * and can slide back out after a configured number of seconds. When the panel appears it fades out
 * and remembers that, so onPanelRemoved can bring it back. openPulleyIfNeeded polls until
 * application data and layout are ready, like the panel does.
 */
package com.valvobex.panel;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.valvobex.Valvobex;
import com.valvobex.controller.ValvobexController;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;

public class ValvobexPulley extends RelativeLayout {
	
	private static final long APPEARANCE_TRANSLATION_ANIMATION_DURATION = 600;
	private static final long APPEARANCE_ALPHA_ANIMATION_DURATION = 300;

	protected int width;
	protected int height;
	private RelativeLayout pulleyBody;
	
	/**
	 * Set by the first global layout; openPulleyIfNeeded waits for it.
	 */
	private boolean gotLayout = false;
	private boolean openPanelFirstTimeout = true;
	private Handler timerHandler = new Handler();
	private boolean isPulleyOpen = false;
	/**
	 * True only after onPanelDisplayed faded an open pulley, so onPanelRemoved restores only a
	 * pulley that was showing before.
	 */
	private boolean hiddenByPanel = false;

	public ValvobexPulley(Activity activity) {
		super(activity);
		init();
	}
	
	private void init() {
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(ValvobexResources.getResourceId("layout/valvobex_pulley"), this);
		
		pulleyBody = (RelativeLayout)findViewById(ValvobexResources.getResourceId("id/valvobexPulleyBody"));
		boolean displayPulley = ValvobexPreferences.instance.applicationData.showPulley;
		
		ViewTreeObserver vto = getViewTreeObserver(); 
		// Runs once after the first layout to record the size and pin the body, then removes
		// itself.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		    public void onGlobalLayout() { 
		        width = ValvobexPulley.this.getWidth();
		        height = ValvobexPulley.this.getHeight();
		        gotLayout = true;
		        setPosition();
		        ViewTreeObserver obs = ValvobexPulley.this.getViewTreeObserver();
		        obs.removeGlobalOnLayoutListener(this);
		    } 
		});
	}
	
	/**
	 * Right-aligns and vertically centers the body using its measured size. With width 1080 and a
	 * 60 px body the left margin is 1020; with height 1920 and a 200 px body the top is 860.
	 */
	private void setPosition() {
		LayoutParams params = (LayoutParams)pulleyBody.getLayoutParams();
		params.leftMargin = width - pulleyBody.getWidth();
		params.topMargin = height / 2 - pulleyBody.getHeight() / 2;
		pulleyBody.setLayoutParams(params);
	}
	
	/**
	 * fillAfter keeps the body transparent after the fade; visibility itself is not changed.
	 */
	public void onPanelDisplayed() {
		if (isPulleyOpen) {
			AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
			alphaAnim.setDuration(APPEARANCE_ALPHA_ANIMATION_DURATION);
			alphaAnim.setFillAfter(true);
			pulleyBody.startAnimation(alphaAnim);
			
			isPulleyOpen = false;
			hiddenByPanel = true;
		}
	}

	public void onPanelRemoved() {
		// The pulley faded out for the panel comes back once the panel is gone.
		if (hiddenByPanel) {
			hiddenByPanel = false;
			// The reopened pulley uses the auto-hide setting from application data; display
			// parameters play no part here.
			openPulley(ValvobexPreferences.instance.applicationData.autoHidePulley);
		}
	}
	
	/**
	 * Slides the body right by its own width over 600 ms and keeps it there. It does nothing if
	 * the pulley is already hidden, for example by the panel.
	 */
	private void autoHidePulley() {
		if (isPulleyOpen) {
			AnimationSet anim = new AnimationSet(true);
			anim.setInterpolator(new AccelerateInterpolator());
	
			TranslateAnimation animTranslate = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 1f,
					TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f);

			
			animTranslate.setDuration(APPEARANCE_TRANSLATION_ANIMATION_DURATION);
			anim.addAnimation(animTranslate);
			anim.setFillAfter(true);
			pulleyBody.startAnimation(anim);			
			isPulleyOpen = false;
		}
	}
	
	/**
	 * Fades in over 300 ms while sliding in from one body width to the right over 600 ms. With
	 * timedClosure, autoHidePulley runs after autoHidePulleyDuration seconds; for example, 2.5
	 * gives 2500 ms.
	 */
	private void openPulley(boolean timedClosure) {
		isPulleyOpen = true;
		pulleyBody.setVisibility(View.VISIBLE);
		AnimationSet animation = new AnimationSet(true);
		animation.setInterpolator(new AccelerateInterpolator());
		
		AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
		alphaAnim.setDuration(APPEARANCE_ALPHA_ANIMATION_DURATION);
		animation.addAnimation(alphaAnim);
		
		TranslateAnimation translateAnim = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, 0f);
		
		translateAnim.setDuration(APPEARANCE_TRANSLATION_ANIMATION_DURATION);
		animation.addAnimation(translateAnim);
		animation.setFillAfter(true);
		pulleyBody.startAnimation(animation);
		
		if (timedClosure) {
			timerHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					autoHidePulley();
				}
			}, (long)(ValvobexPreferences.instance.applicationData.autoHidePulleyDuration * 1000.0));
		}
	}
	
	public void openPulleyIfNeeded(final Valvobex.DisplayParams displayParams) {
		if (ValvobexController.isGotApplicationData() && gotLayout) {
			// With null displayParams the pulley always opens; otherwise both
			// displayParams.openPulley and showPulley must be true.
			if ((displayParams == null || displayParams.openPulley) && 
					(displayParams == null || ValvobexPreferences.instance.applicationData.showPulley)) {
				boolean timedClosure = ValvobexPreferences.instance.applicationData.autoHidePulley;
				
				// Display parameters can turn timed hiding on but never off.
				if (displayParams != null && displayParams.autoHidePulley) {
					timedClosure = true;
				}
				
				openPulley(timedClosure);
			}
		}
		else {
			// Retries with the same displayParams, first after 100 ms and then every 3000 ms,
			// until data and layout are both ready.
			int timeout = 3000;
			if (this.openPanelFirstTimeout) {
				timeout = 100;
				this.openPanelFirstTimeout = false;
			}
			timerHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					openPulleyIfNeeded(displayParams);
				}
			}, timeout);
		}
	}
}
