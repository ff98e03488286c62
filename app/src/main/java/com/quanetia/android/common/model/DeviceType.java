/*
 * Maps the running device's Build.MODEL string to one of a fixed set of hardware constants, each
 * pairing a numeric id with a lowercase model string, and groups those constants into families
 * through static predicates. The lookups turn spaces into underscores and compare
 * case-insensitively against each constant's model string. The predicates that take no argument
 * repeat that lookup on every call, then test membership in a hard-coded set. A model that matches
 * no string resolves to UNKNOWN.
 */
package com.quanetia.android.common.model;

import android.os.Build;

public enum DeviceType {

    ID500(0, "id500"),
    ID500B(1, "rlk6735m_65c_1_l1"),
    ID500C(2, "h711"),
    ID500D(3, "ax6737_65_n"),

    ID510(100, "id510"),
    ID510B(101, "c5000"),
    ID520(102, "id520"),
    ID520B(103, "mt6750sn"),
    ID510C(104, "ax6753_66_sh_n"),

    GIKTECH(200, "giktech"),
    RK3288(201, "rk3288"),
    ID800(202, "id800"),
    ID820(203, "id820"),
    ID1000(204, "id1000"),
    ID2000(205, "id2000"),
    ID700(206, "id700"),
    ID800B(207, "id800b"),
    ID830(208, "id830"),
    ID5001(209, "id5001"),
    ID820B(210, "id820b"),
    QUANETIA(211, "quanetia"),
    ID860(212, "id860"),
    ID860S(212, "id860-s"),
    ID860D(213, "id860-d"),

    /**
     * Fallback result of both lookups; its own model string is also in values(), so a device that
     * reports "unknown" in any case matches it directly.
     */
    UNKNOWN(-1, "unknown");

    /**
     * Spaces become underscores before comparing: a model reported as "AX6737 65 N" turns into
     * "AX6737_65_N", which equalsIgnoreCase matches to "ax6737_65_n", giving ID500D. Constants are
     * scanned in declaration order and the first match wins. A null MODEL skips the replace, and
     * since equalsIgnoreCase(null) is false for every constant, it falls through to UNKNOWN.
     */
    public static DeviceType getDeviceType() {
        String model = Build.MODEL;
        if (model != null) {
            model = model.replaceAll(" ", "_");
        }
        for (final DeviceType type : DeviceType.values()) {
            if (type.getModel().equalsIgnoreCase(model)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * Same normalization and scan on a caller-supplied string, so a null or unmatched argument
     * yields UNKNOWN rather than throwing.
     */
    public static DeviceType getDeviceType(String str) {
        if (str != null) {
            str = str.replaceAll(" ", "_");
        }

        for (final DeviceType type : DeviceType.values()) {
            if (type.getModel().equalsIgnoreCase(str)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * Rescans Build.MODEL on each call; true for the nine constants with ids 0-3 and 100-104.
     */
    public static boolean isId5xx() {
        DeviceType deviceType = getDeviceType();
        return ID500 == deviceType ||
            ID500B == deviceType ||
            ID500C == deviceType ||
            ID500D == deviceType ||
            ID510 == deviceType ||
            ID510B == deviceType ||
            ID520 == deviceType ||
            ID520B == deviceType ||
            ID510C == deviceType;
    }

    public static boolean isId5xx(DeviceType deviceType) {
        return ID500 == deviceType ||
            ID500B == deviceType ||
            ID500C == deviceType ||
            ID500D == deviceType ||
            ID510 == deviceType ||
            ID510B == deviceType ||
            ID520 == deviceType ||
            ID520B == deviceType ||
            ID510C == deviceType;
    }

    /**
     * Delegates wholly to isId5xx(), so it covers exactly the same nine constants.
     */
    public static boolean isMtk() {
        return isId5xx();
    }

    public static boolean isId7xx(DeviceType deviceType) {
        return ID700 == deviceType;
    }

    public static boolean isId8xx() {
        return isId8xx(getDeviceType());
    }

    /**
     * The ID860 variants are not in this set; isId86x tests them.
     */
    public static boolean isId8xx(final DeviceType deviceType) {
        return ID800 == deviceType || ID820 == deviceType ||
                ID800B == deviceType || ID830 == deviceType ||
                ID820B == deviceType;
    }

    public static boolean isId86x(final DeviceType deviceType) {
        return ID860 == deviceType || ID860S == deviceType ||
                ID860D == deviceType;
    }

    public static boolean isGiktech() {
        return isGiktech(getDeviceType());
    }

    /**
     * Covers every constant from id 200 onward, GIKTECH through ID860D, including ID5001 but no
     * constant below id 200 and not UNKNOWN.
     */
    public static boolean isGiktech(DeviceType deviceType) {
        return GIKTECH == deviceType ||
                RK3288 == deviceType || ID800 == deviceType ||
                ID820 == deviceType || ID1000 == deviceType ||
                ID2000 == deviceType || ID700 == deviceType ||
                ID800B == deviceType || ID830 == deviceType ||
                ID5001 == deviceType || ID820B == deviceType ||
                QUANETIA == deviceType || ID860 == deviceType ||
                ID860S == deviceType || ID860D == deviceType;
    }

    public static boolean isId500() {
        DeviceType deviceType = getDeviceType();
        return ID500 == deviceType || ID500B == deviceType || ID500C == deviceType
                || ID500D == deviceType;
    }

    public static boolean isId510() {
        DeviceType deviceType = getDeviceType();
        return ID510 == deviceType || ID510B == deviceType || ID510C == deviceType;
    }

    public static boolean isId520() {
        DeviceType deviceType = getDeviceType();
        return ID520 == deviceType|| ID520B == deviceType;
    }

    public static boolean isId800() {
        DeviceType deviceType = getDeviceType();
        return ID800 == deviceType;
    }

    public static boolean isId800B() {
        DeviceType deviceType = getDeviceType();
        return ID800B == deviceType;
    }

    public static boolean isId820() {
        DeviceType deviceType = getDeviceType();
        return ID820 == deviceType;
    }

    public static boolean isId820B() {
        DeviceType deviceType = getDeviceType();
        return ID820B == deviceType;
    }

    public static boolean isId830() {
        DeviceType deviceType = getDeviceType();
        return ID830 == deviceType;
    }

    public static boolean isId86x() {
        DeviceType deviceType = getDeviceType();
        return ID860 == deviceType ||
                ID860S == deviceType ||
                ID860D == deviceType;
    }

    public static boolean isId1000() {
        DeviceType deviceType = getDeviceType();
        return ID1000 == deviceType;
    }

    /**
     * RK3288 is grouped with ID2000, so an RK3288 device also answers true here.
     */
    public static boolean isId2000() {
        DeviceType deviceType = getDeviceType();
        return RK3288 == deviceType || ID2000 == deviceType;
    }

    public static boolean isId700() {
        DeviceType deviceType = getDeviceType();
        return ID700 == deviceType;
    }

    public static boolean isId5001() {
        DeviceType deviceType = getDeviceType();
        return ID5001 == deviceType;
    }

    public static boolean isUnknown() {
        DeviceType deviceType = getDeviceType();
        return UNKNOWN == deviceType;
    }

    /**
     * id and model are instance fields with public setters, so changing them alters the shared
     * constant for every caller and changes what getDeviceType matches.
     */
    private DeviceType(final int id, final String model) {
        this.id = id;
        this.model = model;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    private int id;

    private String model;
}
