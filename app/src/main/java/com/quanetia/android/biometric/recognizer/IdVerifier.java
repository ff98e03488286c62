/*
 * Routes face-engine calls to one of two backends chosen once when the singleton is built: the
 * FaceAnalyzer singleton, or a LiveFace 5.0 engine from FaceEngineFactory held in mIdFaceEngine.
 * In engine mode most calls first take a one-permit semaphore, and the detection, liveness,
 * template and identify calls also lock mLock, so at most one engine call runs at a time. If no
 * engine is present or the wait for the permit is interrupted, each method returns a fallback such
 * as -1, null, false, 0 or Float.MIN_VALUE instead of throwing. In analyzer mode init, authorize
 * and destroy do not reach FaceAnalyzer; init returns 0, authorize returns true and destroy
 * returns at once.
 */
package com.quanetia.android.biometric.recognizer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Used to do face verification of id card
 */

public final class IdVerifier implements IFaceEngine {
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed object and not a partly written reference.
     */
    private static volatile IdVerifier sInstance;
    /**
     * Assigned only in the constructor and null in analyzer mode; every engine-path method checks
     * it for null before use and returns its fallback value in that case.
     */
    private AbstractFaceEngine mIdFaceEngine;
    /**
     * One permit, so engine calls from different threads run one after another. acquire can throw
     * InterruptedException, which each method logs and then turns into its fallback return value.
     */
    private Semaphore mIdSemaphore = new Semaphore(1);
    /**
     * Static zero-length array used only as a monitor; detection, liveness, template, identify,
     * setDetectDistance and destroy lock it while already holding the semaphore permit.
     */
    private static final byte[] mLock = new byte[0];
    /**
     * Fixed in the constructor, so the backend cannot change for the life of the singleton even if
     * the factory would later report a different engine.
     */
    private final boolean USE_FACE_ANALYZER;

    /**
     * Lazily builds the single instance with double-checked locking; the first call pays for the
     * constructor and its engine lookup, and later calls only read the volatile field.
     */
    public static IdVerifier getInstance() {
        // Unlocked check so that calls after creation skip the class lock entirely.
        if (sInstance == null) {
            synchronized (IdVerifier.class) {
                // Checked again under the lock because two threads can both pass the first check;
                // without this the second would build a second instance and replace the first.
                if (sInstance == null) {
                    sInstance = new IdVerifier();
                }
            }
        }
        return sInstance;
    }

    private IdVerifier() {
        // we use FaceEngine when LiveFace50 we got, or we use FaceAnalyser
        if (FaceEngineFactory.isLiveFace50()) {
            // Engine mode: every method below takes its engine branch and uses mIdFaceEngine.
            USE_FACE_ANALYZER = false;
            mIdFaceEngine = FaceEngineFactory.getEngine(FaceEngineFactory.FACE_ENGINE_LIVE_FACE_5_0);
        } else {
            USE_FACE_ANALYZER = true;
            // Analyzer mode leaves the engine unset, so no engine branch below is ever reached and
            // every delegating call goes to FaceAnalyzer.getInstance().
            mIdFaceEngine = null;
        }
    }

    /**
     * Returns the engine's init result in engine mode, 0 at once in analyzer mode without touching
     * FaceAnalyzer, and -1 when there is no engine or the wait for the permit is interrupted.
     */
    @Override
    public int init(Context context) {
        if (USE_FACE_ANALYZER) {
            return 0;
        }
        // Tracks whether the permit was really obtained, so the finally block releases only a
        // permit this call holds; releasing after a failed acquire would raise the semaphore to
        // two permits and let two calls overlap.
        boolean acquired = false;
        try {
            mIdSemaphore.acquire();
            acquired = true;
            if (mIdFaceEngine == null) {
                return -1;
            }
            // Returning from inside try still runs the finally block, so the permit is given back
            // after the engine's init result is computed.
            return mIdFaceEngine.init(context);

        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mIdSemaphore.release();
            }
        }
        // Reached only when acquire was interrupted, because every path through the try block
        // returns.
        return -1;
    }

    /**
     * Reads state without the semaphore, so it answers at once even while another thread is inside
     * an engine call.
     */
    @Override
    public boolean isInitialized() {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().isInitialized();
        }
        return mIdFaceEngine != null && mIdFaceEngine.isInitialized();
    }

    /**
     * In analyzer mode returns true without checking activeCode, vendor or cameraIndex. In engine
     * mode the engine decides, and only a true result leads to the broadcast below, which is sent
     * while the permit is still held.
     */
    @Override
    public boolean authorize(Context context, byte[] activeCode, int vendor, int cameraIndex) {
        if (USE_FACE_ANALYZER) {
            return true;
        }
        try {
            mIdSemaphore.acquire();
            if (mIdFaceEngine == null) {
                return false;
            }
            boolean ret = mIdFaceEngine.authorize(context, activeCode, vendor, cameraIndex);
            if (ret) {
                // Announce that the face engine is ready after authorization.
                context.sendBroadcast(new Intent("com.quanetia.android.plugin.liveface.action.FACE_ENGINE_INITIALIZED"));
            }
            // The engine's result is returned whether or not the broadcast went out; a false
            // result sends nothing.
            return ret;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mIdSemaphore.release();
        }
        // Reached only after an interrupted acquire; reports not authorized.
        return false;
    }

    /**
     * Unlike isInitialized, the engine branch waits for the permit, so it blocks while another
     * engine call is running.
     */
    @Override
    public boolean isAuthorized() {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().isAuthorized();
        }
        try {
            mIdSemaphore.acquire();
            if (mIdFaceEngine == null) {
                return false;
            }
            return mIdFaceEngine.isAuthorized();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mIdSemaphore.release();
        }
        return false;
    }

    /**
     * Returns the engine's expire time, or 0 when there is no engine or the wait is interrupted,
     * so 0 cannot be told apart from a real value of 0.
     */
    @Override
    public long getExpireTime() {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().getExpireTime();
        }
        try {
            mIdSemaphore.acquire();
            if (mIdFaceEngine == null) {
                return 0;
            }
            return mIdFaceEngine.getExpireTime();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mIdSemaphore.release();
        }
        return 0;
    }

    /**
     * Read without the semaphore; false both when the engine reports no support and when there is
     * no engine.
     */
    @Override
    public boolean isEncryptedChipSupported() {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().isEncryptedChipSupported();
        }
        return mIdFaceEngine != null && mIdFaceEngine.isEncryptedChipSupported();
    }

    /**
     * Falls back to FaceEngineFactory.FACE_ENGINE_UNKNOWN rather than -1 when there is no engine.
     */
    @Override
    public int getEngineId() {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().getEngineId();
        }
        return mIdFaceEngine != null ? mIdFaceEngine.getEngineId() : FaceEngineFactory.FACE_ENGINE_UNKNOWN;
    }

    /**
     * Returns null when there is no engine, so callers must check for null before using the
     * string.
     */
    @Override
    public String version() {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().version();
        }
        return mIdFaceEngine != null ? mIdFaceEngine.version() : null;
    }

    /**
     * Same pattern as version: forwarded without the semaphore, and null when there is no engine.
     */
    @Override
    public String getHardwareId() {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().getHardwareId();
        }
        return mIdFaceEngine != null ? mIdFaceEngine.getHardwareId() : null;
    }

    /**
     * Forwarded without the semaphore; null when there is no engine.
     */
    @Override
    public String getDeviceFingerprint() {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().getDeviceFingerprint();
        }
        return mIdFaceEngine != null ? mIdFaceEngine.getDeviceFingerprint() : null;
    }

    /**
     * Returns the backend's last error text; null when there is no engine, which is also the case
     * in which no engine call could have failed.
     */
    @Override
    public String getLastError() {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().getLastError();
        }
        return mIdFaceEngine != null ? mIdFaceEngine.getLastError() : null;
    }

    /**
     * Takes only the semaphore, not mLock, before forwarding precisionMode; false means no engine,
     * an interrupted wait, or the engine refused the mode.
     */
    @Override
    public boolean setVerificationConfidence(int precisionMode) {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().setVerificationConfidence(precisionMode);
        }
        boolean acquired = false;
        try {
            mIdSemaphore.acquire();
            acquired = true;
            if (mIdFaceEngine == null) {
                return false;
            }
            return mIdFaceEngine.setVerificationConfidence(precisionMode);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mIdSemaphore.release();
            }
        }
        return false;
    }

    /**
     * Detection on a raw image buffer. The permit is taken first and then mLock, and both are held
     * across the engine call; -1 is returned when there is no engine or the wait is interrupted,
     * the same value the caller may get from a failed detection.
     */
    @Override
    public long detectFace(byte[] imgData, int width, int height, int cameraIndex, Rect rect, int[] faceInfo) {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().detectFace(imgData, width, height, cameraIndex, rect, faceInfo);
        }
        boolean acquired = false;
        try {
            mIdSemaphore.acquire();
            acquired = true;
            // The lock is nested inside the permit, so a thread holding mLock always already owns
            // the only permit.
            synchronized (mLock) {
                if (mIdFaceEngine == null) {
                    return -1;
                }
                return mIdFaceEngine.detectFace(imgData, width, height, cameraIndex, rect, faceInfo);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mIdSemaphore.release();
            }
        }
        return -1;
    }

    /**
     * Same locking and -1 fallback as the six-argument overload; livenessMask is passed through
     * unchanged to whichever backend runs.
     */
    @Override
    public long detectFace(byte[] imgData, int width, int height, int cameraIndex, Rect rect, int[] faceInfo,
            int[] livenessMask) {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().detectFace(imgData, width, height, cameraIndex, rect, faceInfo,
                    livenessMask);
        }
        boolean acquired = false;
        try {
            mIdSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mIdFaceEngine == null) {
                    return -1;
                }
                return mIdFaceEngine.detectFace(imgData, width, height, cameraIndex, rect, faceInfo, livenessMask);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mIdSemaphore.release();
            }
        }
        return -1;
    }

    /**
     * Liveness-aware detection with the same permit-then-mLock order and -1 fallback as
     * detectFace.
     */
    @Override
    public long detectLivenessFace(byte[] imgData, int width, int height, int cameraIndex, Rect rect, int[] faceInfo) {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().detectLivenessFace(imgData, width, height, cameraIndex, rect, faceInfo);
        }
        boolean acquired = false;
        try {
            mIdSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mIdFaceEngine == null) {
                    return -1;
                }
                return mIdFaceEngine.detectLivenessFace(imgData, width, height, cameraIndex, rect, faceInfo);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mIdSemaphore.release();
            }
        }
        return -1;
    }

    /**
     * Overload adding livenessMask; the locking and the -1 fallback match the shorter form.
     */
    @Override
    public long detectLivenessFace(byte[] imgData, int width, int height, int cameraIndex, Rect rect, int[] faceInfo,
            int[] livenessMask) {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().detectLivenessFace(imgData, width, height, cameraIndex, rect, faceInfo,
                    livenessMask);
        }
        boolean acquired = false;
        try {
            mIdSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mIdFaceEngine == null) {
                    return -1;
                }
                return mIdFaceEngine.detectLivenessFace(imgData, width, height, cameraIndex, rect, faceInfo,
                        livenessMask);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mIdSemaphore.release();
            }
        }
        return -1;
    }

    /**
     * Bitmap form of detection; bitmap_format and cameraIndex are forwarded as given, and -1
     * signals no engine or an interrupted wait.
     */
    @Override
    public long detectFace(Bitmap bitmap, int bitmap_format, int cameraIndex, Rect rect) {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().detectFace(bitmap, bitmap_format, cameraIndex, rect);
        }
        boolean acquired = false;
        try {
            mIdSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mIdFaceEngine == null) {
                    return -1;
                }
                return mIdFaceEngine.detectFace(bitmap, bitmap_format, cameraIndex, rect);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mIdSemaphore.release();
            }
        }
        return -1;
    }

    /**
     * Detection on a BGR byte buffer; no camera index is taken or forwarded, and failures of this
     * wrapper return -1.
     */
    @Override
    public long detectFaceFromBgr(byte[] imgData, int width, int height, Rect rect) {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().detectFaceFromBgr(imgData, width, height, rect);
        }
        boolean acquired = false;
        try {
            mIdSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mIdFaceEngine == null) {
                    return -1;
                }
                return mIdFaceEngine.detectFaceFromBgr(imgData, width, height, rect);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mIdSemaphore.release();
            }
        }
        return -1;
    }

    /**
     * Returns a liveness score. The fallback is Float.MIN_VALUE, the smallest positive float
     * (about 1.4e-45), not a negative number.
     */
    @Override
    public float livenessDetect(byte[] imgData, int width, int height, Rect rect) {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().livenessDetect(imgData, width, height, rect);
        }
        boolean acquired = false;
        try {
            mIdSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mIdFaceEngine == null) {
                    return Float.MIN_VALUE;
                }
                return mIdFaceEngine.livenessDetect(imgData, width, height, rect);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mIdSemaphore.release();
            }
        }
        return Float.MIN_VALUE;
    }

    /**
     * Looks up the liveness score of a face id from an earlier detection; Float.MIN_VALUE when
     * there is no engine or the wait is interrupted.
     */
    @Override
    public float getLiveness(long faceId) {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().getLiveness(faceId);
        }
        boolean acquired = false;
        try {
            mIdSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mIdFaceEngine == null) {
                    return Float.MIN_VALUE;
                }
                return mIdFaceEngine.getLiveness(faceId);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mIdSemaphore.release();
            }
        }
        return Float.MIN_VALUE;
    }

    /**
     * Asks the backend whether a score counts as live; false when there is no engine or the wait
     * is interrupted.
     */
    @Override
    public boolean isLiveness(float score) {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().isLiveness(score);
        }
        boolean acquired = false;
        try {
            mIdSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mIdFaceEngine == null) {
                    return false;
                }
                return mIdFaceEngine.isLiveness(score);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mIdSemaphore.release();
            }
        }
        return false;
    }

    /**
     * Returns a face id from the backend, or -1 on failure; that -1 is the same value
     * extractTemplate(long) rejects before calling the engine.
     */
    @Override
    public long getFirstLivenessFaceId(float score) {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().getFirstLivenessFaceId(score);
        }
        boolean acquired = false;
        try {
            mIdSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mIdFaceEngine == null) {
                    return -1;
                }
                return mIdFaceEngine.getFirstLivenessFaceId(score);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mIdSemaphore.release();
            }
        }
        return -1;
    }

    /**
     * Builds a template from an nv21 frame; null when there is no engine or the wait is
     * interrupted.
     */
    @Override
    public byte[] extractTemplate(byte[] nv21, int width, int height, Rect rect) {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().extractTemplate(nv21, width, height, rect);
        }
        boolean acquired = false;
        try {
            mIdSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mIdFaceEngine == null) {
                    return null;
                }
                return mIdFaceEngine.extractTemplate(nv21, width, height, rect);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mIdSemaphore.release();
            }
        }
        return null;
    }

    /**
     * Bitmap form of template extraction with the same null fallback.
     */
    @Override
    public byte[] extractTemplate(Bitmap bitmap, int bitmap_format, int cameraIndex, Rect rect) {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().extractTemplate(bitmap, bitmap_format, cameraIndex, rect);
        }
        boolean acquired = false;
        try {
            mIdSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mIdFaceEngine == null) {
                    return null;
                }
                return mIdFaceEngine.extractTemplate(bitmap, bitmap_format, cameraIndex, rect);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mIdSemaphore.release();
            }
        }
        return null;
    }

    /**
     * BGR form of template extraction; null on no engine or interruption.
     */
    @Override
    public byte[] extractTemplateFromBgr(byte[] bgr, int width, int height, Rect rect) {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().extractTemplateFromBgr(bgr, width, height, rect);
        }
        boolean acquired = false;
        try {
            mIdSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mIdFaceEngine == null) {
                    return null;
                }
                return mIdFaceEngine.extractTemplateFromBgr(bgr, width, height, rect);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mIdSemaphore.release();
            }
        }
        return null;
    }

    /**
     * Extracts a template for a face id from an earlier detection.
     */
    @Override
    public byte[] extractTemplate(long faceId) {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().extractTemplate(faceId);
        }
        boolean acquired = false;
        try {
            mIdSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                // Also rejects faceId -1, so passing on a failed result from detectFace or
                // getFirstLivenessFaceId (both -1) gives null without calling the engine. This
                // check exists only in the engine branch; in analyzer mode -1 is forwarded as is.
                if (mIdFaceEngine == null || faceId == -1) {
                    return null;
                }
                return mIdFaceEngine.extractTemplate(faceId);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mIdSemaphore.release();
            }
        }
        return null;
    }

    /**
     * Compares two templates and returns the backend's score; 0.0f when there is no engine or the
     * wait is interrupted.
     */
    @Override
    public float verify(byte[] template1, byte[] template2) {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().verify(template1, template2);
        }
        boolean acquired = false;
        try {
            mIdSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mIdFaceEngine == null) {
                    return 0.0f;
                }
                return mIdFaceEngine.verify(template1, template2);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mIdSemaphore.release();
            }
        }
        return 0.0f;
    }

    /**
     * Matches one template against stored templates using the two thresholds as given; null when
     * there is no engine or the wait is interrupted.
     */
    @Override
    public LiveFaceIdentifyResult identify(byte[] template, float threshold, float threshold1) {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().identify(template, threshold, threshold1);
        }
        boolean acquired = false;
        try {
            mIdSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mIdFaceEngine == null) {
                    return null;
                }
                return mIdFaceEngine.identify(template, threshold, threshold1);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mIdSemaphore.release();
            }
        }
        return null;
    }

    /**
     * Forwarded without the semaphore or mLock, so it can run while another thread holds the
     * permit; with no engine the value is dropped silently.
     */
    @Override
    public void setMaxTemplateCountEachPerson(int maxCount) {
        if (USE_FACE_ANALYZER) {
            FaceAnalyzer.getInstance().setMaxTemplateCountEachPerson(maxCount);
            return;
        }
        if (mIdFaceEngine != null) {
            mIdFaceEngine.setMaxTemplateCountEachPerson(maxCount);
        }
    }


    /**
     * Stores one template under userId at index; false when there is no engine, the wait is
     * interrupted, or the backend refuses.
     */
    @Override
    public boolean saveTemplate(String userId, int index, byte[] template) {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().saveTemplate(userId, index, template);
        }
        boolean acquired = false;
        try {
            mIdSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mIdFaceEngine == null) {
                    return false;
                }
                return mIdFaceEngine.saveTemplate(userId, index, template);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mIdSemaphore.release();
            }
        }
        return false;
    }

    /**
     * Passes the whole list to the backend in one call while holding the permit and mLock.
     */
    @Override
    public boolean saveTemplateInBatch(List<LiveFaceTemplate> templates) {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().saveTemplateInBatch(templates);
        }
        boolean acquired = false;
        try {
            mIdSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mIdFaceEngine == null) {
                    return false;
                }
                return mIdFaceEngine.saveTemplateInBatch(templates);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mIdSemaphore.release();
            }
        }
        return false;
    }

    /**
     * Stores several templates for one userId in a single locked call.
     */
    @Override
    public boolean saveTemplates(String userId, byte[][] templates) {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().saveTemplates(userId, templates);
        }
        boolean acquired = false;
        try {
            mIdSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mIdFaceEngine == null) {
                    return false;
                }
                return mIdFaceEngine.saveTemplates(userId, templates);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mIdSemaphore.release();
            }
        }
        return false;
    }

    /**
     * Removes all templates of userId; false when there is no engine or the wait is interrupted.
     */
    @Override
    public boolean deleteTemplates(String userId) {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().deleteTemplates(userId);
        }
        boolean acquired = false;
        try {
            mIdSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mIdFaceEngine == null) {
                    return false;
                }
                return mIdFaceEngine.deleteTemplates(userId);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mIdSemaphore.release();
            }
        }
        return false;
    }

    /**
     * Removes the single template of userId at index; false on no engine or interruption.
     */
    @Override
    public boolean deleteTemplate(String userId, int index) {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().deleteTemplate(userId, index);
        }
        boolean acquired = false;
        try {
            mIdSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mIdFaceEngine == null) {
                    return false;
                }
                return mIdFaceEngine.deleteTemplate(userId, index);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mIdSemaphore.release();
            }
        }
        return false;
    }

    /**
     * Compares target with each given template at threshold through the backend; false is also the
     * result when there is no engine or the wait is interrupted.
     */
    @Override
    public boolean isSameFace(byte[] target, byte[][] templates, float threshold) {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().isSameFace(target, templates, threshold);
        }
        boolean acquired = false;
        try {
            mIdSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mIdFaceEngine == null) {
                    return false;
                }
                return mIdFaceEngine.isSameFace(target, templates, threshold);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mIdSemaphore.release();
            }
        }
        return false;
    }

    /**
     * Asks the backend to pick one of three templates; null when there is no engine or the wait is
     * interrupted.
     */
    @Override
    public byte[] getBestTemplate(byte[] template1, byte[] template2, byte[] template3) {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().getBestTemplate(template1, template2, template3);
        }
        boolean acquired = false;
        try {
            mIdSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mIdFaceEngine == null) {
                    return null;
                }
                return mIdFaceEngine.getBestTemplate(template1, template2, template3);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mIdSemaphore.release();
            }
        }
        return null;
    }

    /**
     * Clears stored templates through the backend; false on no engine or interruption.
     */
    @Override
    public boolean clearTemplates() {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().clearTemplates();
        }
        boolean acquired = false;
        try {
            mIdSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mIdFaceEngine == null) {
                    return false;
                }
                return mIdFaceEngine.clearTemplates();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mIdSemaphore.release();
            }
        }
        return false;
    }

    /**
     * Returns the stored template count, or 0 when there is no engine or the wait is interrupted,
     * so 0 does not prove the store is empty.
     */
    @Override
    public int getTemplateCount() {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().getTemplateCount();
        }
        boolean acquired = false;
        try {
            mIdSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mIdFaceEngine == null) {
                    return 0;
                }
                return mIdFaceEngine.getTemplateCount();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mIdSemaphore.release();
            }
        }
        return 0;
    }

    /**
     * Thresholds are read without the semaphore; the array comes from the backend, and null is
     * returned when there is no engine.
     */
    @Override
    public float[] getDefaultIdVerifyThresholds() {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().getDefaultIdVerifyThresholds();
        }
        return mIdFaceEngine != null ? mIdFaceEngine.getDefaultIdVerifyThresholds() : null;
    }

    /**
     * Forwarded without the semaphore; null when there is no engine.
     */
    @Override
    public float[] getDefaultVerifyThresholds() {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().getDefaultVerifyThresholds();
        }
        return mIdFaceEngine != null ? mIdFaceEngine.getDefaultVerifyThresholds() : null;
    }

    /**
     * Forwarded without the semaphore; null when there is no engine.
     */
    @Override
    public float[] getDefaultIdentifyThresholds() {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().getDefaultIdentifyThresholds();
        }
        return mIdFaceEngine != null ? mIdFaceEngine.getDefaultIdentifyThresholds() : null;
    }

    /**
     * Forwarded without the semaphore; null when there is no engine.
     */
    @Override
    public float[] getDefaultLivenessThresholds() {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().getDefaultLivenessThresholds();
        }
        return mIdFaceEngine != null ? mIdFaceEngine.getDefaultLivenessThresholds() : null;
    }

    /**
     * Returns 0 rather than null when there is no engine, since the result is a primitive float.
     */
    @Override
    public float getDefaultEnrollThreshold() {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().getDefaultEnrollThreshold();
        }
        return mIdFaceEngine != null ? mIdFaceEngine.getDefaultEnrollThreshold() : 0;
    }

    /**
     * Void setter that holds the permit and mLock; with no engine or an interrupted wait the value
     * is dropped without any signal to the caller.
     */
    @Override
    public void setDetectDistance(int detectDistance) {
        if (USE_FACE_ANALYZER) {
            FaceAnalyzer.getInstance().setDetectDistance(detectDistance);
            return;
        }
        boolean acquired = false;
        try {
            mIdSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mIdFaceEngine != null) {
                    mIdFaceEngine.setDetectDistance(detectDistance);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mIdSemaphore.release();
            }
        }
    }

    /**
     * Forwarded without the semaphore; null when there is no engine.
     */
    @Override
    public String getDefaultLicensePath() {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().getDefaultLicensePath();
        }
        return mIdFaceEngine != null ? mIdFaceEngine.getDefaultLicensePath() : null;
    }

    /**
     * False both when the backend reports no liveness support and when there is no engine.
     */
    @Override
    public boolean isLivenessSupported() {
        if (USE_FACE_ANALYZER) {
            return FaceAnalyzer.getInstance().isLivenessSupported();
        }
        return mIdFaceEngine != null && mIdFaceEngine.isLivenessSupported();
    }

    /**
     * Does nothing in analyzer mode. In engine mode it destroys the engine under the permit and
     * mLock but leaves mIdFaceEngine set, and the singleton stays in place, so later calls still
     * reach the destroyed engine.
     */
    @Override
    public void destroy() {
        if (USE_FACE_ANALYZER) {
            return;
        }
        boolean acquired = false;
        try {
            mIdSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mIdFaceEngine != null) {
                    mIdFaceEngine.destroy();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mIdSemaphore.release();
            }
        }
    }
}
