package com.quanetia.android.gui.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * 视图的动画效果
 *
 */
public final class ViewFX {
	/**
	 * Duration in milliseconds of each half of a flip, so a full flip takes 500 ms.
	 */
	private static final long ANIME_DURATION = 250;
	/**
	 * Created on the first flip and then shared by all flips.
	 */
	private static Interpolator decelerator, accelerator;

	private ViewFX() {
	}

	/**
	 * Flip between two views around the X-axis: the first view rotates out by 90 degrees,
	 * then the second view rotates in.
	 */
	public static void flipX(View V1, View V2, boolean reverse) {
		flip(V1, V2, "rotationX", reverse);
	}

	/**
	 * Flip between two views around the Y-axis: the first view rotates out by 90 degrees,
	 * then the second view rotates in.
	 */
	public static void flipY(View V1, View V2, boolean reverse) {
		flip(V1, V2, "rotationY", reverse);
	}

	/**
	 * Rotate the display between two views on the given rotation property.
	 * {@code reverse} flips the direction of the rotation.
	 */
	private static void flip(View V1, View V2, String axis, boolean reverse) {
		initializeStatic();
		float coeff = (reverse) ? -90f : 90f;
		ObjectAnimator flipOut = ObjectAnimator.ofFloat(V1, axis, 0f, -coeff);
		flipOut.setDuration(ANIME_DURATION);
		flipOut.setInterpolator(accelerator);

		ObjectAnimator flipIn = ObjectAnimator.ofFloat(V2, axis, coeff, 0f);
		flipIn.setDuration(ANIME_DURATION);
		flipIn.setInterpolator(decelerator);

		// The second animation is started from the first one's end listener, so the halves run one
		// after the other, never together.
		flipOut.addListener(new AnimationListener(flipIn, V1, V2));

		flipOut.start();
	}

	private static void initializeStatic() {
		if (accelerator == null) {
			accelerator = new AccelerateInterpolator();
			decelerator = new DecelerateInterpolator();
		}
	}

	/**
	 * Hides the first view, shows the second and starts its rotate-in animation.
	 */
	private static class AnimationListener extends AnimatorListenerAdapter {
		private final ObjectAnimator animator;
		private final View           finalV;
		private final View           initialV;

		public AnimationListener(ObjectAnimator animator, View initialV, View finalV) {
			this.animator = animator;
			this.initialV = initialV;
			this.finalV = finalV;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// V1 keeps its end rotation while hidden. The next flip sets the start angle
			// explicitly, so this does not carry over.
			initialV.setVisibility(View.GONE);
			finalV.setVisibility(View.VISIBLE);

			animator.start();
		}
	}
}
