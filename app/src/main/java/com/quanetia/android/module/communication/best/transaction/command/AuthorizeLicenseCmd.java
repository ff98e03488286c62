/*
 * Handles a remote license command. exec takes a download URL and a major version from the map
 * that parseArgs built from the request payload. It fetches the license file over HTTP into
 * memory, maps the version string to a module id, and passes both to
 * ProtocolUtils.authorizeFaceAlgorithm. Failures are recorded with setExecResult before exec
 * returns FAILED: -4 for missing arguments, -5 when authorization reports failure, and -6 when the
 * download or the authorization throws. Command.process keeps these codes, because it writes -3
 * only when no code is set, and it writes 0 on success.
 */
package com.quanetia.android.module.communication.best.transaction.command;

import com.quanetia.android.communication.ProtocolUtils;
import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.module.communication.best.transaction.Transaction;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 下载授权文件并授权人脸算法 指令.
 */
public class AuthorizeLicenseCmd extends Command<Void, Map<String /*arg*/, String /*value*/>> {
    private static final String PARAM_PATH = "path";
    private static final String PARAM_TYPE = "type";
    private static final String PARAM_MAJORVER = "majorver";

    /**
     * Blocks the calling thread on a synchronous Retrofit call with 10-second connect, read and
     * write timeouts, and copies the whole body into a byte array in 1024-byte chunks. It returns
     * null when the response is unsuccessful or an IOException occurs while executing or reading;
     * such errors are printed, not thrown to exec.
     */
    private byte[] downloadLicenseFile(String downloadUrl) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .writeTimeout(10000L, TimeUnit.MILLISECONDS);

        final Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(downloadUrl)
                .client(builder.build());

        FileDownloadService downloadService = retrofitBuilder.build().create(FileDownloadService.class);
        // An empty relative URL resolves to the base URL itself, so the request goes to
        // downloadUrl exactly as exec passed it, including the trailing slash.
        Call<ResponseBody> call = downloadService.downloadFileSync("");
        try {
            Response<ResponseBody> response = call.execute();
            if (response != null && response.isSuccessful()) {
                InputStream inputStream = response.body().byteStream();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                try {
                    BufferedInputStream input = new BufferedInputStream(inputStream);
                    byte[] data = new byte[1024];
                    int count;
                    while ((count = input.read(data)) != -1) {
                        outputStream.write(data, 0, count);
                    }

                    outputStream.flush();

                    return outputStream.toByteArray();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block runs after the array at the return above has already been
                    // built, so closing both streams does not affect the returned bytes.
                    if (null != inputStream) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Turns the boolean from ProtocolUtils into SUCCEEDED or FAILED; exec adds the -5 code on
     * failure.
     */
    private Result authorizeLicenseKey(int moduleId, byte[] keyData) {
        return ProtocolUtils.authorizeFaceAlgorithm(getContext(), moduleId, keyData) ? Result.SUCCEEDED : Result.FAILED;
    }

    /**
     * Casts each of the three payload values to String and stores all three keys, even when a
     * value is null. parseArgs runs before the try block in Command.process, so a failed cast
     * propagates to process's caller and no reply is sent.
     */
    @Override
    public Map<String /*arg*/, String /*value*/> parseArgs(GenericMessageBody reqMsgBody) throws ProtocolException {
        Map<String, String> args = new HashMap<>();
        args.put(PARAM_PATH, (String) reqMsgBody.obtainPayloadParam(PARAM_PATH));
        args.put(PARAM_TYPE, (String) reqMsgBody.obtainPayloadParam(PARAM_TYPE));
        args.put(PARAM_MAJORVER, (String) reqMsgBody.obtainPayloadParam(PARAM_MAJORVER));

        return args;
    }

    @Override
    public Result exec(Map<String /*arg*/, String /*value*/> args) throws ProtocolException {
        // Because parseArgs always stores three keys, a missing parameter arrives as a null value
        // rather than an empty map; the path check below catches a missing URL.
        if (null == args || args.isEmpty()) {
            setExecResult("-4");
            return Transaction.Result.FAILED;
        }

        String downloadUrl = args.get(PARAM_PATH);
        if (null == downloadUrl) {
            setExecResult("-4");
            return Result.FAILED;
        }

        if (!downloadUrl.endsWith("/")) {
            downloadUrl += "/";
        }

        String authCode = args.get(PARAM_TYPE);

        try {
            // An invalid URL makes the Retrofit builder throw, which lands in the catch below as
            // -6. A failed or unsuccessful download does not throw; it yields null bytes here.
            byte[] licenseFileBytes = downloadLicenseFile(downloadUrl);

            // map the algorithm major version to the module id
            String moduleVersion = args.get(PARAM_MAJORVER);
            int moduleId;
            // Matching is on the exact string, so "5.6" gives 4, while "5.60", an unknown value or
            // a missing value gives 0.
            if ("3".equalsIgnoreCase(moduleVersion)) {
                moduleId = 1;
            } else if ("5".equalsIgnoreCase(moduleVersion)) {
                moduleId = 2;
            } else if ("5.6".equalsIgnoreCase(moduleVersion)) {
                moduleId = 4;
            } else {
                moduleId = 0;
            }

            Result result = authorizeLicenseKey(moduleId, licenseFileBytes);
            // Only failure is marked here; on success Command.process sets the status to 0.
            if (Result.isFailed(result)) {
                setExecResult("-5");
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            setExecResult("-6");

            return Result.FAILED;
        }
    }

    /**
     * Returns the literal 12 instead of the COMMAND_TRANSACTION type that Command reports.
     */
    @Override
    public int getType() {
        return 12;
    }
}
