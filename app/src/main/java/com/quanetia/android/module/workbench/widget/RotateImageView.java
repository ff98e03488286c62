/*
 * Image view that spins once about its center per startAnimation call, caching one rotation until
 * detach; stopAnimation cancels it.
 */
package com.quanetia.android.module.workbench.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * <pre>
 *     desc   : 旋转动画图片控件
 * </pre>
 */
public class RotateImageView extends AppCompatImageView {

    private RotateAnimation mRotateAnimation;

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the cache makes the next startAnimation build a fresh rotation.
        mRotateAnimation = null;
        super.onDetachedFromWindow();
    }

    public void startAnimation() {
        if (mRotateAnimation == null) {
            // Pivots at half the view's own width and height to turn about its center, one full
            // linear turn in 500 ms, ending back upright since fillAfter is false.
            mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mRotateAnimation.setDuration(500);
            mRotateAnimation.setFillAfter(false);
            mRotateAnimation.setInterpolator(new LinearInterpolator());
        }
        // Reset lets the reused animation play again from zero.
        mRotateAnimation.reset();
        startAnimation(mRotateAnimation);
    }

    public void stopAnimation() {
        clearAnimation();
    }

}
