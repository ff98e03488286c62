/*
 * Process-wide singleton that forwards every AuthListener call to one implementation built in its
 * private constructor. CtidAuthAction sets the app key and secret on this same instance before it
 * calls auth.
 */
package com.quanetia.android.module.workbench.policy.action.ctid;

import android.content.Context;
import android.text.TextUtils;

import com.quanetia.android.module.workbench.model.QRCodeUserInfo;
import com.quanetia.android.module.workbench.policy.action.ctid.zkcloud.ZKCloudAuthImpl;

public class CtidAuthManager implements AuthListener {
    /**
     * volatile makes the instance written inside the synchronized block visible to threads that
     * read it in the unlocked first check of getInstance.
     */
    private volatile static CtidAuthManager sInstance = null;

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two racing threads from each building one.
     */
    public static CtidAuthManager getInstance(){
        if(sInstance == null){
            synchronized (CtidAuthManager.class) {
                if(sInstance == null){
                    sInstance = new CtidAuthManager();
                }
            }
        }
        return sInstance;
    }
    private AuthListener authImpl;
    private CtidAuthManager (){
        authImpl = new ZKCloudAuthImpl();
    }

    @Override
    public boolean auth(Context context, String url, String ctNumber, String name, String imageBase64) {
        return authImpl.auth(context, url, ctNumber, name, imageBase64);
    }

    @Override
    public boolean auth2(Context context, String url, String ctNumber, String name, String validity, String imageBase64) {
        // A null or empty validity falls back to auth(), which takes no validity argument.
        if(TextUtils.isEmpty(validity)){
            return auth(context,url,ctNumber,name,imageBase64);
        }
        return authImpl.auth2(context, url, ctNumber, name, validity, imageBase64);
    }

    @Override
    public QRCodeUserInfo getUserInfo(Context context, String url, String ctNumber) {
        return authImpl.getUserInfo(context, url, ctNumber);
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
