/*
 * Maps one platform's hardware to a DeviceType using orientation, camera count, real screen size,
 * API level, display count and whether a serial-number file exists. Portrait screens get either
 * ID800 or ID700. Other orientations try, in order, the ID5001 screen match, three cameras,
 * several displays, the serial file, and finally screen size and API level.
 */
package com.quanetia.android.module.settings.product;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.quanetia.android.common.model.DeviceType;
import com.quanetia.android.io.FileUtils;
import com.quanetia.android.util.Size;

public class Rk3288Strategy extends ProductStrategy {

    @Override
    public DeviceType evaluate(Context context) {
        boolean isPortrait = getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            int cameraNumber = getNumberOfCameras();
            // A count of zero cameras also lands here, so any portrait device with fewer than two
            // cameras is ID800 whatever its screen size.
            if (1 >= cameraNumber) {
                // ID800
                return DeviceType.ID800;
            } else {
                Size screenSize = getScreenSize(context);
                boolean is720x1280 = (1280 == screenSize.getHeight()) && (720 == screenSize.getWidth());
                boolean isDualCamera = getNumberOfCameras() > 1;
                // Example: a portrait screen 800 wide by 1280 high with two cameras gives ID700.
                if (is720x1280) {
                    // ID700
                    return DeviceType.ID700;
                } else {
                    boolean is800x1280 = (1280 == screenSize.getHeight()) && (800 == screenSize.getWidth());
                    if (is800x1280) {
                        if (isDualCamera) {
                            // ID700
                            return DeviceType.ID700;
                        } else {
                            // ID800
                            return DeviceType.ID800;
                        }
                    } else {
                        // ID700
                        return DeviceType.ID700;
                    }
                }
            }
        } else {
            int cameraNumber = getNumberOfCameras();
            // With at most one camera on API 23, a screen 1366 wide and 720 or 768 high is ID5001;
            // every other case, including other API levels, falls through to the checks below.
            if (1 >= cameraNumber) {
                Size screenSize = getScreenSize(context);
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                    boolean isMX622 = ((720 == screenSize.getHeight()) || (768 == screenSize.getHeight())) && (1366 == screenSize.getWidth());
                    if (isMX622) {
                        // 5001
                        return DeviceType.ID5001;
                    }
                }
            }
            // A count of exactly three cameras is the only one mapped straight to ID860; other
            // counts go on to the display and serial-file tests.
            if (3 == cameraNumber) {
                return DeviceType.ID860;
            } else {
                if (getDisplayCount(context) > 1) {
                    // ID2000
                    return DeviceType.ID2000;
                } else {
                    boolean serialIDExist = FileUtils.exists("/system/etc/QuaneTia/serial_number");
                    if (serialIDExist) {//ID820支持序列号，ID860不支持序列号
                        return DeviceType.ID820;
                    } else {
                        // Without the serial file, a landscape 1280 by 800 screen on API 25 gives
                        // ID860, and any other size or API level gives ID820; for example, 1920 by
                        // 1080 on API 25 still gives ID820.
                        Size screenSize = getScreenSize(context);
                        boolean is1280x800 = (800 == screenSize.getHeight()) && (1280 == screenSize.getWidth());
                        if (is1280x800) {
                            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                                // 860
                                return DeviceType.ID860;
                            } else {
                                // 820
                                return DeviceType.ID820;
                            }
                        } else {
                            return DeviceType.ID820;
                        }
                    }
                }
            }
        }
    }
}
