/*
 * Fetches an access token from an authorization server. The address is turned into a Retrofit base
 * URL, the token endpoint is posted with the client id and secret, and the token is returned only
 * when the reply carries return code 0. Each failure inside the request yields null.
 */
package com.quanetia.android.module.settings.activity.server.ctid.dabby;

import android.util.Log;

import com.quanetia.android.gui.util.FastJsonConverterFactory;
import com.quanetia.android.module.settings.activity.server.ctid.AuthListener;
import com.quanetia.android.module.settings.activity.server.ctid.dabby.bean.AccessToken;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;

public class DabbyAuthImpl implements AuthListener {
    private static final String TAG = DabbyAuthImpl.class.getSimpleName();

    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    private static final int TIMEOUT_MILLIS = 20000;

    private Retrofit createRetrofit(final String serverUrl) {
        String url = serverUrl;
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        // Retrofit rejects a base URL whose path does not end with a slash.
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        // okhttp3 client
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .build();
        // retrofit service
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(FastJsonConverterFactory.create())
                .build();
    }

    @Override
    public String getAccessToken(String url) {
        // A new client and Retrofit are built on every call. This runs outside the try, so an
        // unusable address throws to the caller instead of returning null.
        Retrofit retrofit = createRetrofit(url);
        IService service = retrofit.create(IService.class);
        try {
            // execute is synchronous and blocks the calling thread for up to the 20-second
            // timeouts.
            Response<AccessToken> call = service.getAccessToken(CLIENT_ID, CLIENT_SECRET).execute();
            if (call == null || call.body() == null) {
                return null;
            }
            AccessToken accessToken = call.body();
            if (accessToken.getRetCode() != 0) {
                return null;
            }
            return accessToken.getAccessToken();
        } catch (Exception e) {
            Log.e(TAG, "Get access token failed:" + e.getMessage());
            return null;
        }
    }

    @Override
    public void setAppKey(String appKey) {
        // Empty implementation
    }

    @Override
    public void setAppSecret(String appSecret) {
        // Empty implementation
    }
}
