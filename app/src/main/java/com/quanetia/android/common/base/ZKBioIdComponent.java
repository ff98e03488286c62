/*
 * Component whose lifecycle manages CoreService: onCreate starts it only when the auto-boot
 * setting is enabled, and onTerminate always stops it before the base class terminates.
 */
package com.quanetia.android.common.base;

import android.content.Context;
import android.content.Intent;

import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.common.service.CoreService;
import com.quanetia.android.gui.component.ZKComponent;

public class ZKBioIdComponent extends ZKComponent {
    public ZKBioIdComponent() {
        super();
    }

    private void startCoreService() {
        Context context = getApp();
        boolean autoBooted = DeviceConfig.getDefault().isAutoBootApplicationEnabled(context);
        if (autoBooted) {
            // Without auto boot the service is not started here.
            context.startService(new Intent(context, CoreService.class));
        }
    }

    private void stopCoreService() {
        Context context = getApp();
        // Stopped regardless of the auto-boot setting.
        context.stopService(new Intent(context, CoreService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startCoreService();
    }

    @Override
    public void onTerminate() {
        stopCoreService();
        super.onTerminate();
    }
}
