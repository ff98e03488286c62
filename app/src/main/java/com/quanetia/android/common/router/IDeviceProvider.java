/*
 * Device configuration service that RouterManager.getDeviceConfig fetches from
 * "/settings/device_config", adding model evaluation and parameter recovery to IConfig.
 */
package com.quanetia.android.common.router;

import android.content.Context;

import com.quanetia.android.common.config.IConfig;

public interface IDeviceProvider extends IConfig {
    String evaluateDeviceModel(Context context);
    void recoveryDeviceParams(Context context);
}
