package com.quanetia.android.module.workbench.policy.action.ctid.zkcloud;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * CTID cloud service: login hands out a token, the credit actions take it in the header.
 */
public interface IService {

    @POST("auth/{action}")
    Call<AuthMessageBody> auth(@Path("action") String action, @Body AuthMessageBody body);

    @POST("credit/{action}")
    Call<AuthMessageBody> credit(@Path("action") String action, @Header("token") String accessToken,
                                 @Body AuthMessageBody body);
}
