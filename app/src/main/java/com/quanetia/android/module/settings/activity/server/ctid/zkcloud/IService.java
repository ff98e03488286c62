package com.quanetia.android.module.settings.activity.server.ctid.zkcloud;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Calls of the CTID cloud server used by the connection test.
 */
public interface IService {

    /**
     * Sends an authentication message; the action names the step, e.g. "login".
     */
    @POST("auth/{action}")
    Call<AuthMessageBody> auth(@Path("action") String action, @Body AuthMessageBody body);
}
