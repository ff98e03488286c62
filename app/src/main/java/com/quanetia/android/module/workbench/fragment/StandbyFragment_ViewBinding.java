/*
 * Links StandbyFragment's four @BindView fields to views in an inflated layout and later releases
 * them. The constructor looks up each id in source; ButterKnife's required-view helpers throw if a
 * view is missing or has the wrong type, naming the field in the message. unbind nulls the same
 * fields and drops the target, so a second call fails.
 */
package com.quanetia.android.module.workbench.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quanetia.android.gui.widget.SimpleTextClock;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.media.MediaFlipView;

public final class StandbyFragment_ViewBinding implements Unbinder {

    private StandbyFragment target;

    @UiThread
    public StandbyFragment_ViewBinding(StandbyFragment target, View source) {
        this.target = target;

        target.mScreenSaverPanel = Utils.findRequiredView(source, R.id.screensaver_panel,
                "field 'mScreenSaverPanel'");
        target.mScreenSaverView = Utils.findRequiredViewAsType(source, R.id.iv_screensaver,
                "field 'mScreenSaverView'", ImageView.class);
        target.mAdvertisePanel = Utils.findRequiredViewAsType(source, R.id.advertise_panel,
                "field 'mAdvertisePanel'", MediaFlipView.class);
        target.mClockView = Utils.findRequiredViewAsType(source, R.id.clock_view,
                "field 'mClockView'", SimpleTextClock.class);
    }

    @Override
    public void unbind() {
        StandbyFragment target = this.target;
        // Signals a second unbind, since target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mScreenSaverPanel = null;
        target.mScreenSaverView = null;
        target.mAdvertisePanel = null;
        target.mClockView = null;
    }
}
