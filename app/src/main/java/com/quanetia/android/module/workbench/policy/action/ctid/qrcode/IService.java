package com.quanetia.android.module.workbench.policy.action.ctid.qrcode;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * QR-code service: every request posts a GenericMessageBody to the named action.
 */
public interface IService {

    @POST("qrcode/{action}")
    Call<GenericMessageBody> call(@Path("action") String action, @Body GenericMessageBody body);
}
