/*
 * Stand-in for XCL-Charts' org.xclcharts.view.ChartView (not served on Maven Central): a plain
 * View that hands its canvas to render(Canvas). Only the members this project calls.
 */
package org.xclcharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import org.xclcharts.chart.DountChart;

public abstract class ChartView extends View {

    public ChartView(Context context) {
        super(context);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Draws the chart; called from onDraw. */
    public abstract void render(Canvas canvas);

    /** The chart is drawn by render and touches are read by the subclass; nothing to keep. */
    public void bindTouch(View view, DountChart chart) {
    }

    public void refreshChart() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        render(canvas);
    }
}
