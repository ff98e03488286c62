/*
 * Draws a white 4 px rounded outline around a rectangle on the GraphicOverlay. Two flags must both
 * be true for it to appear: mVisible, toggled through setVisible, and mShown, toggled through show
 * and hide; it starts out not shown. Every setter asks the overlay to redraw.
 */
package com.quanetia.android.gui.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The guide frame on the camera preview that shows where to hold the face.
 */
class PilotGraphic extends GraphicOverlay.Graphic {
    private static final float STROKE_WIDTH = 4.0f;
    private static final float CORNER_RADIUS = 24.0f;

    private final Paint mPaint;
    private final RectF mPilot = new RectF();
    /** Hidden while a snapshot is shown. */
    private volatile boolean mVisible = true;
    /** Shown or hidden by the screen. */
    private volatile boolean mShown = false;

    PilotGraphic(GraphicOverlay overlay) {
        super(overlay);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(STROKE_WIDTH);
    }

    void setPilot(int left, int top, int width, int height) {
        // Takes a size rather than right and bottom edges. Left 10, top 20, width 300 and height
        // 400 give the rectangle 10, 20, 310, 420. A zero or negative width or height makes it
        // empty, so draw paints nothing.
        mPilot.set(left, top, left + width, top + height);
        postInvalidate();
    }

    void setVisible(boolean visible) {
        mVisible = visible;
        postInvalidate();
    }

    void show() {
        mShown = true;
        postInvalidate();
    }

    void hide() {
        mShown = false;
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (mVisible && mShown && !mPilot.isEmpty()) {
            canvas.drawRoundRect(mPilot, CORNER_RADIUS, CORNER_RADIUS, mPaint);
        }
    }
}
