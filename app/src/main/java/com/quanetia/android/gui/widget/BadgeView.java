/*
 * Draws a count as white 11 sp text in a red rounded box at least 18 dp square, and attaches
 * itself to a target view's top-right corner. The count lives only in the text: setBadgeCount
 * writes it and toggles visibility, and getBadgeCount parses it back. setTargetView moves the
 * badge into a FrameLayout that holds the target, wrapping the target in a new frame when its
 * parent is some other ViewGroup.
 */
package com.quanetia.android.gui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small round count laid over the top-right corner of another view. A count of zero or less
 * hides it.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        int padding = dp(4);
        setPadding(padding, 0, padding, 0);
        setMinWidth(dp(18));
        setMinHeight(dp(18));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        // A corner radius of 9 dp is half the 18 dp minimum height, so at that height a one-digit
        // badge is a circle and longer counts become a pill.
        background.setCornerRadius(dp(9));
        setBackground(background);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END | Gravity.TOP;
        setLayoutParams(params);
        // The badge starts hidden until a positive count is set.
        setVisibility(GONE);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public void setBadgeCount(int count) {
        // The text is written even for zero or a negative count, so getBadgeCount returns that
        // value although the badge is hidden. For example, -2 hides the badge and reads back as
        // -2.
        setText(String.valueOf(count));
        setVisibility(count > 0 ? VISIBLE : GONE);
    }

    public int getBadgeCount() {
        try {
            return Integer.parseInt(getText().toString());
        } catch (NumberFormatException e) {
            // Text that is not a whole number, such as text set directly through setText, reads as
            // 0.
            return 0;
        }
    }

    /**
     * Lays the badge over the target: the target is put into a frame in its own place in its
     * parent, and the badge into the same frame.
     */
    public void setTargetView(View target) {
        // The badge detaches from any earlier parent first, so calling again moves it instead of
        // failing on a view that already has a parent. With a null target it stays detached.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null) {
            return;
        }
        // A FrameLayout parent takes the badge directly, and the END|TOP gravity from the
        // constructor's layout params places it at that frame's top-right corner. A target with no
        // parent gets no badge.
        if (target.getParent() instanceof FrameLayout) {
            ((FrameLayout) target.getParent()).addView(this);
        } else if (target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            // The index and params are saved before removal so the new frame takes the target's
            // exact slot and size in the parent, while the target fills the frame.
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout frame = new FrameLayout(getContext());
            frame.setLayoutParams(targetParams);
            target.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            frame.addView(target);
            frame.addView(this);
            parent.addView(frame, index);
        }
    }
}
