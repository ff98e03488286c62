/*
 * Static helpers that find attached USB devices by vendor and product ID or by a list of
 * `UsbDeviceFilter` objects. Each search takes the device map from `UsbManager` (or a list the
 * caller passes in) and tests every device with `UsbDeviceFilter.matches`. Hits are collected into
 * a list in iteration order, and the method returns either that whole list or its first element.
 * The `Context` overloads get `UsbManager` from the system service. The vendor/product `Context`
 * overload hands off to the `UsbManager` overload, so both match the same way.
 */
package com.quanetia.android.device.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UsbDeviceManager {

    /**
     * Only static methods are offered, so the private constructor stops anyone outside the class
     * from making an instance.
     */
    private UsbDeviceManager() {
    }

    /**
     * 查找供应商ID和设备ID匹配的USB设备，找不到返回null，否则返回第一个
     * @param usbManager USB管理
     * @param vendorId 供应商ID
     * @param productId 设备ID
     * @return UsbDevice 返回包含此设备的对象
     */
    public static UsbDevice findUsbDevice(UsbManager usbManager, int vendorId, int productId) {
        // A new filter is built from the two IDs on every call, and `UsbDeviceFilter` decides what
        // counts as a match.
        UsbDeviceFilter usbDeviceFilter = UsbDeviceFilter.create(vendorId, productId);
        // `getDeviceList` returns a `HashMap` keyed by device name, so "first" here means first in
        // `HashMap` iteration order, which `HashMap` does not fix.
        HashMap<String, UsbDevice> list = usbManager.getDeviceList();
        List<UsbDevice> selectList = new ArrayList<UsbDevice>();
        // A null map is treated the same as no devices attached, so the method falls through to
        // returning null.
        if (list != null) {
            for (UsbDevice device : list.values()) {  // 循环查找匹配的设备
                if (usbDeviceFilter.matches(device)) {
                    selectList.add(device);   // 添加到列表当中
                }
            }
        }

        // Every match is collected even though only element 0 is used, so with two matching
        // devices you get whichever one the map iterates first.
        if (!selectList.isEmpty()) {  // 列表不为空，返回第一个
            return selectList.get(0);
        }
        return null;
    }

    /**
     * 查找供应商ID和设备ID匹配的USB设备，找不到返回null，否则返回第一个
     * @param context context对象
     * @param vendorId 供应商ID
     * @param productId 设备ID
     * @return UsbDevice 返回包含此设备的对象
     */
    public static UsbDevice findUsbDevice(Context context, int vendorId, int productId) {
        // Resolving the service here and handing off keeps the matching logic in one place.
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        return findUsbDevice(usbManager, vendorId, productId);
    }

    /**
     * 查找与过滤器列表匹配的USB设备，找不到返回null，否则返回第一个
     * @param context 上下文
     * @param filterList 设备过滤器列表
     * @return UsbDevice 返回包含此设备的对象
     */
    public static UsbDevice findUsbDevice(Context context, List<UsbDeviceFilter> filterList) throws IllegalStateException {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> list = usbManager.getDeviceList();
        List<UsbDevice> selectList = new ArrayList<UsbDevice>();
        // A null or empty filter list returns null before any scan, although the device map was
        // already read above.
        if (filterList == null || filterList.isEmpty()) {
            return null;
        }
        if (list != null) {
            for (UsbDevice device : list.values()) {  // 循环查找匹配的设备
                // Every non-null filter is tried against every device, so a device that matches
                // two filters is added twice. Only the first list entry is returned.
                for (UsbDeviceFilter item : filterList) {
                    if (item != null && item.matches(device)) {
                        selectList.add(device);   // 添加到列表当中
                    }
                }
            }
        }

        if (!selectList.isEmpty()) {  // 列表不为空，返回第一个
            return selectList.get(0);
        }
        return null;
    }

    /**
     * 查找与过滤器列表匹配的所有USB设备，过滤器列表为空时返回null
     * @param context 上下文
     * @param filterList 设备过滤器列表
     * @return List 匹配的设备列表
     */
    public static List<UsbDevice> findUsbDevices(Context context, List<UsbDeviceFilter> filterList) throws IllegalStateException {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> list = usbManager.getDeviceList();
        List<UsbDevice> selectList = new ArrayList<UsbDevice>();
        // A missing filter list gives null here. Otherwise the result is non-null, but it may be
        // empty.
        if (filterList == null || filterList.isEmpty()) {
            return null;
        }
        if (list != null) {
            for (UsbDevice device : list.values()) {  // 循环查找匹配的设备
                // There is no de-duplication: a device that matches k filters appears k times. For
                // example, two filters that both match one camera give a two-element list.
                for (UsbDeviceFilter item : filterList) {
                    if (item != null && item.matches(device)) {
                        selectList.add(device);   // 添加到列表当中
                    }
                }
            }
        }

        return selectList;
    }

    /**
     * 在设备列表中查找与过滤器列表匹配的USB设备，找不到返回null，否则返回第一个
     * @param devList 待查找设备列表
     * @param filterList 设备过滤器列表
     * @return UsbDevice 返回包含此设备的对象
     */
    public static UsbDevice findUsbDevice(List<UsbDevice> devList, List<UsbDeviceFilter> filterList) throws IllegalStateException {
        // The scan runs over the caller's list, so the result is the earliest device in `devList`
        // that any filter matches.
        List<UsbDevice> selectList = new ArrayList<UsbDevice>();
        if (filterList == null || filterList.isEmpty()) {
            return null;
        }
        if (devList != null) {
            for (UsbDevice device : devList) {  // 循环查找匹配的设备
                for (UsbDeviceFilter item : filterList) {
                    if (item != null && item.matches(device)) {
                        selectList.add(device);   // 添加到列表当中
                    }
                }
            }
        }

        if (!selectList.isEmpty()) {  // 列表不为空，返回第一个
            return selectList.get(0);
        }
        return null;
    }

    /**
     * 查找与过滤器匹配的所有USB设备，过滤器为null时返回空列表
     * @param context 上下文
     * @param item 设备过滤器
     * @return List 匹配的设备列表
     */
    public static List<UsbDevice> findUsbDevice(Context context, UsbDeviceFilter item) throws IllegalStateException {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> list = usbManager.getDeviceList();
        List<UsbDevice> selectList = new ArrayList<UsbDevice>();
        // A null filter gives an empty list, not null, unlike the multi-filter methods.
        if (item == null) {
            return selectList;
        }

        if (list != null) {
            for (UsbDevice device : list.values()) {  // 循环查找匹配的设备
                if (item.matches(device)) {
                    selectList.add(device);   // 添加到列表当中
                }
            }
        }

        return selectList;
    }
}
