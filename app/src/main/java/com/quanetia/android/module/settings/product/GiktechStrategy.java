/*
 * Works out the DeviceType for one hardware family from screen orientation, camera count, attached
 * USB cameras, display density and display count. evaluate sends portrait screens to
 * evaluateId700OrId800 and every other orientation to evaluateId820OrId1000OrId2000. Each of these
 * runs its checks in a fixed order and returns on the first match, so earlier tests take
 * precedence over later ones.
 */
package com.quanetia.android.module.settings.product;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.usb.UsbDevice;

import com.quanetia.android.common.model.DeviceType;
import com.quanetia.android.device.usb.UsbDeviceFilter;
import com.quanetia.android.device.usb.UsbDeviceManager;
import com.quanetia.android.module.settings.R;

import java.util.List;

public class GiktechStrategy extends ProductStrategy {

    @Override
    public DeviceType evaluate(Context context) {
        boolean isPortrait = getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT;
        return isPortrait ? evaluateId700OrId800(context) : evaluateId820OrId1000OrId2000(context);
    }

    private boolean is20MUsbSensor(Context context) {
        return UsbDeviceManager.findUsbDevice(context, 6997, 289) != null;
    }

    private DeviceType evaluateId700OrId800(Context context) {
        boolean isUSBDualCamera = getNumberOfCameras() > 1;
        if (isUSBDualCamera) {
            // ID700
            return DeviceType.ID700;
        }
        // Filter groups 1, 3 and 4 from R.xml.camera are tried in that order, against the UVC
        // cameras only; here group 1 gives ID800B, while groups 3 and 4 give ID700.
        List<UsbDevice> usbDevices = getUvcCameraDevicesIfExisted(context);
        if (null != UsbDeviceManager.findUsbDevice(usbDevices,
                UsbDeviceFilter.getDeviceFilters(context, R.xml.camera, 1))) {
            //ID800
            return DeviceType.ID800B;
        }
        if (null != UsbDeviceManager.findUsbDevice(usbDevices,
                UsbDeviceFilter.getDeviceFilters(context, R.xml.camera, 3))) {
            // ID700
            return DeviceType.ID700;
        }
        if (null != UsbDeviceManager.findUsbDevice(usbDevices,
                UsbDeviceFilter.getDeviceFilters(context, R.xml.camera, 4))) {
            // ID700
            return DeviceType.ID700;
        }
        // When no camera matches, density alone decides: 240 dpi gives ID700, and any other value,
        // including 0 when the metrics are missing, gives ID800B.
        int displayDensityDpi = getDisplayDensityDpi(context);
        if (displayDensityDpi == 240) {
            // ID700
            return DeviceType.ID700;
        }
        return DeviceType.ID800B;
    }

    /**
     * Example: one camera, no group 1 or group 2 device, no matching sensor, 160 dpi and one
     * display fall through to ID820B; the same device with a second display gives ID2000, and at
     * 213 dpi it gives ID1000.
     */
    private DeviceType evaluateId820OrId1000OrId2000(Context context) {
        boolean isUSBDualCamera = getNumberOfCameras() > 1;
        if (isUSBDualCamera) {
            // ID2000
            return DeviceType.ID2000;
        }
        List<UsbDevice> usbDevices = getUvcCameraDevicesIfExisted(context);
        if (null != UsbDeviceManager.findUsbDevice(usbDevices,
                UsbDeviceFilter.getDeviceFilters(context, R.xml.camera, 1))) {
            //ID820B
            return DeviceType.ID820B;
        }

        if (is20MUsbSensor(context)) {
            //ID820B
            return DeviceType.ID820B;
        }

        int displayDensityDpi = getDisplayDensityDpi(context);
        int displayCount = getDisplayCount(context);
        // The group 2 branch and the other branch differ only for a single display at a density
        // other than 213, where they give ID1000 and ID820B respectively.
        if (null != UsbDeviceManager.findUsbDevice(usbDevices,
                UsbDeviceFilter.getDeviceFilters(context, R.xml.camera, 2))) {
            if (displayDensityDpi == 213) {
                // ID1000
                return DeviceType.ID1000;
            } else {
                if (displayCount > 1) {
                    // ID2000
                    return DeviceType.ID2000;
                } else {
                    // ID1000
                    return DeviceType.ID1000;
                }
            }
        } else {
            if (displayDensityDpi == 213) {
                // ID1000
                return DeviceType.ID1000;
            } else {
                if (displayCount > 1) {
                    // ID2000
                    return DeviceType.ID2000;
                } else {
                    // ID820B
                    return DeviceType.ID820B;
                }
            }
        }
    }
}
