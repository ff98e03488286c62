/*
 * Runs a face engine on FaceSDKHandler, with FaceAuthNative checking a license or an encrypted
 * chip before init loads the SDK models, creates one default face group and sets mHandle to a
 * nonzero value. Detection calls find faces in NV21 frames or bitmaps and keep the native face
 * handles in one of two caches. They return an index that later liveness and template-extraction
 * calls read, and extraction then frees that cache, so one detected index serves one extraction.
 * Saved templates sit in the face group under generated long ids, and two maps link those ids to
 * keys built from pin and index. Most native authorization calls run under a one-permit semaphore.
 */
package com.quanetia.android.biometric.recognizer.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.util.SparseArray;

import com.quanetia.android.biometric.liveface.R;
import com.quanetia.android.biometric.recognizer.AbstractFaceEngine;
import com.quanetia.android.biometric.recognizer.LiveFaceIdentifyResult;
import com.quanetia.android.biometric.recognizer.LiveFaceTemplate;
import com.quanetia.zkliveface.ver56.auth.FaceAuthNative;

import facesdk.face.Face;
import facesdk.face.FaceException;
import facesdk.face.FaceGroup;
import facesdk.face.FaceModels;
import facesdk.face.FaceSDKHandler;
import facesdk.face.types.FaceCompareResult;
import facesdk.face.types.FacePose;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class LiveFace56Engine extends AbstractFaceEngine {

    /**
     * Identifier that getEngineId returns for this engine.
     */
    public final static int FACE_ENGINE_LIVE_FACE_5_6 = 2;

    private static final String TAG = "ZKLiveFace5.6";

    /**
     * mHandle holds this value while the engine is not initialized, and every public operation
     * checks for it first.
     */
    private static final int INVALID_HANDLE = 0;
    /**
     * Largest absolute yaw, pitch or roll, in the units FacePose reports, that isVeritableFace
     * accepts.
     */
    private static final float DEFAULT_POSE_ANGLE = 30f;
    private static final String DETECT_MODEL_NAME = "detector.retina.2M.int8.pt1.4.1.ohem.180723.bin";
    private static final String POSE_MODEL_NAME = "pose.alfa.tiny.170515.bin";
    private static final String BLUR_MODEL_NAME = "blurness.v5.l2rsmall.bin";
    private static final String FEATURE_MODEL_NAME = "feat.facepass.3comps.inp112.zk.ft.e12000.3core.bin";
    private static final String LIVENESS_MODEL_NAME = "panorama.facepass.181229_3288_360.combine.bin";
    private static final String AGE_GENDER_MODEL_NAME = "age_gender.v2.bin";
    /**
     * Bitmaps wider than this are scaled down to this width before detection, keeping their aspect
     * ratio.
     */
    private static final int SCALE_BITMAP_WIDTH = 480;
    /**
     * Smallest minimum face size that detectFromBitmap starts from; a step below it is raised to
     * it.
     */
    private static final int DEFAULT_MIN_FACE_FOR_BITMAP = 40;
    /**
     * Minimum face size for NV21 frames when mDetectDistanceThreshold is outside 0 to 3.
     */
    private static final int DEFAULT_MIN_FACE_FOR_NV21 = 80;
    /**
     * Amount the minimum face size grows between detection attempts on the scaled bitmap.
     */
    private static final int DEFAULT_MIN_FACE_STEP = 20;
    /**
     * Random nonzero value after a successful initializeInternally and INVALID_HANDLE otherwise;
     * its value is only ever compared with INVALID_HANDLE.
     */
    private long mHandle = INVALID_HANDLE;
    /**
     * Localized messages keyed by negative error codes. buildErrorMessage creates it and destroy
     * sets it to null, so it must be rebuilt before authorize(Context) reads it.
     */
    private SparseArray<String> mErrorMap;
    private String mLastError;
    /**
     * Number of indices, starting at 0, that deleteTemplates walks for each pin.
     */
    private int mMaxTemplateCountEachPerson = 3;
    /**
     * Detect distance level from setDetectDistance; calculateDetectMinFace turns it into a minimum
     * face size.
     */
    private int mDetectDistanceThreshold = 0;
    /**
     * Group holding every saved template; identify searches it, and clearTemplates and destroy
     * reset it.
     */
    private FaceGroup mDefaultFaceGroup;
    /**
     * Maps the key from buildFaceId(pin, index) to the long id its template was inserted under.
     * mFaceIdToPinMap holds the reverse, and both are changed together only after a successful
     * insert or removal.
     */
    private ArrayMap<String, Long> mPinToFaceIdMap = new ArrayMap<>();
    private ArrayMap<Long, String> mFaceIdToPinMap = new ArrayMap<>();
    /**
     * Source of new long ids; the first id is 1, and the counter goes back to 0 whenever the maps
     * are cleared.
     */
    private AtomicLong mFaceIdGenerator = new AtomicLong();
    private static final int DEFAULT_FACE_ID = 0;
    private static final int DEFAULT_FACE_QUALITY = 0;
    /**
     * Faces from the last NV21 detection that kept its result; indices returned by detectFace and
     * detectLivenessFace point into it, and it owns these native handles until released.
     */
    private Face[] mFaceCache;
    /**
     * Same role as mFaceCache for bitmap detection; only extractTemplate2 reads from it.
     */
    private Face[] mFaceCache2;
    private static Random sRandom = new Random();
    /**
     * Null until isEncryptedChipSupported gets a chip status, and the cached answer after that.
     */
    private Boolean mUsingEncryptedChip = null;
    /**
     * Single permit, not reentrant: code holding it must not call another method that acquires it,
     * which is why isEncryptedChipSupported is called before acquire.
     */
    private Semaphore mLock = new Semaphore(1);

    private void setLastError(String lastError) {
        mLastError = lastError;
    }

    /**
     * Returns true when devFp parses as a JSON object; any parse error is printed and gives false.
     */
    private boolean checkDevFp(String devFp) {
        try {
            new JSONObject(devFp);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static long generateSignedLong() {
        // nextDouble is in [0,1), so the product plus 1 is at least 1; the fallback to
        // System.nanoTime covers any non-positive result, keeping the value apart from
        // INVALID_HANDLE.
        long signedLong = (long) (sRandom.nextDouble() * (Long.MAX_VALUE - 1)) + 1;
        if (signedLong <= 0) {
            signedLong = System.nanoTime();
        }
        return signedLong;
    }

    /**
     * Replaces the cached faces, first freeing the previous native handles so that only one
     * detection's array stays alive.
     */
    private void cacheFaces(Face[] faces) {
        if (mFaceCache != null) {
            try {
                FaceSDKHandler.releaseAllFace(mFaceCache);
            } catch (FaceException e) {
                e.printStackTrace();
            }
        }
        mFaceCache = faces;
    }

    /**
     * Frees the cached faces and forgets them; called before each NV21 detection and after each
     * extraction.
     */
    private void releaseStaleFaces() {
        if (mFaceCache != null) {
            try {
                FaceSDKHandler.releaseAllFace(mFaceCache);
            } catch (FaceException e) {
                e.printStackTrace();
            }
            mFaceCache = null;
        }
    }

    /**
     * Bitmap-path counterpart of cacheFaces, working on mFaceCache2.
     */
    private void cacheFaces2(Face[] faces) {
        if (mFaceCache2 != null) {
            try {
                FaceSDKHandler.releaseAllFace(mFaceCache2);
            } catch (FaceException e) {
                e.printStackTrace();
            }
        }
        mFaceCache2 = faces;
    }

    private void releaseStaleFaces2() {
        if (mFaceCache2 != null) {
            try {
                FaceSDKHandler.releaseAllFace(mFaceCache2);
            } catch (FaceException e) {
                e.printStackTrace();
            }
            mFaceCache2 = null;
        }
    }

    /**
     * Frees a face array that is not kept in a cache, such as rejected detections or the faces
     * from livenessDetect.
     */
    private void releaseFaces(Face[] faces) {
        try {
            FaceSDKHandler.releaseAllFace(faces);
        } catch (FaceException e) {
            e.printStackTrace();
        }
    }

    // Portrait frames use their own minimum face sizes per detect distance level
    private int calculateDetectMinFace(int width, int height) {
        // Portrait means height > width. Example: a 720x1280 frame at level 2 gives 112, while
        // 1280x720 at level 2 gives 96; any level other than 0 to 3 gives 80 in both orientations.
        if (height > width) {
            if (mDetectDistanceThreshold == 0) {
                return 200;
            }
            if (mDetectDistanceThreshold == 1) {
                return 144;
            }
            if (mDetectDistanceThreshold == 2) {
                return 112;
            }
            if (mDetectDistanceThreshold == 3) {
                return 96;
            }
            return DEFAULT_MIN_FACE_FOR_NV21;
        } else {
            if (mDetectDistanceThreshold == 0) {
                return 192;
            }
            if (mDetectDistanceThreshold == 1) {
                return 144;
            }
            if (mDetectDistanceThreshold == 2) {
                return 96;
            }
            if (mDetectDistanceThreshold == 3) {
                return 48;
            }
            return DEFAULT_MIN_FACE_FOR_NV21;
        }
    }

    /**
     * Writes len bytes starting at offset to filePath, replacing any existing file; errors are
     * printed but not reported to the caller.
     */
    private void writeLicenseKey(String filePath, byte[] buffer, int offset, int len) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(filePath);
            outputStream.write(buffer, offset, len);
            outputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Built only while mErrorMap is null, so the strings come from the context of the first call
     * after construction or destroy.
     */
    private void buildErrorMessage(Context context) {
        if (mErrorMap == null) {
            mErrorMap = new SparseArray<String>();
            mErrorMap.put(-1, context.getString(R.string.liveface_error_operate_failed));
            mErrorMap.put(-2, context.getString(R.string.liveface_error_read_hardward_id_failed));
            mErrorMap.put(-3, context.getString(R.string.liveface_error_memory_not_enough));
            mErrorMap.put(-4, context.getString(R.string.liveface_error_initialize_failed));
            mErrorMap.put(-5, context.getString(R.string.liveface_error_get_context_failed));
            mErrorMap.put(-6, context.getString(R.string.liveface_error_write_license_failed));
            mErrorMap.put(-7, context.getString(R.string.liveface_error_no_license));
            mErrorMap.put(-8, context.getString(R.string.liveface_error_wrong_device));
            mErrorMap.put(-9, context.getString(R.string.liveface_error_initialize_cur_failed));
            mErrorMap.put(-10, context.getString(R.string.liveface_error_auth_license_failed));
            mErrorMap.put(-11, context.getString(R.string.liveface_error_connect_failed));
            mErrorMap.put(-12, context.getString(R.string.liveface_error_invalid_license));
            mErrorMap.put(-13, context.getString(R.string.liveface_error_check_license_failed));
            mErrorMap.put(-14, context.getString(R.string.liveface_error_parse_license_failed));
            mErrorMap.put(-15, context.getString(R.string.liveface_error_incomplete_license_file));
            mErrorMap.put(-16, context.getString(R.string.liveface_error_open_license_file_failed));
            mErrorMap.put(-17, context.getString(R.string.liveface_error_invalid_param));
            mErrorMap.put(-18, context.getString(R.string.liveface_error_mkdir_failed));
            mErrorMap.put(-19, context.getString(R.string.liveface_error_readfile_failed));
            mErrorMap.put(-20, context.getString(R.string.liveface_error_createfile_failed));
        }
    }

    /**
     * Reads the whole file in 1024-byte chunks and decodes each chunk on its own with the default
     * charset; returns null when the file cannot be opened or read.
     */
    private String readLicenseKey(String filePath) {
        String licenseKey = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
            byte[] buffer = new byte[1024];
            int nLen = 0;
            StringBuilder ret = new StringBuilder();
            while ((nLen = inputStream.read(buffer)) > 0) {
                ret.append(new String(buffer, 0, nLen));
            }
            licenseKey = ret.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return licenseKey;
    }

    /**
     * Deletes everything under dir depth first and keeps going past failures, returning false if
     * any entry could not be deleted. A null listing counts as success.
     */
    private boolean deleteContents(File dir) {
        File[] files = dir.listFiles();
        boolean success = true;
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    success &= deleteContents(file);
                }
                if (!file.delete()) {
                    Log.w(TAG, "Failed to delete " + file);
                    success = false;
                }
            }
        }
        return success;
    }

    /**
     * The directory itself is removed only when all of its contents were.
     */
    private boolean deleteContentsAndDir(File dir) {
        if (deleteContents(dir)) {
            return dir.delete();
        }
        return false;
    }

    /**
     * Authorizes from the license file at getDefaultLicensePath, and chip devices skip this step.
     * On failure mLastError gets the mapped message followed by the code.
     */
    private boolean authorize(Context context) {
        if (isEncryptedChipSupported()) {
            Log.i(TAG, "Using encrypted chip");
            return true;
        } else {
            Log.i(TAG, "Using license key");
        }
        setLastError(null);

        try {
            // Held across init and setLicense so that no other authorization call runs between
            // them.
            mLock.acquire();
            int ret = FaceAuthNative.init(true);
            if (ret != 0) {
                Log.e(TAG, "Init face auth failed:" + ret);
                // mErrorMap must not be null here; init and authorize(Context, byte[], int, int)
                // build it before calling.
                setLastError(mErrorMap.get(FaceAuthNative.getLasterrorCode()));
                return false;
            }
            String licenseKey = readLicenseKey(getDefaultLicensePath());
            if (TextUtils.isEmpty(licenseKey)) {
                Log.e(TAG, "Read license file failed:" + ret);
                setLastError(mErrorMap.get(-7));
                return false;
            }
            ret = FaceAuthNative.setLicense(licenseKey);
            Log.e(TAG, "Auth license:" + ret);
            // When setLicense returns -6, the directory /sdcard/.faceconfig and its contents are
            // removed before the error is reported.
            if (ret == -6) {
                File file = new File("/sdcard/.faceconfig");
                if (file.exists()) {
                    deleteContentsAndDir(file);
                }
                file.delete();
            }

            if (ret == 0) {
                return true;
            }

            int errorCode = FaceAuthNative.getLasterrorCode();
            Log.e(TAG, "Last error:" + errorCode + "," + FaceAuthNative.getLasterror());
            // Prefers the message for the library's last error code and falls back to setLicense's
            // return code when that code has no message. Example: a last error of 99 with no entry
            // and ret -12 give the -12 message followed by "(-12)".
            if (mErrorMap != null) {
                if (TextUtils.isEmpty(mErrorMap.get(errorCode))) {
                    errorCode = ret;
                }
                setLastError(mErrorMap.get(errorCode) + "(" + errorCode + ")");
            } else {
                setLastError(FaceAuthNative.getLasterror() + "(" + errorCode + ")");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mLock.release();
        }
        return false;
    }

    /**
     * Accepts a face only when each absolute pose angle is at most 30 and, if qualityThreshold is
     * positive, its sharpness score reaches that threshold. The output arrays are written only
     * when the face is accepted.
     */
    private boolean isVeritableFace(Face face, int qualityThreshold, int[] headQualityResult, int[] headPoseResult) {
        try {
            FacePose facePose = FaceSDKHandler.getPoseAttribute(face);
            if (facePose == null) {
                return false;
            }
            int pitch = (int) Math.abs(facePose.pitch);
            int yaw = (int) Math.abs(facePose.yaw);
            int roll = (int) Math.abs(facePose.roll);
            if (yaw <= DEFAULT_POSE_ANGLE && pitch <= DEFAULT_POSE_ANGLE && roll <= DEFAULT_POSE_ANGLE) {
                if (qualityThreshold > DEFAULT_FACE_QUALITY) {
                    // Score is 100 minus blur times 100: a blur of 0.25 gives 75, which passes a
                    // threshold of 70 and fails one of 80.
                    int score = (int) (100 - FaceSDKHandler.getBlurAttribute(face) * 100);
                    if (score < qualityThreshold) {
                        return false;
                    }
                    if (headQualityResult != null && headQualityResult.length > 0) {
                        headQualityResult[0] = score;
                    }
                }
                if (headPoseResult != null && headPoseResult.length >= 3) {
                    headPoseResult[0] = yaw;
                    headPoseResult[1] = pitch;
                    headPoseResult[2] = roll;
                }
                return true;
            } else {
                return false;
            }
        } catch (FaceException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the first acceptable face, not the best one, or -1 when none pass. Rejected faces
     * write no outputs, so the result arrays describe the returned face.
     */
    private int chooseOptimalFace(Face[] faces, int qualityThreshold, int[] headQualityResult, int[] headPoseResult) {
        int index = -1;
        for (int i = 0; i < faces.length; i++) {
            if (isVeritableFace(faces[i], qualityThreshold, headQualityResult, headPoseResult)) {
                return i;
            }
        }
        return index;
    }

    /**
     * mHandle is cleared first so that any failure leaves the engine uninitialized; it gets a
     * value only after the models and the SDK have loaded.
     */
    private int initializeInternally(Context context) {
        mHandle = INVALID_HANDLE;
        FaceModels faceModels = FaceModels.initModels(context, DETECT_MODEL_NAME,
                POSE_MODEL_NAME, BLUR_MODEL_NAME, FEATURE_MODEL_NAME, LIVENESS_MODEL_NAME, AGE_GENDER_MODEL_NAME);
        if (faceModels == null) {
            Log.e(TAG, "Failed to initialize the face models.");
            return -1;
        }
        boolean ok = FaceSDKHandler.init(faceModels);
        if (!ok) {
            Log.e(TAG, "Failed to initialize the face engine.");
            return -1;
        }
        try {
            mDefaultFaceGroup = FaceSDKHandler.createFaceGroup();
        } catch (FaceException e) {
            // A failure to create the group is only logged, and initialization still returns 0.
            Log.e(TAG, "Failed to create the default face group");
        }
        mHandle = generateSignedLong();
        Log.i(TAG, "Initialize succeeded");
        return 0;
    }

    /**
     * Scales to width 480 and keeps the aspect ratio, so 1280x720 becomes 480x270; integer
     * division truncates the height.
     */
    private Bitmap scaledBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int thumbWidth = SCALE_BITMAP_WIDTH;
        int thumbHeight = height * thumbWidth / width;
        return Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight, true);
    }

    /**
     * Retries detection with a growing minimum face size until some face is found or the size
     * passes maxMinFaceSize. Example: a max of 480 with step 20 starts at 40 and tries 40, 60 and
     * so on up to 480, which is 23 attempts. Returns the last result, which may be null or empty.
     */
    private final Face[] detectFromBitmap(Bitmap bitmap, int maxMinFaceSize, int step) {
        int minFaceSize = DEFAULT_MIN_FACE_FOR_BITMAP;
        if (step >= DEFAULT_MIN_FACE_FOR_BITMAP) {
            minFaceSize = step;
        }
        Face[] faces = null;
        do {
            try {
                faces = FaceSDKHandler.detectFromBitmap(bitmap, minFaceSize);
                if (faces != null && faces.length > 0) {
                    break;
                }
            } catch (FaceException e) {
                e.printStackTrace();
            }
            minFaceSize += step;
        } while (minFaceSize <= maxMinFaceSize);
        return faces;
    }

    /**
     * Checks the stored license without writing one, with two attempts 2 seconds apart. checkCount
     * starts at 1, the first zero expire time sleeps and lowers it to 0, and a second zero returns
     * false.
     */
    private boolean checkAuthorized() {
        if (isEncryptedChipSupported()) {
            return true;
        }
        try {
            mLock.acquire();
            int checkCount = 1;
            while (true) {
                int ret = FaceAuthNative.init(true);
                if (ret != 0) {
                    Log.e(TAG, "Init face auth failed:" + ret);
                    return false;
                }
                long nExpireTime = FaceAuthNative.getExpireTime();
                if (nExpireTime > 0) {
                    Log.i(TAG, "Expire time:" + nExpireTime);
                    return true;
                }
                Log.e(TAG, "The expire time is zero ,the engine is unauthorized(" + (checkCount + 1) + ")");
                if (checkCount <= 0) {
                    return false;
                }
                Log.i(TAG, "Wait for some seconds and retry...");
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                checkCount--;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mLock.release();
        }
        return false;
    }

    /**
     * Returns 0 when the engine is ready and -1 when authorization fails. If checkAuthorized
     * fails, authorize reads the license file and isAuthorized checks the expire time again before
     * the SDK is loaded.
     */
    @Override
    public int init(Context context) {
        Context appContext = context.getApplicationContext();
        // Built before authorization because authorize(Context) reads mErrorMap.
        buildErrorMessage(context);
        if (!checkAuthorized()) {
            if (!authorize(context)) {
                return -1;
            }
            if (!isAuthorized()) {
                return -1;
            }
        }
        return initializeInternally(appContext);
    }

    /**
     * True from a successful initialization until destroy.
     */
    @Override
    public boolean isInitialized() {
        return mHandle != INVALID_HANDLE;
    }

    /**
     * Stores a license of 1 to 524288 bytes in two files, one at the external storage root and one
     * at the default path, then authorizes from the default path. An engine that is already
     * initialized is kept; otherwise the engine is destroyed and rebuilt after 300 ms.
     */
    @Override
    public boolean authorize(Context context, byte[] buffer, int offset, int len) {
        if (isEncryptedChipSupported()) {
            Log.i(TAG, "Using encrypted chip");
            return true;
        } else {
            Log.i(TAG, "Using license key");
        }
        if (len <= 0 || len > 512 * 1024) {
            setLastError(null);
            return false;
        }
        writeLicenseKey(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zkliveface56.lic", buffer, offset, len);
        String licenseFilePath = getDefaultLicensePath();
        writeLicenseKey(licenseFilePath, buffer, offset, len);
        context = context.getApplicationContext();
        buildErrorMessage(context);
        if (!authorize(context)) {
            return false;
        }
        if (!isAuthorized()) {
            setLastError(mErrorMap.get(-4));
            return false;
        }
        if (isInitialized()) {
            setLastError(null);
            return true;
        }
        destroy();
        try {
            Thread.sleep(300);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // destroy set mErrorMap to null, so it is built again before the code below reads it.
        buildErrorMessage(context);
        // The return code is not used; isInitialized reports the outcome.
        initializeInternally(context);
        if (isInitialized()) {
            setLastError(null);
            return true;
        }
        if (TextUtils.isEmpty(getLastError())) {
            setLastError(mErrorMap.get(-4));
        }
        return false;
    }

    @Override
    public boolean isLivenessSupported() {
        return true;
    }

    /**
     * Counts as authorized in chip mode, or when the native library gives a nonzero expire time
     * after a successful init.
     */
    @Override
    public boolean isAuthorized() {
        if (isEncryptedChipSupported()) {
            return true;
        }
        try {
            mLock.acquire();
            int ret = FaceAuthNative.init(true);
            if (ret != 0) {
                Log.e(TAG, "Init face auth failed:" + ret);
                return false;
            }
            long nExpireTime = FaceAuthNative.getExpireTime();
            if (nExpireTime == 0) {
                Log.e(TAG, "The engine is unauthorized");
                return false;
            }
            Log.i(TAG, "Expire time:" + nExpireTime);
            return true;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mLock.release();
        }
        return false;
    }

    /**
     * Returns -1 in chip mode, 0 on failure, and otherwise the native expire time multiplied by
     * 1000.
     */
    @Override
    public long getExpireTime() {
        if (isEncryptedChipSupported()) {
            return -1;
        }
        try {
            mLock.acquire();
            int ret = FaceAuthNative.init(true);
            if (ret != 0) {
                Log.e(TAG, "Init face auth failed:" + ret);
                return 0;
            }
            long nExpireTime = FaceAuthNative.getExpireTime() * 1000;
            Log.i(TAG, "Expire time:" + nExpireTime);
            return nExpireTime;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mLock.release();
        }
        return 0;
    }

    /**
     * Polls the chip status up to 5 times, 300 ms apart, and caches the final answer. A failed
     * init returns false without caching, so the next call polls again.
     */
    @Override
    public boolean isEncryptedChipSupported() {
        try {
            mLock.acquire();
            if (mUsingEncryptedChip != null) {
                Log.i(TAG, mUsingEncryptedChip ? "It is chip auth" : "It is not chip auth");
                return mUsingEncryptedChip;
            }
            int tryCount = 5;
            boolean status = false;
            do {
                int ret = FaceAuthNative.init(true);
                if (ret != 0) {
                    Log.e(TAG, "Init face auth failed:" + ret);
                    return false;
                }
                status = FaceAuthNative.getChipAuthStatus();
                Log.i(TAG, "Chis auth status[" + tryCount + "]:" + status);
                if (status) {
                    break;
                }
                // The count drops before the sleep, so the fifth failed read exits without a final
                // pause.
                if (--tryCount <= 0) {
                    break;
                }
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (tryCount > 0);
            mUsingEncryptedChip = status;
            Log.i(TAG, "Chis auth status:" + status);
            return status;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mLock.release();
        }
        return false;
    }

    @Override
    public String getHardwareId() {
        String ret = FaceAuthNative.getHardwareID();
        return ret;
    }

    /**
     * Returns the fingerprint at once when it is empty or parses as JSON. Any other value is
     * fetched again after 50 ms while tries remain, and the last value is returned.
     */
    @Override
    public String getDeviceFingerprint() {
        try {
            mLock.acquire();
            int hardTryLimit = 3;
            String fp = null;
            do {
                int ret = FaceAuthNative.init(true);
                if (ret != 0) {
                    continue;
                }
                fp = FaceAuthNative.getDeviceFingerprint();
                if (TextUtils.isEmpty(fp)) {
                    return fp;
                }
                if (checkDevFp(fp)) {
                    Log.e(TAG, "Invalid dev fingerprint");
                    return fp;
                }
                if (--hardTryLimit > 0) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                    }
                }
            } while (hardTryLimit > 0);
            return fp;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mLock.release();
        }
        return null;
    }

    @Override
    public String getLastError() {
        return mLastError;
    }

    @Override
    public String version() {
        return "ZKLiveFace5.6.20190227";
    }

    @Override
    public long detectFace(byte[] nv21Data, int width, int height, int qualityThreshold, Rect rect, int[] headQualityResult) {
        return detectFace(nv21Data, width, height, qualityThreshold, rect, headQualityResult, null);
    }

    /**
     * Returns the index of the chosen face in mFaceCache, or -1 when the engine is uninitialized,
     * the input is invalid or nothing is detected. Unlike detectLivenessFace, it keeps the faces
     * and returns index 0 even when no face passes the pose and quality checks.
     */
    @Override
    public long detectFace(byte[] nv21Data, int width, int height, int qualityThreshold, Rect rect, int[] headQualityResult, int[] headPoseResult) {
        if (mHandle == INVALID_HANDLE) {
            return -1;
        }
        if (nv21Data == null || width <= 0 || height <= 0) {
            return -1;
        }
        long faceId = -1;
        try {
            // Frees the previous frame's faces before detecting, so any earlier index becomes
            // invalid from here on.
            releaseStaleFaces();
            int minFaceSize = calculateDetectMinFace(width, height);
            Face[] faces = FaceSDKHandler.detectFromNV21(nv21Data, width, height, minFaceSize);
            if (faces != null && faces.length > 0) {
                int faceIdx = chooseOptimalFace(faces, qualityThreshold, headQualityResult, headPoseResult);
                // Falls back to the first detected face; headQualityResult and headPoseResult are
                // then left untouched.
                if (faceIdx == -1) {
                    faceIdx = DEFAULT_FACE_ID;
                }
                if (rect != null) {
                    Face face = faces[faceIdx];
                    rect.set(face.left, face.top, face.right, face.bottom);
                }
                cacheFaces(faces);
                faceId = faceIdx;
            }
        } catch (FaceException e) {
            e.printStackTrace();
        }
        return faceId;
    }

    @Override
    public long detectLivenessFace(byte[] nv21Data, int width, int height, int qualityThreshold, Rect rect,
                                   int[] headQualityResult) {
        return detectLivenessFace(nv21Data, width, height, qualityThreshold, rect, headQualityResult, null);
    }

    /**
     * Works like detectFace, but when no face passes the checks it frees the detections and
     * returns -1, leaving mFaceCache empty.
     */
    @Override
    public long detectLivenessFace(byte[] nv21Data, int width, int height, int qualityThreshold, Rect rect,
                                   int[] headQualityResult, int[] headPoseResult) {
        if (mHandle == INVALID_HANDLE) {
            return -1;
        }
        if (nv21Data == null || width <= 0 || height <= 0) {
            return -1;
        }
        long faceId = -1;
        try {
            releaseStaleFaces();
            int minFaceSize = calculateDetectMinFace(width, height);
            Face[] faces = FaceSDKHandler.detectFromNV21(nv21Data, width, height, minFaceSize);
            if (faces != null && faces.length > 0) {
                int faceIdx = chooseOptimalFace(faces, qualityThreshold, headQualityResult, headPoseResult);
                if (faceIdx == -1) {
                    releaseFaces(faces);
                    faceId = -1;
                } else {
                    if (rect != null) {
                        Face face = faces[faceIdx];
                        rect.set(face.left, face.top, face.right, face.bottom);
                    }
                    cacheFaces(faces);
                    faceId = faceIdx;
                }
            } else {
                faceId = -1;
            }
        } catch (FaceException e) {
            e.printStackTrace();
        }
        return faceId;
    }

    /**
     * Detects on a copy scaled to 480 wide when the bitmap is wider, and on the full image if that
     * finds nothing. Results go to mFaceCache2 and the first face, index 0, is returned. Bitmaps
     * under 4096 bytes, or a qualityThreshold or bmpMinFaceSize of 60 or less, return -1.
     */
    @Override
    public long detectFace(Bitmap rgba, int qualityThreshold, int bmpMinFaceSize, Rect rect) {
        if (mHandle == INVALID_HANDLE) {
            return -1;
        }
        if (rgba == null || rgba.getByteCount() < 4096 || qualityThreshold <= 60 || bmpMinFaceSize <= 60) {
            return -1;
        }
        long faceId = -1;
        Bitmap originBmp = rgba;
        Bitmap bitmap = null;
        int maxFaceSize = originBmp.getWidth();
        if (originBmp.getWidth() > SCALE_BITMAP_WIDTH) {
            // Only the copy is scaled and recycled, so the caller's bitmap is never recycled here;
            // createScaledBitmap may return its input, and the identity check keeps that bitmap
            // alive while it is still in use.
            Bitmap newBmp = originBmp.copy(Bitmap.Config.ARGB_8888, false);
            if (newBmp != null) {
                bitmap = scaledBitmap(newBmp);
                if (bitmap != null) {
                    maxFaceSize = bitmap.getWidth();
                }
                if (newBmp != bitmap) {
                    newBmp.recycle();
                }
            }
        }
        releaseStaleFaces2();
        Face[] faces = detectFromBitmap(bitmap != null ? bitmap : originBmp, maxFaceSize, DEFAULT_MIN_FACE_STEP);
        boolean needFull = faces == null || faces.length == 0;
        // Retries at full size only when scaling changed both dimensions, with a step of one
        // eighth of the width and at least 20. Example: a 1280-wide image steps by 160 and tries
        // 160, 320 and so on up to 1280.
        if (needFull && bitmap != null
                && bitmap.getWidth() != originBmp.getWidth()
                && bitmap.getHeight() != originBmp.getHeight()) {
            int minimum = originBmp.getWidth() / 8;
            faces = detectFromBitmap(originBmp, originBmp.getWidth(), minimum >= DEFAULT_MIN_FACE_STEP ? minimum : DEFAULT_MIN_FACE_STEP);
        }
        if (bitmap != null) {
            bitmap.recycle();
        }
        // Uses the first face without any pose or quality check.
        if (faces != null && faces.length > 0) {
            if (rect != null) {
                Face face = faces[DEFAULT_FACE_ID];
                rect.set(face.left, face.top, face.right, face.bottom);
            }
            cacheFaces2(faces);
            faceId = DEFAULT_FACE_ID;
        } else {
            faceId = -1;
        }
        return faceId;
    }

    @Override
    public long detectFaceFromBgr(byte[] bgrData, int width, int height, Rect rect) {
        return -1;
    }

    /**
     * Returns the highest liveness among all faces in the frame and sets rect to that face. The
     * faces are freed in finally, and neither cache is touched. Returns 0 when the engine is
     * uninitialized, the input is invalid or nothing is found.
     */
    @Override
    public float livenessDetect(byte[] nv21Data, int width, int height, Rect rect) {
        if (mHandle == INVALID_HANDLE) {
            return 0;
        }
        if (nv21Data == null || width <= 0 || height <= 0) {
            return 0;
        }
        Face[] faces = null;
        try {
            float liveness = 0;
            int minFaceSize = calculateDetectMinFace(width, height);
            faces = FaceSDKHandler.detectFromNV21(nv21Data, width, height, minFaceSize);
            if (faces != null && faces.length > 0) {
                for (Face face : faces) {
                    float ret = FaceSDKHandler.getLiveness(face);
                    if (ret > liveness) {
                        liveness = ret;
                        if (rect != null) {
                            rect.set(face.left, face.top, face.right, face.bottom);
                        }
                    }
                }
            }
            return liveness;
        } catch (FaceException e) {
            e.printStackTrace();
        } finally {
            releaseFaces(faces);
        }
        return 0;
    }

    /**
     * Reads the liveness of a face cached by detectFace or detectLivenessFace; the index stays
     * valid only until the next NV21 detection or extraction.
     */
    @Override
    public float getLiveness(long faceId) {
        if (mHandle == INVALID_HANDLE) {
            return 0;
        }
        if (mFaceCache == null || faceId < 0 || mFaceCache.length <= faceId) {
            return 0;
        }
        try {
            return FaceSDKHandler.getLiveness(mFaceCache[(int) faceId]);
        } catch (FaceException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * True when a cached face passing the pose check has liveness strictly above the given value;
     * quality is not checked because DEFAULT_FACE_QUALITY skips it.
     */
    @Override
    public boolean isLiveness(float liveness) {
        if (mHandle == INVALID_HANDLE) {
            return false;
        }
        if (mFaceCache == null || mFaceCache.length < 0) {
            return false;
        }
        for (Face face : mFaceCache) {
            if (isVeritableFace(face, DEFAULT_FACE_QUALITY, null, null)) {
                try {
                    if (FaceSDKHandler.getLiveness(face) > liveness) {
                        return true;
                    }
                } catch (FaceException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Index of the first cached face that meets the same test as isLiveness, or -1.
     */
    @Override
    public long getFirstLivenessFaceId(float liveness) {
        if (mHandle == INVALID_HANDLE) {
            return -1;
        }
        if (mFaceCache == null || mFaceCache.length < 0) {
            return -1;
        }
        for (int i = 0; i < mFaceCache.length; i++) {
            if (isVeritableFace(mFaceCache[i], DEFAULT_FACE_QUALITY, null, null)) {
                try {
                    if (FaceSDKHandler.getLiveness(mFaceCache[i]) > liveness) {
                        return i;
                    }
                } catch (FaceException e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

    /**
     * Detects with quality checks off and extracts at once, so the cache is freed before this
     * returns.
     */
    @Override
    public byte[] extractTemplate(byte[] nv21Data, int width, int height, Rect rect) {
        long faceId = detectFace(nv21Data, width, height, DEFAULT_FACE_QUALITY, rect, null);
        return extractTemplate(faceId);
    }

    /**
     * The bitmap path goes through mFaceCache2 and extractTemplate2.
     */
    @Override
    public byte[] extractTemplate(Bitmap rgba, int qualityThreshold, int bmpMinFaceSize, Rect rect) {
        long faceId = detectFace(rgba, qualityThreshold, bmpMinFaceSize, rect);
        return extractTemplate2(faceId);
    }

    /**
     * detectFaceFromBgr yields -1, which extractTemplate turns into null.
     */
    @Override
    public byte[] extractTemplateFromBgr(byte[] bgrData, int width, int height, Rect rect) {
        long faceId = detectFaceFromBgr(bgrData, width, height, rect);
        return extractTemplate(faceId);
    }

    /**
     * Extracts a feature template from a cached face, then frees the whole cache even if
     * extraction failed, so each detection supports one extraction.
     */
    @Override
    public byte[] extractTemplate(long faceId) {
        if (mHandle == INVALID_HANDLE) {
            return null;
        }
        if (faceId < 0) {
            return null;
        }
        if (mFaceCache == null || mFaceCache.length < 0) {
            return null;
        }
        if (faceId >= mFaceCache.length) {
            return null;
        }
        byte[] tempbuffer = null;
        try {
            try {
                tempbuffer = FaceSDKHandler.extract(mFaceCache[(int) faceId]);
            } catch (FaceException e) {
                e.printStackTrace();
            }
        } finally {
            releaseStaleFaces();
        }
        return tempbuffer;
    }

    private byte[] extractTemplate2(long faceId) {
        if (mHandle == INVALID_HANDLE) {
            return null;
        }
        if (faceId < 0) {
            return null;
        }
        if (mFaceCache2 == null || mFaceCache2.length < 0) {
            return null;
        }
        if (faceId >= mFaceCache2.length) {
            return null;
        }
        byte[] tempbuffer = null;
        try {
            try {
                tempbuffer = FaceSDKHandler.extract(mFaceCache2[(int) faceId]);
            } catch (FaceException e) {
                e.printStackTrace();
            }
        } finally {
            releaseStaleFaces2();
        }
        return tempbuffer;
    }

    /**
     * Returns the SDK similarity for two non-empty templates, and 0 when the engine is
     * uninitialized, an input is missing or the comparison throws.
     */
    @Override
    public float verify(byte[] template1, byte[] template2) {
        if (mHandle == INVALID_HANDLE) {
            return 0;
        }
        if (template1 == null || template2 == null) {
            return 0;
        }
        if (template1.length == 0 || template2.length == 0) {
            return 0;
        }
        try {
            return FaceSDKHandler.compare(template1, template2);
        } catch (FaceException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void setMaxTemplateCountEachPerson(int count) {
        mMaxTemplateCountEachPerson = count;
    }

    /**
     * Searches the default group and multiplies the SDK score by 100 before comparing it with
     * identifyThreshold; for example, 0.86 becomes 86, which passes 84. The matched id is mapped
     * back to its key, and parseId takes the pin from that key.
     */
    @Override
    public LiveFaceIdentifyResult identify(byte[] template, float identifyThreshold, float verifyThreshold) {
        if (mHandle == INVALID_HANDLE) {
            return null;
        }
        if (template == null) {
            return null;
        }
        try {
            FaceCompareResult result = FaceSDKHandler.identifyFromFaceGroup(template, mDefaultFaceGroup);
            if (result == null) {
                return null;
            }
            float score = result.score * 100;
            if (score < identifyThreshold) {
                return null;
            }
            String faceKey = mFaceIdToPinMap.get(result.idx);
            if (TextUtils.isEmpty(faceKey)) {
                return null;
            }
            String pin = parseId(faceKey);
            if (TextUtils.isEmpty(pin)) {
                return null;
            }
            LiveFaceIdentifyResult identifyResult = new LiveFaceIdentifyResult();
            identifyResult.setId(pin);
            identifyResult.setScore(score);
            return identifyResult;
        } catch (FaceException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Inserts a template under the id already mapped to (pin, index), removing the old group entry
     * first, or under a fresh id; the maps change only when the insert succeeds.
     */
    @Override
    public boolean saveTemplate(String pin, int index, byte[] template) {
        if (mHandle == INVALID_HANDLE) {
            return false;
        }
        String faceKey = buildFaceId(pin, index);
        if (TextUtils.isEmpty(faceKey)) {
            return false;
        }
        Long faceId = mPinToFaceIdMap.get(faceKey);
        if (faceId == null) {
            faceId = mFaceIdGenerator.incrementAndGet();
        } else {
            try {
                FaceSDKHandler.removeFaceGroup(faceId, mDefaultFaceGroup);
            } catch (FaceException e) {
                e.printStackTrace();
            }
        }
        try {
            boolean ret = FaceSDKHandler.insertFaceGroup(template, faceId, mDefaultFaceGroup);
            if (ret) {
                mPinToFaceIdMap.put(faceKey, faceId);
                mFaceIdToPinMap.put(faceId, faceKey);
            }
            return ret;
        } catch (FaceException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True if at least one template was saved. Entries with null templates are skipped, and a
     * failure does not stop the loop.
     */
    @Override
    public boolean saveTemplateInBatch(List<LiveFaceTemplate> faceTemplateList) {
        if (mHandle == INVALID_HANDLE) {
            return false;
        }
        boolean ret = false;
        for (LiveFaceTemplate face : faceTemplateList) {
            if (face.getTemplate() == null) {
                continue;
            }
            if (saveTemplate(face.getPin(), face.getIndex(), face.getTemplate())) {
                ret = true;
            } else {
                if (ret) {
                    continue;
                }
            }
        }
        return ret;
    }

    /**
     * Saves the templates at indices 0, 1 and onward and stops at the first failure; an empty
     * array gives false.
     */
    @Override
    public boolean saveTemplates(String pin, byte[][] templates) {
        if (mHandle == INVALID_HANDLE) {
            return false;
        }
        boolean ret = false;
        for (int i = 0; i < templates.length; i++) {
            ret = saveTemplate(pin, i, templates[i]);
            if (!ret) {
                break;
            }
        }
        return ret;
    }

    /**
     * Tries every index below mMaxTemplateCountEachPerson and returns true if any template was
     * removed.
     */
    @Override
    public boolean deleteTemplates(String pin) {
        if (mHandle == INVALID_HANDLE) {
            return false;
        }
        if (TextUtils.isEmpty(pin)) {
            return false;
        }
        boolean ret = false;
        for (int i = 0; i < mMaxTemplateCountEachPerson; i++) {
            if (deleteTemplate(pin, i)) {
                ret = true;
            } else if (ret) {
                continue;
            }
        }
        return ret;
    }

    /**
     * Removes the entry from the group by its mapped id and drops both map entries only on
     * success; an unknown key gives false.
     */
    @Override
    public boolean deleteTemplate(String pin, int index) {
        if (mHandle == INVALID_HANDLE) {
            return false;
        }
        String faceId = buildFaceId(pin, index);
        if (TextUtils.isEmpty(faceId)) {
            return false;
        }
        Long faceLongId = mPinToFaceIdMap.get(faceId);
        if (faceLongId != null) {
            try {
                boolean ret = FaceSDKHandler.removeFaceGroup(faceLongId, mDefaultFaceGroup);
                if (ret) {
                    mPinToFaceIdMap.remove(faceId);
                    mFaceIdToPinMap.remove(faceLongId);
                }
                return ret;
            } catch (FaceException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Takes the lowest similarity against the candidates up to the first null entry, and returns
     * true only if that minimum reaches the threshold. Example: a threshold of 80 with scores 85
     * and 78 gives 78, so false. With no candidates it returns true.
     */
    @Override
    public boolean isSameFace(byte[] template, byte[][] candidates, float candidateThreshold) {
        if (mHandle == INVALID_HANDLE) {
            return false;
        }
        float minSimilarity = candidateThreshold;
        int len = candidates.length;
        for (int i = 0; i < len; i++) {
            if (candidates[i] == null) {
                break;
            }
            minSimilarity = Math.min(verify(template, candidates[i]), minSimilarity);
        }
        return minSimilarity >= candidateThreshold;
    }

    /**
     * Treats each pairwise score as the sum of two per-template shares and solves for the shares,
     * v1 = (v12 + v13 - v23) / 2. Example: v12 = 80, v13 = 70 and v23 = 60 give v1 = 45, v2 = 35
     * and v3 = 25, so template1 is returned. Ties prefer template1, then template2.
     */
    @Override
    public byte[] getBestTemplate(byte[] template1, byte[] template2, byte[] template3) {
        if (mHandle == INVALID_HANDLE) {
            return null;
        }
        float v12 = verify(template1, template2);
        float v13 = verify(template1, template3);
        float v23 = verify(template2, template3);
        float twiceV1 = v12 + v13 - v23;
        float v1 = twiceV1 / 2.0f;
        float v2 = v12 - v1;
        float v3 = v13 - v1;
        float max = Math.max(Math.max(v1, v2), v3);
        if (max == v1) {
            return template1;
        } else if (max == v2) {
            return template2;
        } else {
            return template3;
        }
    }

    /**
     * The maps and the id generator are cleared even when the reset throws, and in that case the
     * result is whether the group exists.
     */
    @Override
    public boolean clearTemplates() {
        if (mHandle == INVALID_HANDLE) {
            return false;
        }
        try {
            return FaceSDKHandler.resetFaceGroup(mDefaultFaceGroup);
        } catch (FaceException e) {
            e.printStackTrace();
        } finally {
            mPinToFaceIdMap.clear();
            mFaceIdToPinMap.clear();
            mFaceIdGenerator.set(0);
        }
        return mDefaultFaceGroup != null;
    }

    /**
     * Number of entries in the default group, or 0 when the engine is uninitialized or the call
     * throws.
     */
    @Override
    public int getTemplateCount() {
        if (mHandle == INVALID_HANDLE) {
            return 0;
        }
        try {
            return FaceSDKHandler.getFaceGroupCount(mDefaultFaceGroup);
        } catch (FaceException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public float getDefaultEnrollThreshold() {
        return 85.0f;
    }

    /**
     * Each default threshold set has three levels in descending order.
     */
    @Override
    public float[] getDefaultIdVerifyThresholds() {
        float[] thresholds = new float[3];
        thresholds[0] = 70;
        thresholds[1] = 67;
        thresholds[2] = 65;
        return thresholds;
    }

    @Override
    public float[] getDefaultVerifyThresholds() {
        float[] thresholds = new float[3];
        thresholds[0] = 82;
        thresholds[1] = 78;
        thresholds[2] = 74;
        return thresholds;
    }

    @Override
    public float[] getDefaultIdentifyThresholds() {
        float[] thresholds = new float[3];
        thresholds[0] = 84;
        thresholds[1] = 82;
        thresholds[2] = 78;
        return thresholds;
    }

    @Override
    public float[] getDefaultLivenessThresholds() {
        float[] thresholds = new float[3];
        thresholds[0] = 95;
        thresholds[1] = 85;
        thresholds[2] = 75;
        return thresholds;
    }

    /**
     * Values other than 0 to 3 select the fallback of 80 in calculateDetectMinFace.
     */
    @Override
    public void setDetectDistance(int distanceThreshold) {
        mDetectDistanceThreshold = distanceThreshold;
    }

    /**
     * Same path that authorize(Context) reads and authorize(Context, byte[], int, int) writes.
     */
    @Override
    public String getDefaultLicensePath() {
        return Environment.getExternalStorageDirectory() + "/.config/zkliveface56.lic";
    }

    /**
     * Accepts any value without storing it.
     */
    @Override
    public boolean setVerificationConfidence(int confidence) {
        return true;
    }

    @Override
    public int getEngineId() {
        return FACE_ENGINE_LIVE_FACE_5_6;
    }

    /**
     * Releases the cached faces and maps first, then resets and releases the group, and releases
     * the SDK last if init had succeeded. mErrorMap is dropped too, so it must be rebuilt before
     * authorize(Context) runs again.
     */
    @Override
    public void destroy() {
        mLastError = null;
        if (mErrorMap != null) {
            mErrorMap.clear();
            mErrorMap = null;
        }
        releaseStaleFaces();
        releaseStaleFaces2();
        mPinToFaceIdMap.clear();
        mFaceIdToPinMap.clear();
        mFaceIdGenerator.set(0);
        if (mDefaultFaceGroup != null) {
            try {
                FaceSDKHandler.resetFaceGroup(mDefaultFaceGroup);
                FaceSDKHandler.releaseFaceGroup(mDefaultFaceGroup);
            } catch (FaceException e) {
                e.printStackTrace();
            }
            mDefaultFaceGroup = null;
        }
        // The SDK is released only while mHandle is set, which happens only after
        // FaceSDKHandler.init succeeded.
        if (mHandle != INVALID_HANDLE) {
            FaceSDKHandler.release();
            mHandle = INVALID_HANDLE;
        }
        Log.i(TAG, "Destroy succeeded");
    }

}
