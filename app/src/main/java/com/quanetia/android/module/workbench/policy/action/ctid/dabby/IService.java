/*
 * Retrofit interface for the identity service. Paths are relative to the base URL passed to
 * Retrofit, which must end in a slash for them to resolve beneath it. A token from getAccessToken
 * is placed inside the request bodies of the other two calls.
 */
package com.quanetia.android.module.workbench.policy.action.ctid.dabby;

import com.quanetia.android.module.workbench.policy.action.ctid.dabby.bean.AccessToken;
import com.quanetia.android.module.workbench.policy.action.ctid.dabby.bean.AuthRequest;
import com.quanetia.android.module.workbench.policy.action.ctid.dabby.bean.AuthResponse;
import com.quanetia.android.module.workbench.policy.action.ctid.dabby.bean.GetUserInfoRequest;
import com.quanetia.android.module.workbench.policy.action.ctid.dabby.bean.GetUserInfoResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Identity service: an access token from the client id and secret, then verification and user
 * info requests that carry it.
 */
public interface IService {

    /**
     * Sends client_id and client_secret as form fields, not as JSON, so no body converter is
     * involved.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    Call<AccessToken> getAccessToken(@Field("client_id") String clientId, @Field("client_secret") String clientSecret);

    /**
     * The request object is serialized by the converter factory set on the Retrofit instance.
     */
    @POST("auth/simp")
    Call<AuthResponse> auth(@Body AuthRequest request);

    /**
     * Resolved against whichever host the Retrofit instance was built with, not tied to the host
     * of the token call.
     */
    @POST("auth/userinfo")
    Call<GetUserInfoResponse> getUserInfo(@Body GetUserInfoRequest request);
}
