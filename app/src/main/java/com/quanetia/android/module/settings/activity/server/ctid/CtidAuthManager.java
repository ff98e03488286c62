package com.quanetia.android.module.settings.activity.server.ctid;

import com.quanetia.android.module.settings.activity.server.ctid.zkcloud.ZKCloudAuthImpl;

/**
 * CtidAuthManager is a singleton class that provides access to the
 * underlying access token.
 * <p>
 * It implements AuthListener and delegates every call to the
 * underlying implementation.
 */
public class CtidAuthManager implements AuthListener {
    private static volatile CtidAuthManager sInstance;

    private AuthListener authImpl;

    private CtidAuthManager() {
        authImpl = new ZKCloudAuthImpl();
    }

    public static CtidAuthManager getInstance() {
        if (null == sInstance) {
            synchronized (CtidAuthManager.class) {
                if (null == sInstance) {
                    sInstance = new CtidAuthManager();
                }
            }
        }
        return sInstance;
    }

    @Override
    public String getAccessToken(String url) {
        return authImpl.getAccessToken(url);
    }

    @Override
    public void setAppKey(String appKey) {
        authImpl.setAppKey(appKey);
    }

    @Override
    public void setAppSecret(String appSecret) {
        authImpl.setAppSecret(appSecret);
    }
}
