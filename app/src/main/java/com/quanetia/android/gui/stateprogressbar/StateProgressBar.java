/*
 * Draws everything in onDraw from a few fields: the step count, the current step, an all-completed
 * flag, and optional per-step descriptions and icons loaded from array resources. The width is
 * split into one equal cell per step, with a circle at each cell centre and lines joining
 * neighbouring centres. A step is done when it is at or before the current one or the flag is set.
 * Every setter calls invalidate() so the next draw reflects it.
 */
package com.quanetia.android.gui.stateprogressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.ArrayRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.quanetia.android.gui.R;

/**
 * A row of numbered steps joined by a line. The steps up to the current one are drawn done, the
 * others pending; each step may carry an icon and a description below it.
 */
public class StateProgressBar extends View {

    public enum StateNumber {
        ONE(1), TWO(2), THREE(3), FOUR(4), FIVE(5);

        private final int value;

        StateNumber(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns null for any value outside 1 to 5.
         */
        public static StateNumber get(int value) {
            for (StateNumber number : values()) {
                if (number.value == value) {
                    return number;
                }
            }
            return null;
        }
    }

    private static final int DONE_COLOR = Color.parseColor("#1E6FD9");
    private static final int PENDING_COLOR = Color.parseColor("#BDBDBD");

    private int mMaxStateNumber = 4;
    private int mCurrentStateNumber = 1;
    private boolean mAllStatesCompleted;
    private CharSequence[] mStateDescriptions;
    private Drawable[] mStateIcons;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StateProgressBar(Context context) {
        this(context, null);
    }

    public StateProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StateProgressBar, defStyleAttr, 0);
        // Defaults are 4 steps with step 1 current; a non-empty description array, applied below,
        // then replaces the step count.
        mMaxStateNumber = a.getInt(R.styleable.StateProgressBar_spb_maxStateNumber, 4);
        mCurrentStateNumber = a.getInt(R.styleable.StateProgressBar_spb_currentStateNumber, 1);
        int descriptions = a.getResourceId(R.styleable.StateProgressBar_spb_stateDescriptionArray, 0);
        int icons = a.getResourceId(R.styleable.StateProgressBar_spb_stateIconArray, 0);
        a.recycle();
        setSpb_stateDescriptionArray(descriptions);
        setSpb_stateIconArray(icons);
        // Centre alignment makes the x given to drawText the middle of the text, so numbers and
        // descriptions centre on their circles.
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getMaxStateNumber() {
        return mMaxStateNumber;
    }

    public int getCurrentStateNumber() {
        return mCurrentStateNumber;
    }

    public boolean isAllStatesCompleted() {
        return mAllStatesCompleted;
    }

    public void setCurrentStateNumber(StateNumber stateNumber) {
        setProgress(stateNumber.getValue());
    }

    /**
     * @param progress the number of the current step, from 1
     */
    public void setProgress(int progress) {
        // Clamped to 1..max, e.g. with 4 steps 7 becomes 4 and 0 becomes 1; setting the step also
        // clears the all-completed flag.
        mCurrentStateNumber = Math.max(1, Math.min(progress, mMaxStateNumber));
        mAllStatesCompleted = false;
        invalidate();
    }

    public void setAllStatesCompleted(boolean allStatesCompleted) {
        mAllStatesCompleted = allStatesCompleted;
        invalidate();
    }

    /**
     * @param resId a string array with one description per step; 0 for none. The number of
     *              descriptions becomes the number of steps.
     */
    public void setSpb_stateDescriptionArray(@ArrayRes int resId) {
        // An empty array leaves the step count unchanged.
        mStateDescriptions = resId == 0 ? null : getResources().getTextArray(resId);
        if (mStateDescriptions != null && mStateDescriptions.length > 0) {
            mMaxStateNumber = mStateDescriptions.length;
        }
        invalidate();
    }

    /**
     * @param resId an array of drawables, one icon per step; 0 for plain numbered steps
     */
    public void setSpb_stateIconArray(@ArrayRes int resId) {
        // Cleared first so that resId 0 removes earlier icons.
        mStateIcons = null;
        if (resId != 0) {
            TypedArray icons = getResources().obtainTypedArray(resId);
            mStateIcons = new Drawable[icons.length()];
            for (int i = 0; i < icons.length(); i++) {
                int iconRes = icons.getResourceId(i, 0);
                // An entry without a drawable stays null, and that step shows its number instead.
                mStateIcons[i] = iconRes == 0 ? null : ContextCompat.getDrawable(getContext(), iconRes);
            }
            icons.recycle();
        }
        invalidate();
    }

    private boolean isDone(int stateNumber) {
        // Steps count from 1, so with current step 2 steps 1 and 2 are done.
        return mAllStatesCompleted || stateNumber <= mCurrentStateNumber;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mMaxStateNumber;
        // Nothing is drawn until layout gives a width, or when there are no steps.
        if (count <= 0 || getWidth() == 0) {
            return;
        }
        // Example: 400 px wide with 4 steps gives 100 px cells with centres at 50, 150, 250 and
        // 350; at a height of 120 the radius is min(100, 120) / 6, about 16.7.
        float cellWidth = getWidth() / (float) count;
        float radius = Math.min(cellWidth, getHeight()) / 6f;
        float cy = radius + getPaddingTop();
        mPaint.setStrokeWidth(radius / 3f);
        for (int i = 1; i < count; i++) {
            // Line i runs from the centre of step i to that of step i + 1 and takes step i + 1's
            // colour; with current step 2, the first line is done and the rest pending.
            mPaint.setColor(isDone(i + 1) ? DONE_COLOR : PENDING_COLOR);
            canvas.drawLine(cellWidth * (i - 0.5f), cy, cellWidth * (i + 0.5f), cy, mPaint);
        }
        for (int i = 0; i < count; i++) {
            float cx = cellWidth * (i + 0.5f);
            mPaint.setColor(isDone(i + 1) ? DONE_COLOR : PENDING_COLOR);
            canvas.drawCircle(cx, cy, radius, mPaint);
            Drawable icon = mStateIcons != null && i < mStateIcons.length ? mStateIcons[i] : null;
            if (icon != null) {
                // The icon fills a square of side radius, centred in the circle.
                icon.setBounds((int) (cx - radius / 2), (int) (cy - radius / 2), (int) (cx + radius / 2), (int) (cy + radius / 2));
                icon.draw(canvas);
            } else {
                mPaint.setColor(Color.WHITE);
                mPaint.setTextSize(radius);
                // The baseline sits a third of a radius below the centre so the digits look
                // roughly centred vertically.
                canvas.drawText(String.valueOf(i + 1), cx, cy + radius / 3f, mPaint);
            }
            if (mStateDescriptions != null && i < mStateDescriptions.length) {
                // Descriptions sit 2.2 radii below the circle's centre, in the step's done or
                // pending colour.
                mPaint.setColor(isDone(i + 1) ? DONE_COLOR : PENDING_COLOR);
                mPaint.setTextSize(radius * 0.8f);
                canvas.drawText(mStateDescriptions[i].toString(), cx, cy + radius * 2.2f, mPaint);
            }
        }
    }
}
