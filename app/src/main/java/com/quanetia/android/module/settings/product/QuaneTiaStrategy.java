/*
 * Maps screen orientation, exact real screen size and camera count to a DeviceType, and falls back
 * to ID830 for any size it does not recognise.
 */
package com.quanetia.android.module.settings.product;

import android.content.Context;
import android.content.res.Configuration;

import com.quanetia.android.common.model.DeviceType;
import com.quanetia.android.util.Size;

public class QuaneTiaStrategy extends ProductStrategy {

    @Override
    public DeviceType evaluate(Context context) {
        Size screenSize = getScreenSize(context);
        // Only landscape screens are tested for 1920 by 1080 and 1280 by 800. A landscape screen
        // of another size goes on to the width 800 and width 720 checks below, so, for example,
        // 1366 by 768 ends at ID830.
        if (Configuration.ORIENTATION_LANDSCAPE == getScreenOrientation(context)) {
            boolean is1920x1080 = (1920 == screenSize.getWidth()) && (1080 == screenSize.getHeight());
            if (is1920x1080) {
                // ID830
                return DeviceType.ID830;
            }
            boolean is1280x800 = (1280 == screenSize.getWidth()) && (800 == screenSize.getHeight());
            if (is1280x800) {
                // ID820
                return DeviceType.ID820;
            }
        }

        boolean is800x1280 = (1280 == screenSize.getHeight()) && (800 == screenSize.getWidth());
        if (is800x1280) {
            boolean isDualCamera = getNumberOfCameras() > 1;
            if (isDualCamera) {
                // ID700
                return DeviceType.ID700;
            } else {
                // ID800
                return DeviceType.ID800;
            }
        } else {
            boolean is720x1280 = (1280 == screenSize.getHeight()) && (720 == screenSize.getWidth());
            if (is720x1280) {
                // ID700
                return DeviceType.ID700;
            } else {
                // ID830
                return DeviceType.ID830;
            }
        }
    }
}
