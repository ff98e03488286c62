/*
 * Runs an online identity check against a remote server once earlier steps have succeeded: it
 * first fetches a business serial, then posts the ID card fields, the ID photo and a cropped live
 * face image for comparison. execute only runs when the cache status is already SUCCEEDED and maps
 * the outcome to SUCCEEDED or CA_FAILED on the cache. doOnlineAuthentication returns SUCCEEDED
 * without any request when CA is disabled for the source, there is no connection, or the host,
 * params or account are missing, so the check is skipped rather than failed. Text fields are
 * Triple-DES encoded and images Base64 encoded, and each request builds its own client with
 * 20-second timeouts.
 */
package com.quanetia.android.module.workbench.policy.action.ca;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import com.quanetia.android.IDReader.IDPhotoHelper;
import com.quanetia.android.communication.NetworkSettings;
import com.quanetia.android.crypto.Base64Helper;
import com.quanetia.android.crypto.TripleDesUtils;
import com.quanetia.android.db.entity.CitizenIdentityCard;
import com.quanetia.android.graphics.BitmapHelper;
import com.quanetia.android.graphics.ImageConverter;
import com.quanetia.android.graphics.YuvImageHelper;
import com.quanetia.android.gui.util.FastJsonConverterFactory;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.model.AuthenticateMessage;
import com.quanetia.android.module.workbench.policy.AuthenticateCache;
import com.quanetia.android.module.workbench.policy.AuthenticateResponse;
import com.quanetia.android.module.workbench.policy.AuthenticateStatus;
import com.quanetia.android.module.workbench.policy.action.Action;
import com.quanetia.android.module.workbench.policy.action.ca.model.AuthenticateModel;
import com.quanetia.android.module.workbench.policy.action.ca.model.RandomNumberEntity;
import com.quanetia.android.module.workbench.policy.action.ca.model.RandomNumberModel;
import com.quanetia.android.module.workbench.policy.action.ca.service.IdentificationService;
import com.quanetia.android.module.workbench.util.TimeoutManager;
import com.quanetia.android.net.NetworkHelper;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class OnlineAuthenticationAction extends Action {

    private static final String TAG = "OnlineAuthenticationAction";

    private static final String DES_KEY = "YOUR_DES_KEY";
    private static final String DES_IV = "01234567";
    private static final String APP_KEY = "YOUR_APP_KEY";
    /**
     * 20 * 1024 = 20480 bytes, passed as the size limit for the JPEG made from the face crop.
     */
    private static final int MAX_BYTES_SIZE = 20 * 1024;
    /**
     * 20000 ms, used for the connect, read and write timeouts and to reset TimeoutManager.
     */
    private static final int TIMEOUT_MILLIS = 20 * 1000;

    /**
     * Copies the face box, so the caller's Rect is untouched, then grows it by 125 above, 45 on
     * each side and 80 below, clamps each edge near the frame border and adds the edge's remainder
     * mod 4. Example: top 200 becomes 75, and 75 % 4 = 3 gives 78; top 100 becomes -25, is clamped
     * to 10, then 12.
     */
    public static Rect adjustFaceBound(Rect oriRect, int width, int height) {
        Rect rect = new Rect();
        rect.top = oriRect.top;
        rect.bottom = oriRect.bottom;
        rect.left = oriRect.left;
        rect.right = oriRect.right;

        rect.top -= 125;
        // An edge at or below 0 is set to 10; width and height only bound the right and bottom
        // edges.
        rect.top = rect.top <= 0 ? 10 : rect.top;
        rect.top += rect.top % 4;

        rect.left -= 45;
        rect.left = rect.left <= 0 ? 10 : rect.left;
        rect.left += rect.left % 4;

        rect.bottom += 80;
        // The test includes the remainder added on the next line. With height 480, bottom 399
        // becomes 479, and 479 + 3 = 482 > 480, so it is set to 470, then 472.
        rect.bottom = rect.bottom + rect.bottom % 4 > height ? height - 10 : rect.bottom;
        rect.bottom += rect.bottom % 4;

        rect.right += 45;
        rect.right = rect.right + rect.right % 4 > width ? width - 10 : rect.right;
        rect.right += rect.right % 4;

        return rect;
    }

    /**
     * Every personal card field goes through this; images, serial, account, app key and device
     * code are sent as they are.
     */
    private String encodeField(String raw) {
        return TripleDesUtils.encode(raw, DES_IV, DES_KEY);
    }

    private Retrofit createRetrofit(final String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(FastJsonConverterFactory.create())
                .build();

        // TimeoutManager is reset each time a client is built, just before its request runs.
        TimeoutManager.getInstance().reset(TIMEOUT_MILLIS);

        return retrofit;
    }
    
    private Map<String, String> buildAuthenticateParams(Context context, String businessSerial, String account,
                                                 CitizenIdentityCard idCard, String idCardPhoto, String facePic, String deviceCode) {
        Map<String, String> params = new HashMap<>();
        params.put("idcard", encodeField(idCard.getIdentityNumber()));
        params.put("username", encodeField(idCard.getName()));
        params.put("validityStartDate", encodeField(idCard.getStartPeriodOfValidity()));
        params.put("validityEndDate", encodeField(idCard.getEndPeriodOfValidity()));
        params.put("authenData", "8");
        params.put("picData", facePic);
        params.put("businessSerial", businessSerial);
        params.put("hotelAccount", account);
        params.put("appKey", APP_KEY);
        params.put("mobile", "");
        // Gender 2 maps to the female string and any other value to male; the localized text is
        // what gets encoded.
        params.put("sex", encodeField(context.getString(idCard.getGender() == 2 ? R.string.female : R.string.male)));
        params.put("nation", encodeField(idCard.getNationality()));

        String birthDate = idCard.getBirthDate();
        // Expects at least 10 characters with separators at indexes 4 and 7, e.g. "1990-05-17"
        // becomes "19900517"; a shorter value throws, which doOnlineAuthentication turns into
        // FAILED with the generic error text.
        birthDate = birthDate.substring(0, 4) + birthDate.substring(5, 7) + birthDate.substring(8, 10);
        params.put("birthday", encodeField(birthDate));
        params.put("sunit", encodeField(idCard.getAuthority()));
        params.put("ssdd", encodeField(idCard.getAddress()));

        params.put("spic", idCardPhoto);
        params.put("Mcode", deviceCode);
        return params;
    }

    /**
     * 获取随机数
     * @param host The ip address of server.
     * @param port The port of server.
     * @return The business serial, or null when it can't be obtained.
     * @throws IOException
     */
    public String getRandomNumber(String host, int port) throws IOException {
        // Cancellation is checked only before the request, not while it runs.
        if(isCancelled()) {
            return null;
        }

        // Retrofit's baseUrl needs an http or https URL ending in "/", so host must already carry
        // the scheme; the slash is appended here.
        String apiEndPoint = host + ":" + port + "/";

        Map<String, String> formParams = new HashMap<>();
        formParams.put("picCtlVersion", "2.0.2.2");
        formParams.put("cardReaderVersion", "");
        formParams.put("sessionID", "123");
        formParams.put("appKey", APP_KEY);

        Retrofit retrofit = createRetrofit(apiEndPoint);
        IdentificationService service = retrofit.create(IdentificationService.class);
        Call<RandomNumberModel> call = service.getRandomNumber(formParams);
        // Runs synchronously on the calling thread; a non-2xx HTTP reply has a null body and so
        // yields null.
        Response<RandomNumberModel> response = call.execute();
        String businessSerial = null;
        if(response != null && response.body() != null)
        {
            RandomNumberModel model = response.body();
            int status = model.getCode();
            // This 200 is the code field inside the body, separate from the HTTP status.
            if(status != 200)
                return null;
            RandomNumberEntity entity = model.getData();
            if(entity == null)
                return null;
            businessSerial = entity.getBusinessSerial();
        }
        return businessSerial;
    }

    /**
     * 在线认证
     *
     * @param host The ip address of server.
     * @param port The port of server.
     * @throws IOException
     * @return true when the authentication is passed.
     */
    public boolean authenticate(String host, int port, Map<String, String> params) throws IOException {
        if(isCancelled()) {
            return false;
        }

        String apiEndPoint = host + ":" + port + "/";

        Retrofit retrofit = createRetrofit(apiEndPoint);
        IdentificationService service = retrofit.create(IdentificationService.class);
        Call<AuthenticateModel> call = service.authenticate(params);
        Response<AuthenticateModel> response = call.execute();
        boolean passed = false;
        if(response != null && response.body() != null) {
            AuthenticateModel model = response.body();
            int status = model.getCode();
            if(status != 200)
                return false;
            // Passes only when the body code is 200 and checkAuthenResult equals AUTHEN_SUCCEEDED;
            // an empty body gives false.
            passed = (model.checkAuthenResult() == AuthenticateModel.AUTHEN_SUCCEEDED);
        }
        return passed;
    }

    private State doOnlineAuthentication(Context context, AuthenticateCache cache) throws Exception {
        if(!cache.mSource.isCAEnabled()) {
            return State.SUCCEEDED;
        }

        if(!NetworkHelper.isConnected(context)) {
            return State.SUCCEEDED;
        }

        NetworkSettings.ServerInfo info = NetworkSettings.getDefault().getServerInfo(context, 1);
        if(TextUtils.isEmpty(info.getHost())) {
            return State.SUCCEEDED;
        }

        Map<String, String> params = info.getParams();
        if(params == null) {
            return State.SUCCEEDED;
        }

        // The account comes from the server params under "key_user_name" and is sent as
        // hotelAccount.
        String hotelAccount = params.get("key_user_name");
        if(TextUtils.isEmpty(hotelAccount)) {
            Log.i(TAG, "The account is not set");
            return State.SUCCEEDED;
        }

        // The progress message is sent before any network call, so it shows even if the request
        // later fails.
        AuthenticateMessage message = new AuthenticateMessage(2,
                context.getString(R.string.workbench_authenticate_message_ca_proceeding));
        AuthenticateResponse reponse = new AuthenticateResponse(AuthenticateResponse.CODE_AUTHENTICATE_MESSAGE, message);
        if (cache.mCallback != null) {
            cache.mCallback.onResponse(this, cache.mVerifyType, reponse);
        }

        try {
            String businessSerial;
            businessSerial = getRandomNumber(info.getHost(), info.getPort());
            // An empty serial returns FAILED without storing an error message; only exceptions
            // call setErrorMessage.
            if(TextUtils.isEmpty(businessSerial)) {
                return State.FAILED;
            }

            // Read the photo information;
            String idCardPhoto = null;

            byte[] photoBuf = cache.getIdPhotoBuf();
            // The stored ID photo bytes are decoded, re-encoded through BitmapHelper and Base64,
            // and the bitmap is recycled; a failed decode leads to FAILED.
            Bitmap idCardBitmap = IDPhotoHelper.bytes2bitmap(photoBuf);
            if (idCardBitmap != null) {
                idCardPhoto = Base64Helper.encodeToString(BitmapHelper.bitmapToByteArray(idCardBitmap), 0);
                idCardBitmap.recycle();
            }

            if(TextUtils.isEmpty(idCardPhoto)) {
                Log.i(TAG, "No photo found");
                return State.FAILED;
            }

            if (cache.getPreviewFrameBuf() == null) {
                return State.FAILED;
            }
            // Read the live bitmap information;
            String facePic = null;
            Rect faceRect = cache.getFaceRect();
            if(faceRect == null || faceRect.isEmpty()) {
                return State.FAILED;
            }

            faceRect = adjustFaceBound(faceRect, cache.mPreviewFrameWidth, cache.mPreviewFrameHeight);

            int rectWidth = faceRect.width();
            int rectHeight = faceRect.height();

            // Both sides are cut down to a multiple of 4, e.g. 190 x 250 becomes 188 x 248, so the
            // NV21 buffer is 188 * 248 * 3 / 2 = 69936 bytes.
            rectWidth -= rectWidth % 4;
            rectHeight -= rectHeight % 4;

            byte[] rectBuf = new byte[rectWidth * rectHeight * 3 / 2];
            // The crop starts at the adjusted left and top as they are; only the size is trimmed.
            ImageConverter.cropNV21Image(cache.getPreviewFrameBuf(), rectBuf, cache.mPreviewFrameWidth, cache.mPreviewFrameHeight,
                    faceRect.left, faceRect.top, rectWidth, rectHeight);

            // 压缩到20k以内
            int quality = 40;
            // Compression is given quality 40 and the 20480-byte limit.
            byte[] jpegData = YuvImageHelper.compressYuvToJpeg(rectBuf, rectWidth, rectHeight, quality, MAX_BYTES_SIZE);
            facePic = Base64Helper.encodeToString(jpegData, 0);

            if(TextUtils.isEmpty(facePic)) {
                Log.i(TAG, "No picture found");
                return State.FAILED;
            }

            CitizenIdentityCard card = cache.getCitizenIdentityCard();
            if(card == null) {
                return State.FAILED;
            }

            params = buildAuthenticateParams(context, businessSerial, hotelAccount, card, idCardPhoto, facePic,cache.mSource.getDeviceId());

            // Uses the same host and port as the serial request.
            boolean authenticated = authenticate(info.getHost(), info.getPort(), params);
            if(!authenticated) {
                return State.FAILED;
            }

        } catch (Exception e) {
            // A SocketTimeoutException gets the network-unavailable text and any other exception,
            // including parse or index errors, the generic error; both are sent through the
            // callback and stored on the cache.
            String messageContent;
            if(e instanceof SocketTimeoutException) {
                messageContent = context.getString(R.string.workbench_authenticate_message_ca_network_unavailable);
                Log.i(TAG, "Network unavailable");
            } else {
                messageContent = context.getString(R.string.workbench_authenticate_message_ca_error);
            }
            AuthenticateMessage errorMessage = new AuthenticateMessage(2,
                    messageContent);
            AuthenticateResponse errorReponse = new AuthenticateResponse(AuthenticateResponse.CODE_AUTHENTICATE_MESSAGE, errorMessage);
            if (cache.mCallback != null) {
                cache.mCallback.onResponse(this, cache.mVerifyType, errorReponse);
            }
            cache.setErrorMessage(this, messageContent);
            return State.FAILED;
        }

        return State.SUCCEEDED;
    }

    @Override
    public State execute(Context context, AuthenticateCache cache) throws Exception {
        if(cache == null) {
            throw new IllegalStateException("The authenticate info is unavailable.");
        }

        if(cache.getCitizenIdentityCard() == null) {
            throw new IllegalStateException("The id card info is unavailable.");
        }

        // Returns TERMINATED without touching the status when an earlier action did not succeed.
        if(cache.getStatus() != AuthenticateStatus.SUCCEEDED) {
            return State.TERMINATED;
        }

        State state = doOnlineAuthentication(context, cache);

        // Every non-SUCCEEDED state becomes CA_FAILED, while skipped checks count as SUCCEEDED.
        if(state == State.SUCCEEDED) {
            cache.setStatus(this, AuthenticateStatus.SUCCEEDED);
        } else {

            cache.setStatus(this, AuthenticateStatus.CA_FAILED);
        }

        return state;
    }

    @Override
    public Type getType() {
        return Type.NET;
    }

    @Override
    public Level getLevel() {
        return Level.NONCOERCIVE;
    }
}
