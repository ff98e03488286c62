/*
 * Stand-in for XCL-Charts' org.xclcharts.chart.DountChart (not served on Maven Central): draws a
 * ring (donut) chart from the slices it is given, with a text in the middle, and finds the slice
 * under a point. Only the members this project calls.
 */
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.event.click.ArcPosition;
import org.xclcharts.renderer.XEnum;

import java.util.ArrayList;
import java.util.List;

public class DountChart {
    private float mWidth;
    private float mHeight;
    private float mPaddingLeft;
    private float mPaddingTop;
    private float mPaddingRight;
    private float mPaddingBottom;
    private List<PieData> mDataSet;
    private boolean mApplyBackgroundColor;
    private int mBackgroundColor = Color.WHITE;
    private float mInitialAngle;
    private String mCenterText;
    private float mInnerRadius = 0.8f;
    private boolean mListenItemClick;
    private boolean mShowClickedFocus;
    private XEnum.LabelSaveType mLabelSaveType = XEnum.LabelSaveType.NONE;
    private XEnum.SliceLabelStyle mLabelStyle = XEnum.SliceLabelStyle.INSIDE;

    private final Paint mInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ArcPosition> mPositions = new ArrayList<>();
    private float mCenterX;
    private float mCenterY;
    private float mRadius;

    public DountChart() {
        mInnerPaint.setColor(Color.WHITE);
        mLabelPaint.setColor(Color.BLACK);
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setChartRange(float width, float height) {
        mWidth = width;
        mHeight = height;
    }

    public void setPadding(float left, float top, float right, float bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
    }

    /**
     * Empty in this stub; in XCL-Charts this turns off panning the chart by touch.
     */
    public void disablePanMode() {
    }

    /**
     * Empty in this stub; in XCL-Charts this turns off zooming the chart.
     */
    public void disableScale() {
    }

    public void setDataSource(List<PieData> dataSet) {
        mDataSet = dataSet;
    }

    public void setApplyBackgroundColor(boolean apply) {
        mApplyBackgroundColor = apply;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    public Paint getInnerPaint() {
        return mInnerPaint;
    }

    public Paint getLabelPaint() {
        return mLabelPaint;
    }

    public void saveLabelsPosition(XEnum.LabelSaveType type) {
        mLabelSaveType = type;
    }

    public void setInitialAngle(float angle) {
        mInitialAngle = angle;
    }

    public void setCenterText(String text) {
        mCenterText = text;
    }

    public void setLabelStyle(XEnum.SliceLabelStyle style) {
        mLabelStyle = style;
    }

    public void setInnerRadius(float ratio) {
        mInnerRadius = ratio;
    }

    public void ActiveListenItemClick() {
        mListenItemClick = true;
    }

    public boolean getListenItemClickStatus() {
        return mListenItemClick;
    }

    /**
     * Only sets a flag that render never reads, so no focus mark is drawn on a clicked slice,
     * unlike XCL-Charts, which highlights it.
     */
    public void showClikedFocus() {
        mShowClickedFocus = true;
    }

    /**
     * Draws each slice as an arc whose sweep is its share of the sum of all percentages, starting
     * at the initial angle, then the inner disc and the center text. Returns false when there is
     * nothing to draw.
     */
    public boolean render(Canvas canvas) {
        mPositions.clear();
        float left = mPaddingLeft;
        float top = mPaddingTop;
        float right = mWidth - mPaddingRight;
        float bottom = mHeight - mPaddingBottom;
        if (right <= left || bottom <= top) {
            return false;
        }
        if (mApplyBackgroundColor) {
            canvas.drawColor(mBackgroundColor);
        }
        mCenterX = (left + right) / 2f;
        mCenterY = (top + bottom) / 2f;
        mRadius = Math.min(right - left, bottom - top) / 2f;
        RectF oval = new RectF(mCenterX - mRadius, mCenterY - mRadius, mCenterX + mRadius, mCenterY + mRadius);

        double total = 0;
        if (mDataSet != null) {
            for (PieData data : mDataSet) {
                total += Math.max(0d, data.getPercentage());
            }
        }
        float angle = mInitialAngle;
        if (total > 0) {
            for (int i = 0; i < mDataSet.size(); i++) {
                PieData data = mDataSet.get(i);
                float sweep = (float) (Math.max(0d, data.getPercentage()) * 360d / total);
                if (sweep <= 0f) {
                    continue;
                }
                mSlicePaint.setColor(data.getSliceColor());
                // Slices get no labels of their own here, unlike XCL-Charts, which draws each
                // slice's label in the chosen label style.
                canvas.drawArc(oval, angle, sweep, true, mSlicePaint);
                if (mLabelSaveType != XEnum.LabelSaveType.NONE) {
                    mPositions.add(new ArcPosition(i, angle, sweep));
                }
                angle += sweep;
            }
        }
        canvas.drawCircle(mCenterX, mCenterY, mRadius * mInnerRadius, mInnerPaint);
        if (mCenterText != null && mLabelStyle != XEnum.SliceLabelStyle.HIDE) {
            float textY = mCenterY - (mLabelPaint.descent() + mLabelPaint.ascent()) / 2f;
            canvas.drawText(mCenterText, mCenterX, textY, mLabelPaint);
        }
        return true;
    }

    /**
     * The slice drawn under (x, y), or null when the point is off the ring (outside it or in the
     * inner disc).
     */
    public ArcPosition getPositionRecord(float x, float y) {
        float dx = x - mCenterX;
        float dy = y - mCenterY;
        double distance = Math.sqrt(dx * dx + dy * dy);
        if (distance > mRadius || distance < mRadius * mInnerRadius) {
            return null;
        }
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        if (angle < 0) {
            angle += 360f;
        }
        for (ArcPosition position : mPositions) {
            if (position.containsAngle(angle)) {
                return position;
            }
        }
        return null;
    }
}
