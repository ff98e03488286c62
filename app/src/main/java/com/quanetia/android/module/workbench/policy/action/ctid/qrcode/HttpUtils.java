/*
 * Wraps calls to a remote JSON service behind static methods that each exchange one
 * GenericMessageBody. Each method builds a new Retrofit client from the given server URL, puts its
 * arguments in the request payload, and runs the call synchronously on the calling thread. It then
 * unpacks the response body. A code other than "00000000" produces null, except in validateQRCode,
 * which returns whatever code the server sent. Network IOExceptions are rethrown wrapped, other
 * exceptions are logged and turn into null, and no state is shared between calls.
 */
package com.quanetia.android.module.workbench.policy.action.ctid.qrcode;

import android.text.TextUtils;
import android.util.Log;

import com.quanetia.android.gui.util.FastJsonConverterFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Holds only static methods and shares no state, so its methods can be called in any order. The
 * businessNumber returned by a random-number method has the same name as the parameter that
 * getQRCodeData, validateQRCode and getCtidData send back.
 */
public class HttpUtils {

    private static final String TAG = "HttpUtils";

    /**
     * The private constructor keeps the class from being instantiated.
     */
    private HttpUtils() {
    }

    /**
     * Normalizes the URL and builds a client that converts message bodies with FastJson, so every
     * IService call in this class sends and receives GenericMessageBody as JSON.
     */
    private static Retrofit createRetrofit(String baseUrl) {
        if (!baseUrl.startsWith("http")) {
            baseUrl = "http://" + baseUrl;
        }
        // Retrofit rejects a base URL without a trailing slash, so one is added.
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        // 设置超时时间
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(3000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .writeTimeout(10000, TimeUnit.MILLISECONDS)
                .build();
        // 创建Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(FastJsonConverterFactory.create())
                .build();
        return retrofit;
    }

    /**
     * 获取生成二维码所需的随机数，失败时返回 null，网络异常时抛出 IOException
     */
    public static RandomNum getCreateQRCodeRandomNum(String serverUrl, String applyData) throws IOException {
        // A new OkHttpClient and Retrofit are built on every call. Connect waits at most 3 s, and
        // each read or write waits at most 10 s.
        IService service = createRetrofit(serverUrl).create(IService.class);
        // The payload carries only applyData, and a null applyData is passed through unchanged.
        GenericMessageBody message = new GenericMessageBody();
        message.addPayloadParam("applyData", applyData);

        try {
            // 获取随机数
            Call<GenericMessageBody> call0 = service.call("getCreateRandom", message);
            // execute() blocks until the response arrives or a timeout fires, so on Android this
            // method must run off the main thread.
            Response<GenericMessageBody> response = call0.execute();
            // Retrofit leaves body() null for non-2xx responses, so an HTTP error status falls
            // through and returns null rather than throwing.
            if (response != null && response.body() != null) {
                GenericMessageBody dlMessage = response.body();
                Log.i(TAG, "getCreateQRCodeRandomNum:" + dlMessage);
                String dlCode = dlMessage.getCode();
                // Only the code "00000000" counts as success. A null code fails equalsIgnoreCase,
                // so a missing code also returns null.
                if (!"00000000".equalsIgnoreCase(dlCode)) {
                    return null;
                }
                // The cast throws ClassCastException if the server sends a non-string value. The
                // catch below logs it and the method returns null instead of throwing.
                String randomNumber = (String) dlMessage.obtainPayloadResult("randomNumber");
                // An empty or missing randomNumber is treated as failure. businessNumber below is
                // not checked and may be null in the result.
                if (TextUtils.isEmpty(randomNumber)) {
                    return null;
                }
                String businessNumber = (String) dlMessage.obtainPayloadResult("businessNumber");
                RandomNum randomNum = new RandomNum();
                randomNum.setRandomNumber(randomNumber);
                randomNum.setBusinessNumber(businessNumber);
                return randomNum;
            }
        } catch (Exception e) {
            // Every exception in the call path lands here, including casts and conversion errors.
            // Only IOExceptions reach the caller, and all others fall through to the null return.
            Log.e(TAG, "Get random number failed:" + e.getMessage());
            if (e instanceof IOException) {
                // The original exception is kept as the cause of the new IOException, so callers
                // can still inspect it.
                throw new IOException(e);
            }
        }
        // Reached when the response or its body is null, or after a non-IO exception has been
        // swallowed.
        return null;
    }

    /**
     * 获取服务器生成的二维码数据（codeContent、imgStream、width）
     */
    public static Map<String, Object> getQRCodeData(String serverUrl, String businessNumber, String checkData) throws IOException {
        // Sends businessNumber and checkData, presumably from an earlier random-number call, to
        // ask for the code content and image.
        IService service = createRetrofit(serverUrl).create(IService.class);
        GenericMessageBody message = new GenericMessageBody();
        message.addPayloadParam("businessNumber", businessNumber);
        message.addPayloadParam("checkData", checkData);

        try {
            // 获取服务器返回的二维码数据
            Call<GenericMessageBody> call = service.call("CreateCode", message);
            Response<GenericMessageBody> response = call.execute();
            // As in the random-number calls, a code other than "00000000" returns null. Each map
            // value is whatever the payload holds, null when absent.
            if (response != null && response.body() != null) {
                GenericMessageBody qrCodeMessage = response.body();
                Log.i(TAG, "getQRCodeData:" + qrCodeMessage);
                // Unlike the random-number methods, no field is required here. A success code with
                // an empty payload still returns a map holding three null values.
                if (!"00000000".equalsIgnoreCase(qrCodeMessage.getCode())) {
                    return null;
                }
                // The keys match the payload names, so callers read "codeContent", "imgStream" and
                // "width" as strings. The width stays a string and is not parsed.
                Map<String, Object> result = new HashMap<>();
                // The casts require string payload values. A value of any other type throws, is
                // caught below and yields null.
                result.put("codeContent", (String) qrCodeMessage.obtainPayloadResult("codeContent"));
                result.put("imgStream", (String) qrCodeMessage.obtainPayloadResult("imgStream"));
                result.put("width", (String) qrCodeMessage.obtainPayloadResult("width"));
                return result;
            }
        } catch (Exception e) {
            Log.e(TAG, "Validate QrCode failed:" + e.getMessage());
            if (e instanceof IOException) {
                throw new IOException(e);
            }
        }
        // A null return means either an HTTP error status or a non-IO failure, and callers cannot
        // tell the two apart.
        return null;
    }

    /**
     * 获取二维码认证所需的随机数，失败时返回 null，网络异常时抛出 IOException
     */
    public static RandomNum getAuthQRCodeRandomNum(String serverUrl, String authMode, String applyData) throws IOException {
        // Follows the same flow as getCreateQRCodeRandomNum but sends authMode as well and passes
        // a different operation string to IService.call.
        IService service = createRetrofit(serverUrl).create(IService.class);
        GenericMessageBody message = new GenericMessageBody();
        message.addPayloadParam("authMode", authMode);
        message.addPayloadParam("applyData", applyData);

        try {
            // 获取随机数
            Call<GenericMessageBody> call0 = service.call("getValidateRandom", message);
            Response<GenericMessageBody> response = call0.execute();
            if (response != null && response.body() != null) {
                GenericMessageBody dlMessage = response.body();
                Log.i(TAG, "getAuthQRCodeRandomNum:" + dlMessage);
                String dlCode = dlMessage.getCode();
                // The success code is compared ignoring case, so an all-digit code must match
                // exactly.
                if (!"00000000".equalsIgnoreCase(dlCode)) {
                    return null;
                }
                String randomNumber = (String) dlMessage.obtainPayloadResult("randomNumber");
                // TextUtils.isEmpty returns true for both null and "", so a missing randomNumber
                // and an empty one both return null.
                if (TextUtils.isEmpty(randomNumber)) {
                    return null;
                }
                String businessNumber = (String) dlMessage.obtainPayloadResult("businessNumber");
                RandomNum randomNum = new RandomNum();
                randomNum.setRandomNumber(randomNumber);
                randomNum.setBusinessNumber(businessNumber);
                return randomNum;
            }
        } catch (Exception e) {
            Log.e(TAG, "Get random number failed:" + e.getMessage());
            if (e instanceof IOException) {
                throw new IOException(e);
            }
        }
        return null;
    }

    /**
     * 提交二维码认证数据，返回结果中的 code
     */
    public static Map<String, Object> validateQRCode(String serverUrl, String businessNumber, String idcardAuthData, String picData) throws IOException {
        // businessNumber, idcardAuthData and picData are all placed in the request payload, which
        // may be large when picData holds image data.
        IService service = createRetrofit(serverUrl).create(IService.class);
        GenericMessageBody message = new GenericMessageBody();
        message.addPayloadParam("businessNumber", businessNumber);
        message.addPayloadParam("idcardAuthData", idcardAuthData);
        message.addPayloadParam("picData", picData);
        // authMode is always sent as "2" here, whatever mode was used to obtain the random number.
        message.addPayloadParam("authMode","2");
        // Only the serialized length is logged, not the request content.
        Log.e("HttpUtils", "GenericMessageBody:" + message.toString().length());
        try {
            // 获取服务器返回的认证结果
            Call<GenericMessageBody> call = service.call("ValidateCode", message);
            Response<GenericMessageBody> response = call.execute();
            // No code check happens before the map is built, so a failed validation still returns
            // a non-null map. Only a null body gives null.
            if (response != null && response.body() != null) {
                GenericMessageBody qrCodeMessage = response.body();
                Log.i(TAG, "validateQRCode:" + qrCodeMessage);
                Map<String, Object> result = new HashMap<>();
                // Only the server's code is returned. Deciding whether validation passed is left
                // to the caller.
                result.put("code", qrCodeMessage.getCode());
                // The returned map has a single key, "code", and its value may be null if the
                // server omitted it.
                return result;
            }
        } catch (Exception e) {
            Log.e(TAG, "Validate QrCode failed:" + e.getMessage());
            if (e instanceof IOException) {
                throw new IOException(e);
            }
        }
        // A null result means no response body was received or a non-IO exception occurred, not
        // that the server rejected validation.
        return null;
    }

    /**
     * 获取身份认证所需的随机数，失败时返回 null，网络异常时抛出 IOException
     */
    public static RandomNum getAuthIdRandomNum(String serverUrl, String authMode) throws IOException {
        // Its payload has the single field authMode. Success handling matches the other
        // random-number methods: the code must be "00000000" and randomNumber must be non-empty.
        IService service = createRetrofit(serverUrl).create(IService.class);
        GenericMessageBody message = new GenericMessageBody();
        // Unlike the other random-number requests, no applyData is sent.
        message.addPayloadParam("authMode", authMode);

        try {
            // 获取随机数
            Call<GenericMessageBody> call0 = service.call("getRandom", message);
            Response<GenericMessageBody> response = call0.execute();
            if (response != null && response.body() != null) {
                GenericMessageBody dlMessage = response.body();
                Log.i(TAG, "getAuthIdRandomNum:" + dlMessage);
                String dlCode = dlMessage.getCode();
                // When the code does not match, the randomNumber payload is never read.
                if (!"00000000".equalsIgnoreCase(dlCode)) {
                    return null;
                }
                String randomNumber = (String) dlMessage.obtainPayloadResult("randomNumber");
                if (TextUtils.isEmpty(randomNumber)) {
                    return null;
                }
                String businessNumber = (String) dlMessage.obtainPayloadResult("businessNumber");
                RandomNum randomNum = new RandomNum();
                randomNum.setRandomNumber(randomNumber);
                randomNum.setBusinessNumber(businessNumber);
                return randomNum;
            }
        } catch (Exception e) {
            Log.e(TAG, "Get random number failed:" + e.getMessage());
            if (e instanceof IOException) {
                throw new IOException(e);
            }
        }
        return null;
    }

    /**
     * 获取网证数据，失败时返回 null，网络异常时抛出 IOException
     */
    public static String getCtidData(String serverUrl, String authMode, String authCode, String authIdInfo, String businessNumber) throws IOException {
        // The authIdInfo argument is sent under the payload key "idcardAuthData", the same key
        // validateQRCode uses.
        IService service = createRetrofit(serverUrl).create(IService.class);
        GenericMessageBody message = new GenericMessageBody();
        message.addPayloadParam("authMode", authMode);
        message.addPayloadParam("authCode", authCode);
        message.addPayloadParam("idcardAuthData", authIdInfo);
        message.addPayloadParam("businessNumber", businessNumber);

        try {
            Call<GenericMessageBody> call = service.call("getCtidData", message);
            Response<GenericMessageBody> response = call.execute();
            if (response != null && response.body() != null) {
                GenericMessageBody ctidMessage = response.body();
                // Only the code is logged here, while the other methods log the whole response
                // message.
                Log.i(TAG, "getCtidData:" + ctidMessage.getCode());
                if (!"00000000".equalsIgnoreCase(ctidMessage.getCode())) {
                    return null;
                }
                // Returns the ctidData payload value directly, so a success code with no ctidData
                // still gives null. A non-string value throws ClassCastException, which is caught
                // and also gives null.
                return (String) ctidMessage.obtainPayloadResult("ctidData");
            }
        } catch (Exception e) {
            Log.e(TAG, "Get ctid data failed:" + e.getMessage());
            if (e instanceof IOException) {
                throw new IOException(e);
            }
        }
        // Null here covers an empty body, an HTTP error status and any non-IO failure, just as in
        // the other methods.
        return null;
    }

}
