/*
 * Measures a horizontal LinearLayout with an exact width so that its single ellipsizing TextView
 * shrinks just enough for all children to fit. Each visible child is first measured at its natural
 * width, and the widths plus horizontal margins are summed. Any overflow is taken off that
 * TextView's max width before the normal LinearLayout pass runs. The layout falls back to plain
 * measuring when it is vertical, the width is not exact, or the children hold more than one
 * ellipsizing TextView, a weighted child or missing layout params.
 */
package com.quanetia.android.module.settings.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EllipsizeLayout extends LinearLayout {
    public EllipsizeLayout(Context context) {
        this(context, null);
    }

    public EllipsizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getOrientation() != HORIZONTAL ||
                MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        boolean seekEllipsize = true;
        boolean outOfSpec = false;
        int childCount = getChildCount();
        int totalWidth = 0;
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        TextView tvEllipsize = null;
        // UNSPECIFIED mode lets each child report its full natural width, so the sum shows the
        // real overflow.
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.UNSPECIFIED
        );
        // Shrink the single ellipsizing TextView only when no other child has a weight
        for (int i = 0; i < childCount && !outOfSpec; i++) {
            LayoutParams lp;
            View child = getChildAt(i);
            if (child == null || child.getVisibility() == GONE) {
                continue;
            }
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                TextUtils.TruncateAt ellipsize = textView.getEllipsize();
                if (ellipsize != null) {
                    if (tvEllipsize == null) {
                        tvEllipsize = textView;
                        // Clears any cap left from an earlier pass, so the text can grow back when
                        // more room becomes free.
                        textView.setMaxWidth(Integer.MAX_VALUE);
                    } else {
                        // A second ellipsizing TextView leaves no single child to shrink, so the
                        // loop stops and normal measuring takes over.
                        outOfSpec = true;
                    }
                }
            }
            measureChildWithMargins(child, childWidthMeasureSpec, 0, heightMeasureSpec, 0);
            lp = (LayoutParams) child.getLayoutParams();
            if (lp == null) {
                outOfSpec = true;
            } else {
                // Weighted children share leftover space in the LinearLayout pass, so a sum of
                // natural widths would not predict the overflow.
                outOfSpec |= lp.weight > 0;
                totalWidth += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
        }
        if (outOfSpec || tvEllipsize == null || totalWidth == 0) {
            seekEllipsize = false;
        }
        if (seekEllipsize && totalWidth > maxWidth) {
            int childWidth = tvEllipsize.getMeasuredWidth();
            // For example, a width of 300, a total of 380 and a TextView of 200 give 200 - 80 =
            // 120. If the overflow is larger than the TextView itself, the cap is clamped to 0.
            int newWidth = childWidth - (totalWidth - maxWidth);
            tvEllipsize.setMaxWidth(newWidth < 0 ? 0 : newWidth);
        }

        // This pass uses the real width spec, so the capped TextView now ellipsizes inside the
        // room that is left.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
