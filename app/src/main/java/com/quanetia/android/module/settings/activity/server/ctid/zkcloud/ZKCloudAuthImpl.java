/*
 * Implements AuthListener against a cloud login endpoint using Retrofit over OkHttp. setAppKey and
 * setAppSecret store credentials in fields that should be set before getAccessToken runs;
 * otherwise null values are sent. getAccessToken builds a fresh client on each call and sends the
 * credentials as appKey and appSecret params of an AuthMessageBody. It runs the request
 * synchronously and returns the token from the reply's results map, or null on any failure. The
 * two private helpers split an ID validity range into its start and end parts.
 */
package com.quanetia.android.module.settings.activity.server.ctid.zkcloud;

import android.text.TextUtils;
import android.util.Log;

import com.quanetia.android.gui.util.FastJsonConverterFactory;
import com.quanetia.android.module.settings.activity.server.ctid.AuthListener;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;

public class ZKCloudAuthImpl implements AuthListener {
    private static final String TAG = ZKCloudAuthImpl.class.getSimpleName();

    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_SECRET = "YOUR_APP_SECRET";

    /**
     * The same 20-second limit applies separately to connecting, reading and writing.
     */
    private static final int TIMEOUT_MILLIS = 20000;

    private String mAppKey;
    private String mAppSecret;

    private Retrofit createRetrofit(final String serverUrl) {
        String url = serverUrl;
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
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

    /**
     * @param timeExpression the time expression, in the form of:
     *                       [yyyy][mm][dd]-[yyyy][mm][dd], or
     *                       [yyyy.mm.dd]-[yyyy.mm.dd]
     * @return [yyyy][mm][dd]
     */
    private String getStartPeriodOfValidity(String timeExpression) {
        if (TextUtils.isEmpty((timeExpression))) {
            return null;
        }
        // For input shaped like yyyy.mm.dd-yyyy.mm.dd, splitting on the hyphen gives two parts,
        // and stripping the dots from the first leaves yyyymmdd; input with no hyphen is returned
        // whole as the start.
        String[] array = timeExpression.split("-");
        if (array == null || array.length < 1) {
            return null;
        }
        return array[0].replaceAll("\\.", "");
    }

    /**
     * @param timeExpression the time expression, in the form of:
     *                       [yyyy][mm][dd]-[yyyy][mm][dd], or
     *                       [yyyy.mm.dd]-[yyyy.mm.dd]
     * @return [yyyy][mm][dd]
     */
    private String getEndPeriodOfValidity(String timeExpression) {
        if (TextUtils.isEmpty((timeExpression))) {
            return null;
        }
        String[] array = timeExpression.split("-");
        // With no hyphen only one part exists, so there is no end and the method returns null.
        if (array == null || array.length < 2) {
            return null;
        }
        return array[1].replaceAll("\\.", "");
    }

    @Override
    public String getAccessToken(String url) {
        Retrofit retrofit = createRetrofit(url);
        IService service = retrofit.create(IService.class);
        AuthMessageBody authRequest = new AuthMessageBody();
        authRequest.addPayloadParam("appKey", mAppKey);
        authRequest.addPayloadParam("appSecret", mAppSecret);
        try {
            // execute runs the call synchronously, so this method has to be called off the Android
            // main thread, where network access throws.
            Response<AuthMessageBody> call = service.auth("login", authRequest).execute();
            if (call == null || call.body() == null) {
                return null;
            }
            AuthMessageBody authResponse = call.body();
            // Compares ignoring case, unlike isSuccess; a null code fails here because
            // equalsIgnoreCase(null) is false.
            if (!AuthMessageBody.SUCCESS.equalsIgnoreCase(authResponse.getCode())) {
                return null;
            }
            // Reads token from the results map; a non-string value throws ClassCastException,
            // which the catch below turns into null.
            String accessToken = (String) authResponse.obtainPayloadResult("token");
            if (TextUtils.isEmpty(accessToken)) {
                return null;
            }
            return accessToken;
        } catch (Exception e) {
            Log.e(TAG, "Get access token failed:" + e.getMessage());
            return null;
        }
    }

    @Override
    public void setAppKey(String appKey) {
        // Stores the new value only when it differs; passing null clears the stored key.
        if (!Objects.equals(mAppKey, appKey)) {
            mAppKey = appKey;
        }
    }

    @Override
    public void setAppSecret(String appSecret) {
        if (!Objects.equals(mAppSecret, appSecret)) {
            mAppSecret = appSecret;
        }
    }
}
