/*
 * Base class for rules that map the running hardware to a DeviceType, with shared probes that
 * subclasses combine inside evaluate. The probes read the resource configuration, display metrics,
 * the window and display services, the camera count, attached USB devices and navigation-key
 * settings. The class has no instance state, so each call reads the current values.
 */
package com.quanetia.android.module.settings.product;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.display.DisplayManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.quanetia.android.common.model.DeviceType;
import com.quanetia.android.device.usb.UsbDeviceFilter;
import com.quanetia.android.device.usb.UsbDeviceManager;
import com.quanetia.android.util.Size;

import java.lang.reflect.Method;
import java.util.List;

public abstract class ProductStrategy {

    /**
     * The miscellaneous class with subclass 2 is the device-level pair reported by composite USB
     * devices that use interface association, as many UVC cameras do.
     */
    private static final int UVC_CAMERA_DEVICE_CLASS = UsbConstants.USB_CLASS_MISC;
    private static final int UVC_CAMERA_DEVICE_SUB_CLASS = 2;

    protected static final int PLATFORM_MT6735 = 0;
    protected static final int PLATFORM_RK3288 = 1;

    public abstract DeviceType evaluate(Context context);

    /**
     * Screen-layout size classes are ordered, so large and xlarge both count as a tablet, while
     * small and normal do not.
     */
    public boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    /**
     * When the configuration gives no orientation, the display's pixel sizes decide, and a square
     * display counts as portrait; for example, 1280 wide by 800 high gives landscape.
     */
    public int getScreenOrientation(Context context) {
        int ori = context.getResources().getConfiguration().orientation;
        if (Configuration.ORIENTATION_UNDEFINED == ori) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            if (metrics.widthPixels > metrics.heightPixels) {
                return Configuration.ORIENTATION_LANDSCAPE;
            } else {
                return Configuration.ORIENTATION_PORTRAIT;
            }
        } else {
            return ori;
        }
    }

    public int getDisplayDensityDpi(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (null == displayMetrics) {
            return 0;
        }
        return displayMetrics.densityDpi;
    }

    /**
     * From API 17 on, getRealSize includes system areas such as the navigation bar, so the result
     * is the full panel, for example 1280 by 800, which is what the subclasses' exact size checks
     * compare against; older releases use getSize, which leaves those areas out.
     */
    public Size getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point realSize = new Point();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getSize(realSize);
        } else {
            display.getRealSize(realSize);
        }
        int width = realSize.x;
        int height = realSize.y;
        return new Size(width, height);
    }

    /**
     * Maps the device type to one of the two platform constants: 5xx types give PLATFORM_MT6735
     * and all others give PLATFORM_RK3288.
     */
    public int getPlatform() {
        return DeviceType.isId5xx() ? PLATFORM_MT6735 : PLATFORM_RK3288;
    }

    public List<UsbDevice> getUvcCameraDevicesIfExisted(Context context) {
        return UsbDeviceManager.findUsbDevice(context,
                new UsbDeviceFilter(UVC_CAMERA_DEVICE_CLASS, UVC_CAMERA_DEVICE_SUB_CLASS));
    }

    /**
     * Returns 0 when the service gives no array, so a caller's test for more than one display is
     * then false.
     */
    public int getDisplayCount(Context context) {
        DisplayManager disMgr = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = disMgr.getDisplays();
        int count = 0;
        if (null != displays) {
            count = displays.length;
        }
        return count;
    }

    /**
     * 检查是否存在虚拟按键
     */
    public boolean hasNavigationBar(Context activity) {
        boolean hasNavigationBar = false;
        Resources rs = activity.getResources();
        // Starts from the framework's own config_showNavigationBar resource; if that resource is
        // missing, the value stays false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        // The qemu.hw.mainkeys system property is read through reflection, because
        // SystemProperties is a hidden class, and it overrides the resource: 1 means hardware keys
        // and so no bar, 0 forces a bar, and any other value or a failed reflective call keeps the
        // resource value.
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;
    }

    /**
     * A second heuristic: reports a bar only when the device has neither a permanent menu key nor
     * a back key.
     */
    public boolean hasNavigationBar2(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return (!hasMenuKey && !hasBackKey);
    }
}
