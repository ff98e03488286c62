/*
 * Maps the role codes 0, 1 and 2 to their display title string and icon drawable, with an unknown
 * fallback for any other code.
 */
package com.quanetia.android.module.accounts.utils;

import com.quanetia.android.module.accounts.R;

public class AccountUtils {

    /**
     * The class offers only static lookups, so it is never instantiated.
     */
    private AccountUtils() {
    }

    // Role types: 0 = user, 1 = superuser, 2 = admin
    public static int getAccountTitleResId(int roleType) {
        switch (roleType) {
            case 0:
                return R.string.account_user;
            case 1:
                return R.string.account_superuser;
            case 2:
                return R.string.account_admin;
            default:
                return R.string.account_unknown;
        }
    }

    /**
     * Uses the same role codes as getAccountTitleResId; for example, 1 gives the superuser icon
     * and -1 gives the unknown icon.
     */
    public static int getAccountImageResId(int roleType) {
        switch (roleType) {
            case 0:
                return R.drawable.account_ic_user;
            case 1:
                return R.drawable.account_ic_superuser;
            case 2:
                return R.drawable.account_ic_admin;
            default:
                return R.drawable.account_ic_unknown;
        }
    }

}
