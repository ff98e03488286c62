package com.quanetia.android.gui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform VideoView under the package the workbench's video view extends.
 */
public class VideoView extends android.widget.VideoView {

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
