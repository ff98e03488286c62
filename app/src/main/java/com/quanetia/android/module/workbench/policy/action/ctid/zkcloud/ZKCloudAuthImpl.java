/*
 * Authenticates an ID card holder against a remote HTTP service using two blocking request steps.
 * Each public auth call first checks that an app key and secret were set through the setters, then
 * exchanges them for an access token in a "login" request. It then sends the holder's name, card
 * number and QR code, plus validity start and end dates for the four-item variant, in a second
 * request. Inputs go into the AuthMessageBody payload under "params", and outputs are read from
 * its "results". Every request builds its own Retrofit client and resets TimeoutManager, and each
 * call blocks the calling thread until the server answers or a timeout expires.
 */
package com.quanetia.android.module.workbench.policy.action.ctid.zkcloud;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quanetia.android.gui.util.FastJsonConverterFactory;
import com.quanetia.android.module.workbench.model.QRCodeUserInfo;
import com.quanetia.android.module.workbench.policy.action.ctid.AuthListener;
import com.quanetia.android.module.workbench.util.TimeoutManager;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;

public class ZKCloudAuthImpl implements AuthListener {

    private static final String TAG = ZKCloudAuthImpl.class.getSimpleName();

    /**
     * Applied separately to the connect, read and write timeouts, and also passed to
     * TimeoutManager on every client creation.
     */
    private static final int TIMEOUT_MILLIS = 20000;

    /**
     * Credentials sent in the login request. They stay null until setAppKey and setAppSecret are
     * called, and both auth entry points return false while either one is empty.
     */
    private String mAppKey;
    private String mAppSecret;
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_SECRET = "YOUR_APP_SECRET";

    /**
     * Creates a retrofit object.
     */
    private Retrofit createRetrofit(String authUrl) {
        String baseUrl = authUrl;
        if (!baseUrl.startsWith("http")) {
            baseUrl = "http://" + baseUrl;
        }
        // Retrofit rejects a base URL that does not end in "/", so the slash is appended when it
        // is missing.
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }

        // create okHttpClient
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .build();

        // create retrofit object
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(FastJsonConverterFactory.create())
                .build();
        // Runs once per request, so a token request followed by a verification request resets
        // TimeoutManager twice in one auth flow.
        TimeoutManager.getInstance().reset(TIMEOUT_MILLIS);
        return retrofit;
    }

    /**
     * Get start period of validity, get from the idnumber validity splitting
     */
    private String getStartPeriodOfValidity(String eduValid) {
        if (TextUtils.isEmpty(eduValid)) {
            return null;
        }
        // For "2015.06.01-2035.06.01", part[0] is "2015.06.01" and the dots are stripped to give
        // "20150601". A string without "-" yields itself unsplit as part[0].
        String[] part = eduValid.split("-");
        if (part == null || part.length < 1) {
            return null;
        }

        String startPeriod = part[0].replaceAll("\\.", "");
        return startPeriod;
    }

    /**
     * Get end period of validity, get from the idnumber validity splitting
     */
    private String getEndPeriodOfValidity(String eduValid) {
        if (TextUtils.isEmpty(eduValid)) {
            return null;
        }
        String[] part = eduValid.split("-");
        // A validity with no "-" has only one part, so the end period is null. For
        // "2015.06.01-2035.06.01" the result is "20350601".
        if (part == null || part.length < 2) {
            return null;
        }

        String endPeriod = part[1].replaceAll("\\.", "");
        return endPeriod;
    }

    /**
     * Gets access token from authentication server.
     */
    private String getAccessToken(String authUrl) {
        Retrofit retrofit = createRetrofit(authUrl);
        IService iService = retrofit.create(IService.class);

        AuthMessageBody reqBody = new AuthMessageBody();
        reqBody.addPayloadParam("appKey", mAppKey);
        reqBody.addPayloadParam("appSecret", mAppSecret);
        try {
            // Blocks until the response arrives. A missing body, a code that differs from SUCCESS
            // (compared ignoring case), or any exception thrown while parsing ends in null rather
            // than a thrown error.
            Response<AuthMessageBody> response = iService.auth("login", reqBody).execute();
            if (response == null || response.body() == null) {
                return null;
            }

            AuthMessageBody messageBody = response.body();
            if (!AuthMessageBody.SUCCESS.equalsIgnoreCase(messageBody.getCode())) {
                return null;
            }

            // obtainPayloadResult(String) treats "results" as a map. If the server sends a list
            // there, the cast throws ClassCastException, which the catch below turns into a null
            // token.
            String accessToken = (String) messageBody.obtainPayloadResult("token");
            return TextUtils.isEmpty(accessToken) ? null : accessToken;
        } catch (Exception e) {
            Log.e(TAG, "Get access token failed:" + e.getMessage());
        }

        return null;
    }

    /**
     * Gets authentication business number.
     */
    private String getBusinessNumber(String authUrl, String accessToken, String authMode) {
        Retrofit retrofit = createRetrofit(authUrl);
        IService iService = retrofit.create(IService.class);

        AuthMessageBody reqBody = new AuthMessageBody();
        reqBody.addPayloadParam("authMode", authMode);
        try {
            // Sends the auth mode under "params" and the token as a separate argument, then reads
            // "businessNumber" from the results map. It follows the same null-on-failure rules as
            // getAccessToken.
            Response<AuthMessageBody> response = iService.credit("getRandom", accessToken, reqBody).execute();
            if (response == null || response.body() == null) {
                return null;
            }

            AuthMessageBody messageBody = response.body();
            if (!AuthMessageBody.SUCCESS.equalsIgnoreCase(messageBody.getCode())) {
                return null;
            }

            String traceId = (String) messageBody.obtainPayloadResult("businessNumber");
            return TextUtils.isEmpty(traceId) ? null : traceId;
        } catch (Exception e) {
            Log.e(TAG, "Get business number failed:" + e.getMessage());
        }

        return null;
    }

    /**
     * Upload data to zkcloud to authenticate (auth2).
     * This interface provides 2 verification items for users to upload ID card QR code and photos, so as to verify the authenticity of holder
     */
    private boolean auth2(String authUrl, String accessToken, String traceId, String idNumber, String name, String qrCode) {
        Retrofit retrofit = createRetrofit(authUrl);
        IService iService = retrofit.create(IService.class);

        AuthMessageBody reqBody = new AuthMessageBody();
        reqBody.addPayloadParam("name", name);
        reqBody.addPayloadParam("cardNum", idNumber);
        // The QR code string is sent under "picData" together with the name and card number. Any
        // of these may be null and is still put into the map.
        reqBody.addPayloadParam("picData", qrCode);
        try {
            Response<AuthMessageBody> response = iService.credit("pic2Info", accessToken, reqBody).execute();
            if (response == null || response.body() == null) {
                return false;
            }

            AuthMessageBody messageBody = response.body();
            // Success here is judged only by the literal code "000000XX", compared ignoring case,
            // and not by AuthMessageBody.SUCCESS. Every other code is logged and gives false.
            if ("000000XX".equalsIgnoreCase(messageBody.getCode())) {
                Log.i(TAG, "Auth2 succeeded");
                return true;
            }

            Log.e(TAG, "Auth2 failed:" + messageBody.getCode());
        } catch (Exception e) {
            Log.e(TAG, "Auth2 failed:" + e.getMessage());
        }

        return false;
    }

    /**
     * Upload data to zkcloud to authenticate (auth4).
     * This interface provides 4 verification items for users to upload ID card QR code, photos, ID number and validity, so as to verify the authenticity of holder
     */
    private boolean auth4(String authUrl, String accessToken, String traceId, String idNumber, String name, String startPeriod,
                          String endPeriod, String qrCode) {
        Retrofit retrofit = createRetrofit(authUrl);
        IService iService = retrofit.create(IService.class);

        AuthMessageBody reqBody = new AuthMessageBody();
        reqBody.addPayloadParam("name", name);
        reqBody.addPayloadParam("cardNum", idNumber);
        reqBody.addPayloadParam("startTime", startPeriod);
        reqBody.addPayloadParam("endTime", endPeriod);
        // Start and end periods may be null when the validity was empty or had no "-". They are
        // added to the params unchecked.
        reqBody.addPayloadParam("picData", qrCode);
        try {
            Response<AuthMessageBody> response = iService.credit("pic4Info", accessToken, reqBody).execute();
            if (response == null || response.body() == null) {
                return false;
            }

            AuthMessageBody messageBody = response.body();
            // Uses the same literal success code as auth2. Any other code, a missing body or an
            // exception yields false.
            if ("000000XX".equalsIgnoreCase(messageBody.getCode())) {
                Log.i(TAG, "Auth4 succeeded");
                return true;
            }

            Log.e(TAG, "Auth4 failed:" + messageBody.getCode());
        } catch (Exception e) {
            Log.e(TAG, "Auth4 failed:" + e.getMessage());
        }

        return false;
    }

    @Override
    public boolean auth(Context context, String authUrl, String idNumber, String name, String qrCode) {
        // Checked before any network call, so a missing credential never triggers a request.
        if (TextUtils.isEmpty(mAppKey) || TextUtils.isEmpty(mAppSecret)) {
            Log.e(TAG, "No app key or secret specified!");
            return false;
        }

        String accessToken = getAccessToken(authUrl);
        if (TextUtils.isEmpty(accessToken)) {
            Log.e(TAG, "No access token specified!");
            return false;
        }

        // Passes null as the trace id, so no business number is fetched or sent in this flow.
        return auth2(authUrl, accessToken, null, idNumber, name, qrCode);
    }

    @Override
    public boolean auth2(Context context, String authUrl, String idNumber, String name, String validity, String qrCode) {
        // The public auth2 runs the four-item check through the private auth4. The validity string
        // is parsed before the credential check, and either period may be null when it reaches the
        // request.
        String startPeriod = getStartPeriodOfValidity(validity);
        String endPeriod = getEndPeriodOfValidity(validity);

        if (TextUtils.isEmpty(mAppKey) || TextUtils.isEmpty(mAppSecret)) {
            Log.e(TAG, "No app key or secret specified!");
            return false;
        }

        String accessToken = getAccessToken(authUrl);
        if (TextUtils.isEmpty(accessToken)) {
            Log.e(TAG, "No access token specified!");
            return false;
        }
        // Like auth, this returns false without a verification request when the token step fails.
        return auth4(authUrl, accessToken, null, idNumber, name, startPeriod, endPeriod, qrCode);
    }

    @Override
    public void setAppKey(String appKey) {
        // Assigns only when the value differs. Setting an equal value, including null over null,
        // leaves the field as it was.
        if (!Objects.equals(this.mAppKey, appKey)) {
            this.mAppKey = appKey;
        }
    }

    @Override
    public void setAppSecret(String appSecret) {
        if (!Objects.equals(this.mAppSecret, appSecret)) {
            this.mAppSecret = appSecret;
        }
    }

    @Override
    public QRCodeUserInfo getUserInfo(Context context, String mServer, String qrCodeStr) {
        // Returns null for every input and makes no request.
        return null;
    }
}
