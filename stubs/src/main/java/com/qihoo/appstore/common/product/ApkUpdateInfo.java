/*
 * Stand-in for the app-store updater SDK's com.qihoo.appstore.common.product.ApkUpdateInfo (not
 * served): the installed package an update query is about.
 */
package com.qihoo.appstore.common.product;

public class ApkUpdateInfo {
    public String packageName;
    public int versionCode;
    public String versionName;

    public ApkUpdateInfo(String packageName, int versionCode, String versionName) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
    }
}
