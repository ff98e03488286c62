/*
 * Decides whether a numeric role may perform an action, using masks in which each privilege
 * occupies its own hex digit.
 */
package com.quanetia.android.common.config;

public final class PrivilegeConfig {

    // not allowed to be instance
    private PrivilegeConfig() {
    }

    public static final int PRIVILEGE_VIEW = 0x00001;
    public static final int PRIVILEGE_EDIT = 0x00010;
    public static final int PRIVILEGE_DELETE = 0x00100;
    public static final int PRIVILEGE_ENROLL = 0x01000;

    private static final int USER_PERMISSION = PRIVILEGE_VIEW;
    /**
     * PRIVILEGE_VIEW << 4 is 0x10, the same as PRIVILEGE_EDIT, so this mask is 0x1011 and the
     * admin mask is 0x1111.
     */
    private static final int SUPERUSER_PERMISSION = USER_PERMISSION | PRIVILEGE_ENROLL | (PRIVILEGE_VIEW << 4);
    private static final int ADMIN_PERMISSION = SUPERUSER_PERMISSION | PRIVILEGE_DELETE;

    /**
     * Roles other than -1, 1 or 2 are denied. An action may combine bits and passes if any one of
     * them is granted, so role -1 with VIEW|EDIT gives true.
     */
    public static boolean hasPermission(int role, int action) {

        if (role == -1) { // normal user
            return (USER_PERMISSION & action) != 0;
        } else if (role == 1) { // superuser
            return (SUPERUSER_PERMISSION & action) != 0;
        } else if (role == 2) { // admin
            return (ADMIN_PERMISSION & action) != 0;
        } else {
            return false;
        }
    }
}
