/*
 * Chooses between ID500 and ID510 on one platform. ID510 is returned only when there is at most
 * one camera, the device is not a tablet held outside portrait, and neither navigation-bar check
 * in ProductStrategy finds an on-screen bar.
 */
package com.quanetia.android.module.settings.product;

import android.content.Context;
import android.content.res.Configuration;

import com.quanetia.android.common.model.DeviceType;

public class Mt6735Strategy extends ProductStrategy {

    @Override
    public DeviceType evaluate(Context context) {
        // multiple cameras or a tablet not in portrait
        if (getNumberOfCameras() > 1
                || isTablet(context) && getScreenOrientation(context) != Configuration.ORIENTATION_PORTRAIT) {
            return DeviceType.ID500;
        } else {
            if (hasNavigationBar(context)) {
                return DeviceType.ID500;
            } else if(hasNavigationBar2(context)){
                return DeviceType.ID500;
            } else {
                return DeviceType.ID510;
            }

        }
    }
}
