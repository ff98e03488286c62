/*
 * Ties the HTTP service to the component lifecycle: onCreate broadcasts the start action, and
 * onTerminate broadcasts the stop action before the base teardown runs; NanoHttpdReceiver turns
 * both into service starts.
 */
package com.quanetia.android.module.nanohttpd;

import android.content.Intent;

import com.quanetia.android.common.base.ZKBioIdComponent;

public class NanoHttpdComponent extends ZKBioIdComponent {
    @Override
    public void onCreate() {
        super.onCreate();
        // 启动通信服务
        getApp().sendBroadcast(new Intent(NanoHttpdReceiver.ACTION_START_SERVICE));
    }

    @Override
    public void onTerminate() {
        // 关闭通信服务
        getApp().sendBroadcast(new Intent(NanoHttpdReceiver.ACTION_STOP_SERVICE));
        super.onTerminate();
    }
}
