/*
 * Declares two Retrofit form POST calls: one fetches a random number and one submits
 * authentication fields. Each sends the caller's map as url-encoded form fields and parses the
 * reply into its response model. Both use one fixed header set, and their relative paths resolve
 * against the base URL of the Retrofit instance that creates the service.
 */
package com.quanetia.android.module.workbench.policy.action.ca.service;

import com.quanetia.android.module.workbench.policy.action.ca.model.AuthenticateModel;
import com.quanetia.android.module.workbench.policy.action.ca.model.RandomNumberModel;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Description :身份证识别借口列表
 */
public interface IdentificationService {

    static final String HEADER_CONTENT_TYPE = "Content-Type";
    static final String HEADER_CONTENT_RANGE = "Content-Range";
    static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    static final String HEADER_CONTENT_DISPOSITION = "Content-Disposition";
    static final String HEADER_CONTENT_ENCODING = "Content-Encoding";

    static final String ENCODING_GZIP = "gzip";

    //获取随机数
    static final String URL_SUFFIX_RANDOMNUMBER = "identification/api/v1.0/getRandomNumber.json";
    /**
     * Content-Type is built from HEADER_CONTENT_TYPE while the other headers are literal strings.
     * The same list is repeated verbatim on authenticate, so a header change has to be made in
     * both places.
     */
    @Headers({
            HEADER_CONTENT_TYPE + ": application/x-www-form-urlencoded;charset=utf-8",
            "Connection: keep-alive",
            "Accept: */*",
            "Content-Encoding: gzip"

    })
    @FormUrlEncoded
    @POST(URL_SUFFIX_RANDOMNUMBER)
    Call<RandomNumberModel> getRandomNumber(@FieldMap Map<String, String> params);


    //鉴权认证
    static final String URL_SUFFIX_AUTHENTICATE = "identification/api/v1.0/authenticate.json";
    @Headers({
            HEADER_CONTENT_TYPE + ": application/x-www-form-urlencoded;charset=utf-8",
            "Connection: keep-alive",
            "Accept: */*",
            "Content-Encoding: gzip"

    })
    @FormUrlEncoded
    @POST(URL_SUFFIX_AUTHENTICATE)
    Call<AuthenticateModel> authenticate(@FieldMap Map<String, String> params);
}
