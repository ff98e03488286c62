/*
 * Verifies a person against a remote identity service and turns scanned QR code content into user
 * details, using blocking Retrofit calls. Every public operation first fetches an access token
 * with the fixed client ID and secret. It then passes that token to either the identity check or
 * the QR code lookup, so each operation costs two requests. Each request builds its own OkHttp
 * client and Retrofit instance and resets the shared TimeoutManager. Network errors, unreadable
 * replies and nonzero service codes come back as false or null rather than as exceptions.
 */
package com.quanetia.android.module.workbench.policy.action.ctid.dabby;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quanetia.android.gui.util.FastJsonConverterFactory;
import com.quanetia.android.module.workbench.model.QRCodeUserInfo;
import com.quanetia.android.module.workbench.policy.action.ctid.AuthListener;
import com.quanetia.android.module.workbench.policy.action.ctid.dabby.bean.AccessToken;
import com.quanetia.android.module.workbench.policy.action.ctid.dabby.bean.AuthData;
import com.quanetia.android.module.workbench.policy.action.ctid.dabby.bean.AuthRequest;
import com.quanetia.android.module.workbench.policy.action.ctid.dabby.bean.AuthResponse;
import com.quanetia.android.module.workbench.policy.action.ctid.dabby.bean.GetUserInfoRequest;
import com.quanetia.android.module.workbench.policy.action.ctid.dabby.bean.GetUserInfoResponse;
import com.quanetia.android.module.workbench.policy.action.ctid.dabby.bean.IdInfo;
import com.quanetia.android.module.workbench.policy.action.ctid.dabby.bean.TpAuthorInfo;
import com.quanetia.android.module.workbench.util.TimeoutManager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;

public class DabbyAuthImpl implements AuthListener {

    private final static String TAG = DabbyAuthImpl.class.getSimpleName();

    private final static String CLIENT_ID = "YOUR_CLIENT_ID";
    private final static String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    /**
     * Applied separately to connect, read and write, so one slow request can take longer than 20
     * seconds in total; the same value is also handed to TimeoutManager.
     */
    private final static int TIMEOUT_MILLIS = 20 * 1000;

    /**
     * Retrofit rejects a base URL that does not end in a slash, so one is appended when missing. A
     * bare host name also gets an http scheme prefix, while a URL already starting with https only
     * gains the slash.
     */
    private Retrofit createRetrofit(String baseUrl) {
        if (!baseUrl.startsWith("http")) {
            baseUrl = "http://" + baseUrl;
        }
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl).client(okHttpClient)
                .addConverterFactory(FastJsonConverterFactory.create())
                .build();

        // Runs on every client build, so each of the two requests in an operation passes 20000 ms
        // to the shared singleton.
        TimeoutManager.getInstance().reset(TIMEOUT_MILLIS);
        return retrofit;
    }

    /**
     * Returns the token only when the reply has a parsed body and retCode is 0. A null body, which
     * Retrofit gives for non-2xx replies, a nonzero code or any exception all yield null.
     */
    private String getAccessToken(String appKey) {
        Retrofit retrofit = createRetrofit("https://api.auth.dabby.cn");
        IService service = retrofit.create(IService.class);

        try {
            // execute() blocks the calling thread until a reply arrives or a timeout fires.
            Response<AccessToken> response = service.getAccessToken(CLIENT_ID, CLIENT_SECRET).execute();
            if (response != null && response.body() != null) {
                AccessToken accessToken = response.body();
                if (accessToken.getRetCode() != 0) {
                    return null;
                }
                return accessToken.getAccessToken();
            }
            return null;
        } catch (Exception e) {
            Log.e(TAG, "Get access token failed:" + e.getMessage());
            return null;
        }
    }

    /**
     * Sends the token, name, ID number and portrait as one nested AuthRequest. Returns true only
     * when the reply's retCode is 0; a missing body or any exception gives false.
     */
    private boolean simpAuth(String appKey, String accessToken, String idNumber, String fullName, String portrait) {
        Retrofit retrofit = createRetrofit("https://api.auth.dabby.cn");
        IService service = retrofit.create(IService.class);

        try {
            AuthRequest authRequest = new AuthRequest();
            authRequest.setAccessToken(accessToken);

            IdInfo idInfo = new IdInfo();
            idInfo.setFullName(fullName);
            idInfo.setIdNum(idNumber);

            AuthData authData = new AuthData();
            authData.setIdInfo(idInfo);
            authData.setMode(0x42);
            authData.setPortrait(portrait);
            authRequest.setAuthData(authData);

            Response<AuthResponse> response = service.auth(authRequest).execute();
            if (response != null && response.body() !=null) {
                AuthResponse authResponse = response.body();
                return authResponse.getRetCode() == 0;
            }
            return false;
        } catch (Exception e) {
            Log.e(TAG, "Auth2 failed:" + e.getMessage());
            return false;
        }
    }

    /**
     * Has three outcomes: null on any failure, a QRCodeUserInfo holding only a message when the
     * service rejects the content with a message, or a filled QRCodeUserInfo on success. Callers
     * can tell a rejection from a success because a rejection has no identity number set.
     */
    private QRCodeUserInfo getUserInfo(String appKey, String accessToken, String qrCodeContent) {
        // Uses a different host from the token and check calls.
        Retrofit retrofit = createRetrofit("https://auth.dabby.cn");
        IService service = retrofit.create(IService.class);

        try {
            TpAuthorInfo tpAuthorInfo = new TpAuthorInfo();
            tpAuthorInfo.setAccessToken(accessToken);
            tpAuthorInfo.setQrcodeContent(qrCodeContent);

            GetUserInfoRequest request = new GetUserInfoRequest();
            request.setTpAuthorInfo(tpAuthorInfo);

            Response<GetUserInfoResponse> response = service.getUserInfo(request).execute();
            if (response != null && response.body() != null) {
                GetUserInfoResponse userInfoResponse = response.body();
                // A rejection with an empty message collapses to null, which looks the same to
                // callers as a network failure.
                if (userInfoResponse.getRetCode() != 0) {
                    if (TextUtils.isEmpty(userInfoResponse.getRetMessage())) {
                        return null;
                    }
                    QRCodeUserInfo userInfo = new QRCodeUserInfo();
                    userInfo.setMessage(userInfoResponse.getRetMessage());
                    return userInfo;
                }
                // A success code still counts as failure when idInfo is absent or has an empty ID
                // number. Name, phone and portrait below are copied without checks and may be
                // null.
                if (userInfoResponse.getIdInfo() == null) {
                    return null;
                }
                if (TextUtils.isEmpty(userInfoResponse.getIdInfo().getIdNum())) {
                    return null;
                }

                QRCodeUserInfo userInfo = new QRCodeUserInfo();
                userInfo.setIdentityNumber(userInfoResponse.getIdInfo().getIdNum());
                userInfo.setName(userInfoResponse.getIdInfo().getFullName());
                userInfo.setPhone(userInfoResponse.getIdInfo().getPhoneNum());
                userInfo.setPortrait(userInfoResponse.getIdInfo().getPortrait());
                return userInfo;
            }
            return null;
        } catch (Exception e) {
            Log.e(TAG, "Get user info failed:" + e.getMessage());
            return null;
        }
    }

    /**
     * Fetches a token first; if that fails, false is returned without sending the check request.
     */
    @Override
    public boolean auth(Context context, String appKey, String idNumber, String fullName, String portrait) {
        String token = getAccessToken(appKey);
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        return simpAuth(appKey, token, idNumber, fullName, portrait);
    }

    /**
     * Sends the same request as auth; address is not passed on.
     */
    @Override
    public boolean auth2(Context context, String appKey, String idNumber, String fullName, String address, String portrait) {
        return auth(context, appKey, idNumber, fullName, portrait);
    }

    /**
     * Follows the same token-then-request order as auth. Returns null when no token is obtained,
     * otherwise whatever the private lookup returns.
     */
    @Override
    public QRCodeUserInfo getUserInfo(Context context, String appKey, String content) {
        String accessToken = getAccessToken(appKey);
        if (TextUtils.isEmpty(accessToken)) {
            return null;
        }
        return getUserInfo(appKey, accessToken, content);
    }

    @Override
    public void setAppKey(String appKey) {
        // Nothing to do
    }

    @Override
    public void setAppSecret(String appSecret) {
        // Nothing to do
    }
}
