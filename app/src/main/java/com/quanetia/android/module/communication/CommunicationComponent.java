/*
 * Ties the lifetime of CommunicationService to this component: the service is started with a plain
 * intent when the component is created and stopped when it terminates.
 */
package com.quanetia.android.module.communication;

import android.content.Intent;

import com.quanetia.android.gui.component.ZKComponent;

public class CommunicationComponent extends ZKComponent {

    @Override
    public void onCreate() {
        super.onCreate();
        getApp().startService(new Intent(getApp(), CommunicationService.class));
    }

    @Override
    public void onTerminate() {
        getApp().stopService(new Intent(getApp(), CommunicationService.class));
        super.onTerminate();
    }
}
