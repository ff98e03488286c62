/*
 * Plain holder for one detected face; position, width and height are computed from the bounds on
 * each call rather than stored.
 */
package com.quanetia.android.biometric.recognizer;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * One detected face: its bounds and the eye and mouth positions, all in the same coordinates.
 * Position, width and height are read from the bounds.
 */
public class LiveFace {
    private Rect bounds;
    private Point leftEyePosition;
    private Point rightEyePosition;
    private Point mouthPosition;

    public LiveFace() {
    }

    public Rect getBounds() {
        return bounds;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    /**
     * Returns a new Point each call, so changing it does not move the face; throws
     * NullPointerException while bounds is unset, as do the two size getters.
     */
    public Point getPosition() {
        return new Point(bounds.left, bounds.top);
    }

    /**
     * Rect.width() is right minus left; getHeight likewise is bottom minus top.
     */
    public int getWidth() {
        return bounds.width();
    }

    public int getHeight() {
        return bounds.height();
    }

    public Point getLeftEyePosition() {
        return leftEyePosition;
    }

    public void setLeftEyePosition(Point leftEyePosition) {
        this.leftEyePosition = leftEyePosition;
    }

    public Point getRightEyePosition() {
        return rightEyePosition;
    }

    public void setRightEyePosition(Point rightEyePosition) {
        this.rightEyePosition = rightEyePosition;
    }

    public Point getMouthPosition() {
        return mouthPosition;
    }

    public void setMouthPosition(Point mouthPosition) {
        this.mouthPosition = mouthPosition;
    }
}
