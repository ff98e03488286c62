package com.quanetia.android.module.settings.activity.server.ctid;

/**
 * Interface for get access token
 */

public interface AuthListener {
    /**
     * Get the access token
     *
     * @param url server address
     */
    String getAccessToken(String url);

    /**
     * Set the app key, needed for certain authentication modes
     * @param appKey
     */
    void setAppKey(String appKey);

    /**
     * Set the app secret, needed for certain authentication modes
     * @param appSecret
     */
    void setAppSecret(String appSecret);
}
