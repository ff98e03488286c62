/*
 * Maps a department code to an authority name through a fixed static table; unlisted codes give
 * null.
 */
package com.quanetia.android.device.idreader;

import android.util.ArrayMap;

public final class AuthorityUtils {
    private static ArrayMap<String, String> sAuthorityMap = new ArrayMap<>();

    static {
        sAuthorityMap.put("1500", "公安部");
    }

    public static String getAuthority(String deptCode) {
        return sAuthorityMap.get(deptCode);
    }
}
