package com.quanetia.android.module.settings.activity.server.ctid.dabby;

import com.quanetia.android.module.settings.activity.server.ctid.dabby.bean.AccessToken;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Calls of the CTID authorisation server used by the connection test.
 */
public interface IService {

    /**
     * Asks for an access token with the client's id and secret.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    Call<AccessToken> getAccessToken(@Field("client_id") String clientId, @Field("client_secret") String clientSecret);
}
