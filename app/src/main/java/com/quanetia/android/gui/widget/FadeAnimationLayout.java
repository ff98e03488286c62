/*
 * Wraps a LinearLayout that fades in or out over 500 ms when show or hide is called. Each call
 * first cancels the opposite fade if it is still running. The visibility flag changes only when a
 * fade finishes: VISIBLE after fading in and INVISIBLE after fading out. isShown reports the
 * direction of any fade in progress and otherwise falls back to that flag.
 */
package com.quanetia.android.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

public class FadeAnimationLayout extends LinearLayout {
	
	/**
	 * Each animation is built once in init and reused on every call, so its hasStarted/hasEnded
	 * state is what fadeIn, fadeOut and isShown inspect.
	 */
	private Animation mFadeInAnimation;
	private Animation mFadeOutAnimation;
	
	public FadeAnimationLayout(Context context) {
		super(context);
		init();
	}
	
	public FadeAnimationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public FadeAnimationLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mFadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		mFadeInAnimation.setInterpolator(new DecelerateInterpolator());
		mFadeInAnimation.setDuration(500);
		mFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

		        @Override
				public void onAnimationStart(Animation animation) {
		        }

		        @Override
				public void onAnimationRepeat(Animation animation) {
		        }

		        @Override
				public void onAnimationEnd(Animation animation) {
		                // This runs only when the fade-in completes, so the visibility flag is
		                // untouched while the fade is playing.
		                setVisibility(View.VISIBLE);
		        }
		});
		
		mFadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		mFadeOutAnimation.setInterpolator(new AccelerateInterpolator());
		mFadeOutAnimation.setDuration(500);
		mFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

		        @Override
				public void onAnimationStart(Animation animation) {
		        }

		        @Override
				public void onAnimationRepeat(Animation animation) {
		        }

		        @Override
				public void onAnimationEnd(Animation animation) {
					// INVISIBLE keeps the layout's space, unlike GONE, so hiding does not shift
					// neighbouring views.
					setVisibility(View.INVISIBLE);
		        }
		});
	}
	
	private void fadeIn(){
		// The pair hasStarted && !hasEnded means the fade-out is mid-run. It is cancelled and
		// reset so the fade-in takes over from full transparency.
		if (mFadeOutAnimation.hasStarted() && !mFadeOutAnimation.hasEnded()){
			mFadeOutAnimation.cancel();
			mFadeOutAnimation.reset();
		}
		startAnimation(mFadeInAnimation);
	}
	
	private void fadeOut(){
		if (mFadeInAnimation.hasStarted() && !mFadeInAnimation.hasEnded()){
			mFadeInAnimation.cancel();			
			mFadeInAnimation.reset();
		}
		startAnimation(mFadeOutAnimation);
	}
	
	@Override
	public final boolean isShown(){
		// While a fade runs, the answer follows its direction rather than the visibility flag,
		// which changes only at the end of a fade.
		if (mFadeInAnimation.hasStarted() && !mFadeInAnimation.hasEnded())
			return true;
		
		if (mFadeOutAnimation.hasStarted() && !mFadeOutAnimation.hasEnded())
			return false;
		
		return this.getVisibility() == View.VISIBLE;
	}
	
	public final void hide(){
		fadeOut();
	}
	
	public final void show(){
		fadeIn();
	}	
}
