/*
 * Stand-in for the app-store updater SDK's com.qihoo.appstore.common.update.UpdateChecker (not
 * served). There is no app store here, so no newer version is ever known: every check answers
 * "no update".
 */
package com.qihoo.appstore.common.update;

import com.qihoo.appstore.common.product.ApkUpdateInfo;
import com.qihoo.appstore.common.utils.DebugUtils;

public class UpdateChecker {

    /**
     * True when the store offers a newer version of the installed package; always false here.
     */
    public boolean check(ApkUpdateInfo installed) {
        if (installed == null) {
            return false;
        }
        DebugUtils.log("UpdateChecker", installed.packageName + " " + installed.versionCode
                + ": no store to ask, no update");
        return false;
    }
}
