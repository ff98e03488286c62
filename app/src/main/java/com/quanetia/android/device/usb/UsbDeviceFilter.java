/*
 * Decides whether an attached USB device fits a set of ids, where -1 in any of the five fields
 * stands for "any". Filters come from the constructors, from create for vendor and product pairs,
 * or from getDeviceFilters, which walks a usb-device XML resource and converts each attribute
 * through readInt. matches(UsbDevice) checks vendor and product first, then tries the class triple
 * against the device itself and then against each interface, returning at the first hit.
 */
package com.quanetia.android.device.usb;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.text.TextUtils;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Matches USB devices by vendor/product id or by class/subclass/protocol, the way Android's
 * usb-device filters do: -1 in a field matches anything, and a class matches the device's own
 * class or that of any of its interfaces.
 */
public class UsbDeviceFilter {
    private static final String TAG = UsbDeviceFilter.class.getSimpleName();

    public final int mVendorId;
    public final int mProductId;
    public final int mClass;
    public final int mSubclass;
    public final int mProtocol;

    /**
     * A class and subclass filter (any vendor, product and protocol).
     */
    public UsbDeviceFilter(int clasz, int subclass) {
        this(-1, -1, clasz, subclass, -1);
    }

    public UsbDeviceFilter(int vendorId, int productId, int clasz, int subclass, int protocol) {
        mVendorId = vendorId;
        mProductId = productId;
        mClass = clasz;
        mSubclass = subclass;
        mProtocol = protocol;
    }

    /**
     * A vendor and product id filter.
     */
    public static UsbDeviceFilter create(int vendorId, int productId) {
        return new UsbDeviceFilter(vendorId, productId, -1, -1, -1);
    }

    /**
     * Reads the usb-device elements of an XML resource (attributes vendor-id, product-id, class,
     * subclass, protocol, decimal or 0x-hex). With type -1 every element is taken, otherwise only
     * those whose "type" attribute equals it.
     */
    public static List<UsbDeviceFilter> getDeviceFilters(Context context, int deviceFilterXmlId, int type) {
        // The list grows as elements are met and the catch only logs, so a parse that fails
        // partway still returns the filters read before the failure.
        List<UsbDeviceFilter> filters = new ArrayList<UsbDeviceFilter>();
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(deviceFilterXmlId);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "usb-device".equals(parser.getName())) {
                    // An element without a "type" attribute reads as -1, so it is taken only when
                    // type is -1; e.g. with type 2 only elements carrying type="2" are kept.
                    int filterType = readInt(parser, "type");
                    if (type == -1 || filterType == type) {
                        filters.add(new UsbDeviceFilter(readInt(parser, "vendor-id"),
                                readInt(parser, "product-id"), readInt(parser, "class"),
                                readInt(parser, "subclass"), readInt(parser, "protocol")));
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            Log.e(TAG, "Read device filters failed: " + e.getMessage());
        } finally {
            // Closing in finally releases the parser on both the normal and the exception path.
            if (parser != null) {
                parser.close();
            }
        }
        return filters;
    }

    /**
     * Missing, empty or unparsable text gives -1, which the matcher treats as a wildcard; "0x1A"
     * parses as hex 26, "26" as decimal 26, and "0xZZ" falls to -1.
     */
    private static int readInt(XmlResourceParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        if (TextUtils.isEmpty(value)) {
            return -1;
        }
        try {
            if (value.startsWith("0x") || value.startsWith("0X")) {
                return Integer.parseInt(value.substring(2), 16);
            }
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * A field of the filter is compared only when it is not -1; e.g. a filter with class 8,
     * subclass 6 and protocol -1 accepts class 8, subclass 6 with any protocol.
     */
    private boolean matches(int clasz, int subclass, int protocol) {
        return (mClass == -1 || clasz == mClass)
                && (mSubclass == -1 || subclass == mSubclass)
                && (mProtocol == -1 || protocol == mProtocol);
    }

    public boolean matches(UsbDevice device) {
        if (device == null) {
            return false;
        }
        if (mVendorId != -1 && device.getVendorId() != mVendorId) {
            return false;
        }
        if (mProductId != -1 && device.getProductId() != mProductId) {
            return false;
        }
        // With class, subclass and protocol all -1, the vendor and product checks above decide
        // alone, so a device without interfaces still matches.
        if (mClass == -1 && mSubclass == -1 && mProtocol == -1) {
            return true;
        }
        if (matches(device.getDeviceClass(), device.getDeviceSubclass(), device.getDeviceProtocol())) {
            return true;
        }
        // The device-level triple failed, so each interface is tried in turn; one matching
        // interface is enough.
        int count = device.getInterfaceCount();
        for (int i = 0; i < count; i++) {
            UsbInterface intf = device.getInterface(i);
            if (matches(intf.getInterfaceClass(), intf.getInterfaceSubclass(), intf.getInterfaceProtocol())) {
                return true;
            }
        }
        return false;
    }
}
