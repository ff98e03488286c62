package com.quanetia.android.common.config;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Interface for {@code Config} implementations to be running as a service.
 */

public interface IConfig extends IProvider{

    /**
     * Initialize the config manager
     *
     * @param context The config context
     */
    void load(Context context);

    /**
     * Restore(copy) config
     *
     * @param context The config context
     */
    void restore(Context context);

    /**
     * Config destroy
     */
    void destroy();
}
