/*
 * Runs a step-by-step identity and QR-code workflow on a lazily created singleton that wraps a
 * CtidAuthService SDK object and a set of HTTP calls. Each public step reads the values that
 * earlier steps stored in one of four static maps, checks its preconditions on the caller's
 * thread, and queues the SDK or HTTP work through executeAsync. The background work stores its
 * output back into a map and reports through showResult or showError. init must run before any
 * step, and release tears everything down. Some "is..." variants run the same steps synchronously
 * and return the value.
 */
package com.quanetia.android.module.workbench.policy.action.ctid.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.nfc.Tag;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.anicert.lib_identify.identification.CtidAuthService;
import cn.anicert.lib_identify.identification.IctidAuthService;
import cn.anicert.lib_identify.third.Result;

import com.alibaba.fastjson.JSON;
import com.quanetia.android.util.UIThreadHelper;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * desc: android 认证
 * 状态管理
 */
public class AuthManager {
    private static final String TAG = AuthManager.class.getSimpleName();

    /**
     * volatile is what lets the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile AuthManager sInstance;

    /**
     * Set by init and nulled by release. While it is null, executeAsync quietly drops every task,
     * and the synchronous variants would throw a NullPointerException.
     */
    private CtidAuthService mAuthService;
    /**
     * Future of the most recently queued task. executeAsync uses it to refuse a new step while the
     * previous one is still running, so only one step runs at a time.
     */
    private Future<?> mTask = null;
    /**
     * Holds the application context for toasts. It is only assigned in init, so any toast before
     * init fails when it dereferences this field.
     */
    private SoftReference<Context> mContextRef;
    /**
     * The last toast shown. It is cancelled before a new one is shown, so rapid messages replace
     * each other instead of queuing.
     */
    private Toast mToast;

    private AuthManager() {

    }

    /**
     * The lock is taken only while sInstance is still null. The inner check stops two racing
     * threads from each creating an instance.
     */
    public static AuthManager getInstance() {
        if (sInstance == null) {
            synchronized (AuthManager.class) {
                if (sInstance == null) {
                    sInstance = new AuthManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * Posts to the UI thread because Toast must be created and shown there. Callers may be
     * executor threads.
     */
    private void showToast(final String msg) {
        UIThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(mContextRef.get(), msg, Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    /**
     * Only logs the outcome and shows nothing to the user. The result is serialized to JSON, and a
     * null result is logged as a fixed "empty data" message.
     */
    private void showResult(final String tag, final Result<?> result) {
        UIThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = (result == null)
                        ? "返回数据为空" : JSON.toJSONString(result);
                Log.i(TAG, tag + ":" + msg);
            }
        });
    }

    /**
     * Logs and then toasts. showToast posts again, so the toast appears on a later turn of the UI
     * loop than the log line.
     */
    private void showError(final String tag, final String error) {
        UIThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, tag + ":" + error);
                showToast(error);
            }
        });
    }

    /**
     * Guard order matters. A busy task is reported to the user, but a missing service returns
     * silently with nothing queued.
     */
    private void executeAsync(Runnable runnable) {
        if (mTask != null && !mTask.isDone()) {
            showError("executeAsync", "任务未执行完，请稍候");
            return;
        }
        if (mAuthService == null) {
            return;
        }
        // A new single-thread executor is created for each task. Calling shutdown right after
        // submit lets that queued task finish and then lets the thread end, so no pool outlives
        // the task.
        ExecutorService service = Executors.newSingleThreadExecutor();
        mTask = service.submit(runnable);
        service.shutdown();
    }

    /**
     * The application context, not the activity, is kept for toasts. The activity itself is handed
     * to the SDK service.
     */
    public void init(Activity activity) {
        mContextRef = new SoftReference<Context>(activity.getApplicationContext());
        mAuthService = new CtidAuthService(activity);
    }

    /**
     * Cancels any running task with interruption and clears all four static maps, so the next
     * session starts with no stored step data. Steps called after this are dropped by executeAsync
     * until init runs again.
     */
    public void release() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        mAuthService = null;
        if (mTask != null && !mTask.isDone()) {
            mTask.cancel(true);
        }
        mTask = null;
        mCtidInfoMap.clear();
        mAuthQRCodeInfoMap.clear();
        mCreateQRCodeInfoMap.clear();
        mAuthIdInfoMap.clear();

        if (mContextRef != null) {
            mContextRef.clear();
        }
    }

    /** 获取认证数据的版本号 */
    public void getAuthIDCardDataVer() {
        executeAsync(new Runnable() {
            @Override
            public void run() {
                Result<String> result = mAuthService.getAuthIDCardDataVer();
                showResult("getAuthIDCardDataVer", result);
            }
        });
    }

    /** 获取本地网证 */
    public void getLocalCtid() {
        executeAsync(new Runnable() {
            @Override
            public void run() {
                // The SDK delivers the result through a callback. It is stored under key_ctid_data
                // for getCtidNum, and a null result stores null so that check fails.
                mAuthService.getLocalCtid(new IctidAuthService.OnCallBack() {
                    @Override
                    public void callBack(Result<String> result) {
                        mCtidInfoMap.put("key_ctid_data", result == null ? null : result.value);
                        showResult("getLocalCtid", result);
                    }
                });
            }
        });
    }

    /** 获取网证账号 */
    public void getCtidNum() {
        // Needs getLocalCtid to have succeeded first. The check runs before queuing, so a missing
        // value is reported at once.
        final String ctidData = (String) mCtidInfoMap.get("key_ctid_data");
        if (TextUtils.isEmpty(ctidData)) {
            showError("getCtidNum", "网证数据为空，请先获取网证数据");
            return;
        }
        executeAsync(new Runnable() {
            @Override
            public void run() {
                // This SDK call is static, yet it still goes through executeAsync, which requires
                // init to have set mAuthService.
                Result<String> result = CtidAuthService.getCtidNum(ctidData);
                mCtidInfoMap.put("key_ctid_num", result == null ? null : result.value);
                showResult("getCtidNum", result);
            }
        });
    }

    /** 二维码赋码 step1 获取赋码申请数据 */
    public void getCreateQRCodeApplyData() {
        executeAsync(new Runnable() {
            @Override
            public void run() {
                // Apply type 0 is used in the code-creation flow. The verification flow at
                // getAuthQRCodeApplyData uses 1 with the same two string arguments.
                IctidAuthService.ApplyData applyData = new IctidAuthService.ApplyData(0, "00001051", "0001");
                Result<String> result = mAuthService.getApplyData(applyData);
                mCreateQRCodeInfoMap.put("key_create_qrcode_apply_data", result == null ? null : result.value);
                showResult("getCreateQRCodeApplyData", result);
            }
        });
    }

    /** 二维码赋码 step2 获取赋码随机数 */
    public void getCreateQRCodeRandomNum() {
        final String applyData = (String) mCreateQRCodeInfoMap.get("key_create_qrcode_apply_data");
        if (TextUtils.isEmpty(applyData)) {
            showError("getCreateQRCodeRandomNum", "二维码赋码申请数据为空，请先获取二维码赋码申请数据");
            return;
        }
        executeAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    // The HTTP call may return null without throwing. That becomes code -1 with
                    // message 失败, and only an IOException reaches the catch.
                    RandomNum randomNum = HttpUtils.getCreateQRCodeRandomNum("http://203.0.113.10:18084", applyData);
                    Result<RandomNum> result = new Result<RandomNum>();
                    result.value = randomNum;
                    result.msg = randomNum == null ? "失败" : "成功";
                    result.code = randomNum == null ? -1 : 0;
                    // A null random number is stored as well. Map.get then returns null, so step 3
                    // and step 4 still report the missing value.
                    mCreateQRCodeInfoMap.put("key_create_qrcode_random_num", randomNum);
                    showResult("getCreateQRCodeRandomNum", result);
                } catch (IOException e) {
                    e.printStackTrace();
                    showError("getCreateQRCodeRandomNum", "请求异常");
                }
            }
        });
    }

    /** 二维码赋码 step3 获取赋码请求数据 */
    public void getCreateQRCodeRequestData() {
        executeAsync(new Runnable() {
            @Override
            public void run() {
                // Unlike the other steps, these checks run on the executor thread, so their errors
                // appear only after the task has been queued.
                RandomNum randomNum = (RandomNum) mCreateQRCodeInfoMap.get("key_create_qrcode_random_num");
                if (randomNum == null) {
                    showError("getCreateQRCodeRequestData", "二维码赋码随机数为空，请先获取二维码赋码随机数");
                    return;
                }
                // This value is written only by getCtidData, not by getLocalCtid, so the full
                // identity flow must run before this step.
                String ctidData = (String) mCreateQRCodeInfoMap.get("key_create_qrcode_ctid_data");
                if (TextUtils.isEmpty(ctidData)) {
                    showError("getCreateQRCodeRequestData", "网证数据为空，请先获取网证");
                    return;
                }
                IctidAuthService.ReqCodeData reqCodeData = new IctidAuthService.ReqCodeData(ctidData, "00001051", "0001");
                // Step 2's random number and the credential data produce the request that step 4
                // sends to the server.
                Result<String> result = mAuthService.getReqQRCodeData(randomNum.getRandomNumber(), reqCodeData);
                mCreateQRCodeInfoMap.put("key_create_qrcode_request_data", result == null ? null : result.value);
                showResult("getCreateQRCodeRequestData", result);
            }
        });
    }


    /** 二维码赋码 step4 赋码并生成二维码 */
    public void getCreateQRCodeData() {
        // Needs both step 2 and step 3. The random number supplies the business number for the
        // HTTP request, and the request data is the payload.
        final RandomNum randomNum = (RandomNum) mCreateQRCodeInfoMap.get("key_create_qrcode_random_num");
        if (randomNum == null) {
            showError("getCreateQRCodeData", "二维码赋码随机数为空，请先获取二维码赋码随机数");
            return;
        }
        final String requestData = (String) mCreateQRCodeInfoMap.get("key_create_qrcode_request_data");
        if (TextUtils.isEmpty(requestData)) {
            showError("getCreateQRCodeData", "二维码赋码请求数据为空，请先获取二维码赋码请求数据");
            return;
        }
        executeAsync(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                Object codeContent;
                try {
                    // A null map and a map without codeContent both leave codeContent null. The
                    // reported code is 0 only when the server returned codeContent.
                    Map<String, Object> map = HttpUtils.getQRCodeData("http://203.0.113.10:18084", randomNum.getBusinessNumber(), requestData);
                    if (map != null) {
                        codeContent = map.get("codeContent");
                        if (codeContent == null) {
                            try {
                                String imgStream = (String) map.get("imgStream");
                                String widthStr = (String) map.get("width");
                                // The image branch runs only when codeContent is missing. Any
                                // exception here, including a cast failure on a non-string field,
                                // reports 图片解析异常 and ends the task.
                                Result<Bitmap> tempResult = mAuthService.createQRCodeImage(imgStream, 480f, 101);
                                if (tempResult != null) {
                                    bitmap = tempResult.value;

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showError("getCreateQRCodeData", "图片解析异常");
                                return;
                            }
                        }
                    } else {
                        codeContent = null;
                    }
                    Result<String> result = new Result<String>();
                    result.value = (String) codeContent;
                    result.msg = codeContent == null ? "失败" : "成功";
                    result.code = codeContent == null ? -1 : 0;
                    // Written under the verification flow's key, so a created code can feed
                    // getAuthQRCodeRequestData directly without a scan.
                    mAuthQRCodeInfoMap.put("key_auth_qrcode_data", (String) codeContent);
                    showResult("getCreateQRCodeData", result);
                } catch (IOException e) {
                    e.printStackTrace();
                    showError("getCreateQRCodeData", "请求异常");
                }
            }
        });
    }

    /** 二维码验码 step1 获取验码申请数据 */
    public void getAuthQRCodeApplyData() {
        executeAsync(new Runnable() {
            @Override
            public void run() {
                IctidAuthService.ApplyData applyData = new IctidAuthService.ApplyData(1, "00001051", "0001");
                Result<String> result = mAuthService.getApplyData(applyData);
                mAuthQRCodeInfoMap.put("key_auth_qrcode_apply_data", result == null ? null : result.value);
                showResult("getAuthQRCodeApplyData", result);
            }
        });
    }

    /** 二维码验码 step1 获取验码申请数据 */
    public Result<String> isAuthQRCodeApplyData() {
        IctidAuthService.ApplyData applyData = new IctidAuthService.ApplyData(1, "00001051", "0001");
        Result<String> result = mAuthService.getApplyData(applyData);
        mAuthQRCodeInfoMap.put("key_auth_qrcode_apply_data", result == null ? null : result.value);
        return result;
    }

    /** 二维码验码 step2 获取验码随机数 */
    public void getAuthQRCodeRandomNum() {
        // Needs verification step 1's stored apply data. An empty or null value is rejected before
        // anything is queued.
        final String applyData = (String) mAuthQRCodeInfoMap.get("key_auth_qrcode_apply_data");
        if (TextUtils.isEmpty(applyData)) {
            showError("getAuthQRCodeRandomNum", "二维码验码申请数据为空，请先获取二维码验码申请数据");
            return;
        }
        executeAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same request as isAuthQRCodeRandomNum, but with the fixed base URL and the
                    // result reported through showResult.
                    RandomNum randomNum = HttpUtils.getAuthQRCodeRandomNum("http://203.0.113.10:18084", "2", applyData);
                    Result<RandomNum> result = new Result<RandomNum>();
                    result.value = randomNum;
                    result.msg = randomNum == null ? "失败" : "成功";
                    result.code = randomNum == null ? -1 : 0;
                    mAuthQRCodeInfoMap.put("key_auth_qrcode_random_num", randomNum);
                    showResult("getAuthQRCodeRandomNum", result);
                } catch (IOException e) {
                    e.printStackTrace();
                    showError("getAuthQRCodeRandomNum", "请求异常");
                }
            }
        });
    }

    /** 二维码验码 step2 获取验码随机数 */
    public RandomNum isAuthQRCodeRandomNum(String baseUrl) {
        // Synchronous form of step 2 with a caller-supplied base URL. It returns null when the
        // apply data is missing, when the request throws IOException, or when the server yields
        // nothing. A successful value is also stored for step 4.
        final String applyData = (String) mAuthQRCodeInfoMap.get("key_auth_qrcode_apply_data");
        if (TextUtils.isEmpty(applyData)) {
            return null;
        }
        try {
            RandomNum randomNum = HttpUtils.getAuthQRCodeRandomNum(baseUrl, "2", applyData);
            Result<RandomNum> result = new Result<RandomNum>();
            result.value = randomNum;
            result.msg = randomNum == null ? "失败" : "成功";
            result.code = randomNum == null ? -1 : 0;
            mAuthQRCodeInfoMap.put("key_auth_qrcode_random_num", randomNum);
            return randomNum;
        } catch (IOException e) {
            return null;
        }
    }

    /** 二维码验码 step3 获取二维码图片 */
    public void getQRCodeData() {
        // One of three writers of key_auth_qrcode_data, together with scanQRCodeData and
        // getCreateQRCodeData. Whichever runs last supplies step 4.
        final RandomNum randomNum = (RandomNum) mAuthQRCodeInfoMap.get("key_auth_qrcode_random_num");
        if (randomNum == null) {
            showError("getQRCodeData", "二维码验码随机数为空，请先获取二维码验码随机数");
            return;
        }
        executeAsync(new Runnable() {
            @Override
            public void run() {
                Result<String> result = mAuthService.getQrCodeData(randomNum.getRandomNumber());
                mAuthQRCodeInfoMap.put("key_auth_qrcode_data", result == null ? null : result.value);
                showResult("getQRCodeData", result);
            }
        });
    }

    /** 二维码验码 step3 读取二维码信息 */
    public void scanQRCodeData(String qrCode) {
        Log.i(TAG, "qrCode:" + qrCode);
        mAuthQRCodeInfoMap.put("key_auth_qrcode_data", qrCode);
        Result<String> result = new Result<String>();
        result.value = qrCode;
        result.code = qrCode == null ? 1 : 0;
        showResult("scanQRCodeData", result);
    }

    /** 二维码验码 step4 获取验码请求凭据 */
    public void getAuthQRCodeRequestData() {
        // Needs the step 2 random number and QR data from a scan, from getQRCodeData, or from
        // getCreateQRCodeData.
        final RandomNum randomNum = (RandomNum) mAuthQRCodeInfoMap.get("key_auth_qrcode_random_num");
        if (randomNum == null) {
            showError("getAuthQRCodeRequestData", "二维码验码随机数据为空，请先获取二维码验码随机数据");
            return;
        }
        final String qrcodeData = (String) mAuthQRCodeInfoMap.get("key_auth_qrcode_data");
        if (TextUtils.isEmpty(qrcodeData)) {
            showError("getAuthQRCodeRequestData", "二维码数据为空，请先扫描或读取二维码");
            return;
        }
        executeAsync(new Runnable() {
            @Override
            public void run() {
                IctidAuthService.QRCodeData qrCodeData = new IctidAuthService.QRCodeData(qrcodeData, "00001051", "0001");
                Result<String> result = mAuthService.getAuthQRCodeData(randomNum.getRandomNumber(), qrCodeData);
                // Stores the request credential under the key that validateQRCode checks.
                mAuthQRCodeInfoMap.put("key_auth_qrcode_request_data", result == null ? null : result.value);
                showResult("getAuthQRCodeRequestData", result);
            }
        });
    }

    /** 二维码验码 step4 获取验码请求凭据 */
    public Result<String> isAuthQRCodeRequestData(final String qrCodeData) {
        final RandomNum randomNum = (RandomNum) mAuthQRCodeInfoMap.get("key_auth_qrcode_random_num");
        if (randomNum == null) {
            return null;
        }
        if (TextUtils.isEmpty(qrCodeData)) {
            return null;
        }
        IctidAuthService.QRCodeData qrCode = new IctidAuthService.QRCodeData(qrCodeData, "00001051", "0001");
        Result<String> result = mAuthService.getAuthQRCodeData(randomNum.getRandomNumber(), qrCode);
        mAuthQRCodeInfoMap.put("key_auth_qrcode_request_data", result == null ? null : result.value);
        return result;
    }

    /** 二维码验码 step5 验证网证 */
    public void validateQRCode() {
        // Checks only that step 2 and step 4 have stored their data, and reports the first missing
        // one through showError.
        final RandomNum randomNum = (RandomNum) mAuthQRCodeInfoMap.get("key_auth_qrcode_random_num");
        if (randomNum == null) {
            showError("validateQRCode", "二维码验码随机数据为空，请先获取二维码验码随机数据");
            return;
        }
        String requestData = (String) mAuthQRCodeInfoMap.get("key_auth_qrcode_request_data");
        if (TextUtils.isEmpty(requestData)) {
            showError("validateQrCode", "二维码验码请求数据为空，请先获取二维码验码请求数据");
            return;
        }
    }

    /**
     * Synchronous server check. It returns true only when the response map's "code" equals
     * "00000000", and false for an empty businessNo or qrCodeData, a null map, any other code, or
     * an IOException.
     */
    public boolean validateQRCode(String baseUrl, String businessNo, String qrCodeData, String qrcodeSign) {
        if (TextUtils.isEmpty(businessNo) || TextUtils.isEmpty(qrCodeData)) {
            return false;
        }

        try {
            Map<String, Object> map = HttpUtils.validateQRCode(baseUrl, qrCodeData, businessNo, qrcodeSign);

            if (map != null && "00000000".equals(map.get("code"))) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }


    /** 获取身份认证申请随机数 */
    public void getAuthIdRandomNum(final String authMode) {
        // Starting a new identity session wipes all four maps first. This happens even when
        // executeAsync then refuses the task because another is running or init has not run.
        mCtidInfoMap.clear();
        mAuthQRCodeInfoMap.clear();
        mCreateQRCodeInfoMap.clear();
        mAuthIdInfoMap.clear();
        executeAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    RandomNum randomNum = HttpUtils.getAuthIdRandomNum("http://203.0.113.10:18084", authMode);
                    Result<RandomNum> result = new Result<RandomNum>();
                    result.value = randomNum;
                    result.msg = randomNum == null ? "失败" : "成功";
                    result.code = randomNum == null ? -1 : 0;
                    // Every identity step after this reads the value stored here. On failure it
                    // holds null, so those steps report it as missing.
                    mAuthIdInfoMap.put("key_auth_id_random_num", randomNum);
                    showResult("getAuthIdRandomNum", result);
                } catch (IOException e) {
                    e.printStackTrace();
                    showError("getAuthIdRandomNum", "请求异常");
                }
            }
        });
    }

    /** 获取身份认证数据 */
    public void getAuthIDCardData(final String authMode) {
        final RandomNum randomNum = (RandomNum) mAuthIdInfoMap.get("key_auth_id_random_num");
        if (randomNum == null) {
            showError("getAuthIDCardData", "身份认证申请随机数为空，请先获取身份认证申请随机数");
            return;
        }
        // The NFC tag comes from setIdCardData. It is required only in mode "0x02", matched
        // without regard to case. In "0x10" mode a null tag is passed on.
        final Tag tag = (Tag) mAuthIdInfoMap.get("key_auth_id_card_tag");
        if (AUTH_MODE_ID_CARD_DATA.equalsIgnoreCase(authMode) && tag == null) {
            showError("getAuthIDCardData", "身份证数据为空，请先读取身份证");
            return;
        }
        executeAsync(new Runnable() {
            @Override
            public void run() {
                IctidAuthService.IdCardData idCardData;
                // Mode "0x10" selects data type 3. Any other string, including unknown modes,
                // falls through to type 2.
                if (AUTH_MODE_AUTH_CODE.equalsIgnoreCase(authMode)/* 0x10 网证密码 */) {
                    idCardData = new IctidAuthService.IdCardData(3, tag, null, "00001051", "0001");
                } else /* 0x02 身份证数据 */ {
                    idCardData = new IctidAuthService.IdCardData(2, tag, null, "00001051", "0001");
                }
                Result<String> result = mAuthService.getAuthIDCardData(randomNum.getRandomNumber(), idCardData);
                mAuthIdInfoMap.put("key_auth_id_card_data", result == null ? null : result.value);
                showResult("getAuthIDCardData", result);
            }
        });
    }

    /** 获取网证密码 */
    public void getAuthCodeData(final Context context) {
        // Only the random number is required. The error tag reuses "getAuthIDCardData", so its log
        // line looks like it came from that step.
        final RandomNum randomNum = (RandomNum) mAuthIdInfoMap.get("key_auth_id_random_num");
        if (randomNum == null) {
            showError("getAuthIDCardData", "身份认证申请随机数为空，请先获取身份认证申请随机数");
            return;
        }
        executeAsync(new Runnable() {
            @Override
            public void run() {
                // 键盘屏幕类型 0-横屏 1-竖屏
                int orientation = (Configuration.ORIENTATION_PORTRAIT == context.getResources().getConfiguration().orientation) ? 1 : 0;
                // The orientation value is 1 only for ORIENTATION_PORTRAIT. Landscape and
                // undefined both map to 0.
                Result<String> result = mAuthService.getAuthCodeData(randomNum.getRandomNumber(), orientation);
                mAuthIdInfoMap.put("key_auth_id_code_data", result == null ? null : result.value);
                showResult("getAuthCodeData", result);
            }
        });
    }

    /** 获取网证 */
    public void getCtidData(final String authMode) {
        // Always needs the random number and the card data from getAuthIDCardData. The code from
        // getAuthCodeData is required only in "0x10" mode, and in other modes it may be null.
        final RandomNum randomNum = (RandomNum) mAuthIdInfoMap.get("key_auth_id_random_num");
        if (randomNum == null) {
            showError("getCtidData", "身份认证申请随机数为空，请先获取身份认证申请随机数");
            return;
        }
        final String authCode = (String) mAuthIdInfoMap.get("key_auth_id_code_data");
        if (AUTH_MODE_AUTH_CODE.equalsIgnoreCase(authMode)/* 0x10 网证密码 */
                && TextUtils.isEmpty(authCode)) {
            showError("getCtidData", "网证密码数据为空，请先获取网证密码数据");
            return;
        }
        final String authIdInfo = (String) mAuthIdInfoMap.get("key_auth_id_card_data");
        if (TextUtils.isEmpty(authIdInfo)) {
            showError("getCtidData", "ID验证数据为空，请先获取ID验证数据");
            return;
        }
        executeAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sends the business number, not the random number, along with the mode, the
                    // code, and the card data.
                    String ctidData = HttpUtils.getCtidData("http://203.0.113.10:18084", authMode, authCode, authIdInfo, randomNum.getBusinessNumber());
                    Result<String> result = new Result<>();
                    result.value = ctidData;
                    result.code = ctidData == null ? -1 : 0;
                    result.msg = ctidData == null ? "失败" : "成功";
                    showResult("getCtidData", result);
                    // Stored in the creation map, where getCreateQRCodeRequestData reads it. A
                    // null response stores null, so that step reports it as missing.
                    mCreateQRCodeInfoMap.put("key_create_qrcode_ctid_data", ctidData);
                } catch (IOException e) {
                    e.printStackTrace();
                    showError("getCtidData", "请求异常");
                }
            }
        });
    }

    /**
     * The stored tag satisfies getAuthIDCardData's "0x02" check. The success toast needs init to
     * have set the context.
     */
    public void setIdCardData(Tag tag) {
        mAuthIdInfoMap.put("key_auth_id_card_tag", tag);
        showToast("身份证信息读取成功");
    }

    public void createQRCodeBitmap() {
        // Decodes a fixed embedded image string at the SDK with width 480 and the constant 101.
        // The user is told only when the SDK returns no result or no bitmap.
        executeAsync(new Runnable() {
            @Override
            public void run() {
                String imgStream = "/sh4liP1n13pgZ3z+IJJE4Tb5I6lNmTEggi6aylL4C6/hPcL+RLounLj62eDZH3U0D5y6LrFa/8xzfoc/++EKuiC2kqii1GMp5olyJII/qqqqqqqqqqqqqqr+AAL0SKgdY1FxiArEAB/Tud+mbz8+3PnflmIaaiAsKb/i4V2x43wiKKdrkRgKo2cTnxKNAgwHFgI7HljHPhPFivwHlC1BVFBLX1HwWouqKSWpbx0PswdmkdFY3B3ou3rklsqTk73etjI1dZtplEXn7Ugruud0LvasPyvx3hMd586C1BA0nMY92jX3LELbXb4v+dh9GksjWjSfTwwyIyCEZo1fzr1pxNE2eBb3cFaJiJXRlOnG0G45H0OkZOX8ZBs3oXyIFoC+3/Aa+yn9tuuWUAtOBSdC7E9CPiebG6g81EXfVAE1vxVp3gjMMQ+bmmNc+EF+dec8+A/kwF/GgH7yNP8Vm+AOKMtIvKrineCNoio4JroEirDSqvpdqM8GoBYlyeiX/2MiOo/TPjYr/IEfp2g+sYT6rJv2MDTwLP+eaKE3j3Kb4B7swtBNKeOeGeiHkPQdGC1D8ZlAZzv65rl0C62hK7lUXsjSwwP/IDFfSHRT6OdZhj3GWmgUiKvkcvGYtpVRRhB8J1SpUwyYDWU768JfQB/J0YkLq2pW4HNoLGIEdAUCGhxhDdfsIkJcDOACYKmmRo8ESccQ9C8iOo9I1BwGSzOAfnIblvq4kjsmu7P1HYv0MXCe4ZiM5Mp7xFhSGA2aETMPKZq+AYDekGAcIRg3XQmG53/rx3o2O94q8XOWQJKCoX1MNh85ZeSPUWWnldwDSkAH4V+/wyb/7hT5zxPuLiBL+Kjm4wdej5YGPC6mqdqYgSsNB6yt9rI+NOYo7/PjUXOMww4oM/5vn8lePsOM+NcT+iwY3bZHFweDCjeVWq4JibupECDmlJByihGyFjmRj5f1F/FJtnNxgCucks1pB5OHnShHJH4KPv8KhWXgxV+v4xjkI+6NRXVzuIrs/32dsihzMxc+O6ggubWrWJAV6LYxzg79r8153pxmHBtHxfsH1mFZw4ZI/A2B+0iF1vAh87ZrtbY2XdrWNdW4sOx1EMnoNf4l25gqaT+daccEUh5PemAnMqfheLfjP7YPm2U3EZupF5JylMTGFm/cI/go4WgbhoKDGA2CJYTZjnOOjFnOnBQNY3AKxGArpzsgoWtmA+WhD7tXPonf/muX8g4gL/ifmOME2IgRKig6us9anNeqspSpVB6qHi7sCOMC40ZfjfZ6PiPyMO/79371r/jPz+ApCa3CN8gmgUDqQ104EryLfgkX+t+MUF+L0hxX8pc2o4qFCWODaCoThLiFyfbIu3VucGJ0DRIoPSg9RhZY4ptzgDT4WRmji+4OnBRfjrAqJx2RRaMVYRnFsQpoD/Sg6ANn/W6hui4XdgZGbNvvCFh3yPQZeJgFqHIJ0Qg+R4Vh3ptON1usuRxYtoMbG4Y6IiWQWxaLTuD3jYDzifQ2IdzAJoML51x1mz2gLKqCe2wIbcYdsMdV+CtI+RVptiUHXU2HeGQm6pS/KAXaniuj2NZ2LUQAlAA01rtL9Jk6MAKKsl+JsX7mHfjfl/QAJifolicioxuPg34qP7OFip5oK+0HqK7ytCCzJEjXByJC2Y+V/iAus7BP87o+D5z4WxvoLqlISxJU8D1aNed6tC62zZ1ILOuqRGuehgQgph2aoYTX95E9uzlGP4EHiARSaCYcYUYf5AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=";
                Result<Bitmap> result = mAuthService.createQRCodeImage(imgStream, 480f, 101);
                if (result != null && result.value != null) {

                } else {
                    showError("createQRCodeBitmap", "图像解析失败");
                }
            }
        });
    }

    /**
     * Compared with equalsIgnoreCase, so callers may pass either letter case.
     */
    public static final String AUTH_MODE_AUTH_CODE = "0x10";
    public static final String AUTH_MODE_ID_CARD_DATA = "0x02";

    /**
     * These maps are static and wrapped by Collections.synchronizedMap because executor threads
     * write them while caller threads read them. This map holds the locally fetched credential
     * data and its number.
     */
    private static final Map<String /* 网证数据 */, Object> mCtidInfoMap        = Collections.synchronizedMap(new HashMap<String, Object>());

    /**
     * Verification-flow state: apply data, random number, QR text and request credential, written
     * by the step methods and by getCreateQRCodeData.
     */
    private static final Map<String, Object> mAuthQRCodeInfoMap     = Collections.synchronizedMap(new HashMap<String, Object>());
    /**
     * Creation-flow state: apply data, random number, credential data from getCtidData, and
     * request data.
     */
    private static final Map<String, Object> mCreateQRCodeInfoMap   = Collections.synchronizedMap(new HashMap<String, Object>());
    /**
     * Identity-flow state: random number, NFC tag, card data and code data. getAuthIdRandomNum
     * clears it, along with the other maps.
     */
    private static final Map<String, Object> mAuthIdInfoMap         = Collections.synchronizedMap(new HashMap<String, Object>());
}
