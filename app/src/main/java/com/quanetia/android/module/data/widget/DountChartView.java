/*
 * Wraps an XCL-Charts donut chart in a view. The caller sets the pie data and a touch listener,
 * then calls initView, which configures the chart and binds touch handling. Size changes set the
 * chart's drawing range, and render draws it. A finger lifted over a slice reports the view's
 * Integer tag and that slice's data ID to the listener.
 */
package com.quanetia.android.module.data.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import java.util.LinkedList;

import org.xclcharts.chart.DountChart;
import org.xclcharts.chart.PieData;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.event.click.ArcPosition;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.view.ChartView;

public class DountChartView extends ChartView {
    private String TAG = DountChartView.class.getSimpleName();

    private DountChart chart = new DountChart();
    LinkedList<PieData> lPieData; //饼图的数据集
    IDountChartTouchListener mIDountChartTouchListener;
    //内环扇形的半径大小,注意不能大于外环
    public static float INNER_DOUNT_RADIO = 0.6f;

    public DountChartView(Context context) {
        super(context);
    }

    public DountChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DountChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public DountChart getChart() {
        return chart;
    }

    public LinkedList<PieData> getlPieData() {
        return lPieData;
    }

    public void setlPieData(LinkedList<PieData> lPieData) {
        this.lPieData = lPieData;
    }

    public IDountChartTouchListener getmIDountChartTouchListener() {
        return mIDountChartTouchListener;
    }

    public void setmIDountChartTouchListener(IDountChartTouchListener mIDountChartTouchListener) {
        this.mIDountChartTouchListener = mIDountChartTouchListener;
    }

    /**
     * Call setlPieData first: chartRender hands the chart whatever list lPieData holds at this
     * moment.
     */
    public void initView() {
        chartRender();
        bindTouch(this, chart);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //设定图所占范围
        chart.setChartRange(w, h);
    }

    private void chartRender() {
        try {
            //设定默认边距
            int[] ltrb = getPieDefaultSpadding();
            // Each side gets the pie default padding plus 5 pixels; with the 0-dip defaults, that
            // is 5 pixels on every side.
            chart.setPadding(ltrb[0] + 5, ltrb[1] + 5,
                    ltrb[2] + 5, ltrb[3] + 5);
            //隐藏激活点击后整个饼图移动的效果
            chart.disablePanMode();
            //隐藏整个饼图的缩放
            chart.disableScale();
            //设置整个饼图的数据集
            chart.setDataSource(lPieData);
            //不使用背景色
            chart.setApplyBackgroundColor(false);
            chart.setBackgroundColor(Color.rgb(255, 255, 255));
            //设置内环的颜色
            chart.getInnerPaint().setColor(Color.rgb(255, 255, 255));
            //保存整个图形内有效标签的坐标,主要方便做点击事件
            chart.saveLabelsPosition(XEnum.LabelSaveType.ALL);
        } catch (Exception e) {
            // A setup failure is only logged, which can leave the chart partly configured instead
            // of crashing the view.
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void render(Canvas canvas) {
        try {
            chart.render(canvas);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes ACTION_DOWN, which Android needs in order to keep delivering the
        // gesture, so the ACTION_UP that fires the click reaches this view; the hit test uses the
        // lift position.
        super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            triggerClick(event.getX(), event.getY());
        }
        return true;
    }

    //触发监听
    private void triggerClick(float x, float y) {
        // Nothing is reported unless item-click listening is on in the chart, and a touch outside
        // every saved arc gives a null record and is ignored.
        if (!chart.getListenItemClickStatus())
            return;

        ArcPosition record = chart.getPositionRecord(x, y);
        if (null == record)
            return;

        if (mIDountChartTouchListener != null) {
            Log.d(TAG, "mIDountChartTouchListener l=" + mIDountChartTouchListener);
            Log.d(TAG, "mIDountChartTouchListener t=" + ((Integer) getTag()).intValue());
            Log.d(TAG, "mIDountChartTouchListener r=" + record.getDataID());
            // The source argument is the view's tag cast to Integer, so each chart needs an
            // Integer tag; several charts can then share one listener and still be told apart.
            mIDountChartTouchListener.onDountChartTouch((Integer) getTag(), record.getDataID());
        }

    }

    /**
     * Returns left, top, right and bottom padding in pixels, converted from dip for the current
     * screen density.
     */
    protected int[] getBarLnDefaultSpadding() {
        int[] ltrb = new int[4];
        ltrb[0] = DensityUtil.dip2px(getContext(), 40); //left
        ltrb[1] = DensityUtil.dip2px(getContext(), 60); //top
        ltrb[2] = DensityUtil.dip2px(getContext(), 20); //right
        ltrb[3] = DensityUtil.dip2px(getContext(), 40); //bottom
        return ltrb;
    }

    /**
     * Same left, top, right, bottom layout as getBarLnDefaultSpadding, with every side at 0 dip.
     */
    protected int[] getPieDefaultSpadding() {
        int[] ltrb = new int[4];
        ltrb[0] = DensityUtil.dip2px(getContext(), 0); //left
        ltrb[1] = DensityUtil.dip2px(getContext(), 0); //top
        ltrb[2] = DensityUtil.dip2px(getContext(), 0); //right
        ltrb[3] = DensityUtil.dip2px(getContext(), 0); //bottom
        return ltrb;
    }

    /**
     * Callback for a slice tap: source is the tapped view's tag, and selectId is the slice's data
     * ID from the chart's saved positions.
     */
    public interface IDountChartTouchListener {
        void onDountChartTouch(int source, int selectId);
    }
}
