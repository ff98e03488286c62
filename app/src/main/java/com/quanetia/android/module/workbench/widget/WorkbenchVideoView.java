/*
 * Video view that takes whatever size its parent offers instead of the base class's measurement.
 */
package com.quanetia.android.module.workbench.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.quanetia.android.gui.widget.VideoView;

/**
 * <pre>
 *     desc   : 视频播放控件
 * </pre>
 */
public class WorkbenchVideoView extends VideoView {
    public WorkbenchVideoView(Context context) {
        super(context);
    }

    public WorkbenchVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkbenchVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec's size for EXACTLY and AT_MOST and 0 for UNSPECIFIED, so
        // an at-most 1080 spec gives 1080 and an unbounded spec gives 0.
        int w = getDefaultSize(0, widthMeasureSpec);
        int h = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(w, h);
    }
}
