/*
 * Gives the app one shared entry to face recognition: getInstance builds the wrapper lazily, init
 * or authorize prepares the engine and sends an ACTION_FACE_ENGINE_INITIALIZED broadcast, and
 * later calls detect faces, score liveness, extract templates and then compare them or store them.
 * Face ids and templates move between calls only through return values, for example
 * getFirstLivenessFaceId feeding extractTemplate(long), whose output can go to verify, isSameFace
 * or saveTemplate. The permit in mEngineSemaphore puts the engine calls that use it in sequence.
 * The simple getters (version, ids, thresholds, support flags) call the engine directly with no
 * lock, and so may run during any of those calls. destroy takes both locks, so it cannot start
 * while a guarded detection or template call is running.
 */
package com.quanetia.android.biometric.recognizer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Process-wide front for one face engine, chosen once in the constructor. Every call forwards to
 * that engine. When no engine was built, each call returns a fixed fallback (-1, null, false, 0 or
 * Float.MIN_VALUE) instead of throwing. Calls that touch engine state take the one-permit
 * semaphore, and detection, liveness and template calls also hold mLock inside it.
 */
public final class FaceAnalyzer implements IFaceEngine {

    /**
     * Declared volatile so that the double-checked lock in getInstance never hands out a partly
     * built instance.
     */
    private static volatile FaceAnalyzer sInstance = null;
    /**
     * The zero-length array serves only as a monitor object. Being static, it is one lock for the
     * whole class, and that matches the single instance getInstance hands out.
     */
    private static final byte[] mLock = new byte[0];
    /**
     * This field is assigned only in the constructor and never reset. A null seen once therefore
     * stays null for the life of the process, and every fallback path below keeps returning its
     * fixed value.
     */
    private AbstractFaceEngine mFaceEngine = null;
    /**
     * This semaphore has one permit and is not reentrant. A guarded method here must never call
     * another guarded method on this object, or the thread waits on itself forever.
     */
    private Semaphore mEngineSemaphore = new Semaphore(1);

    /**
     * Being private, the constructor allows getInstance as the only way to build an instance.
     */
    private FaceAnalyzer() {
        // This may be null when the factory has no engine for the selected id, which is why every
        // method below checks for null.
        mFaceEngine = FaceEngineFactory.getDefaultEngine();
    }

    /**
     * The first null check runs without locking, so calls after creation skip synchronization. The
     * second check inside the lock covers two threads that both saw null: the one that enters
     * second finds the instance already set and does not build another.
     */
    public static FaceAnalyzer getInstance() {
        if (sInstance == null) {
            synchronized (FaceAnalyzer.class) {
                if (sInstance == null) {
                    sInstance = new FaceAnalyzer();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns -1 when there is no engine or the wait for the permit is interrupted; otherwise it
     * returns the engine's own result. Returning from inside the try still runs finally, so the
     * permit goes back on every path.
     */
    @Override
    public int init(Context context) {
        // Starts at -1 so that a missing engine and an interrupted wait both return -1 without
        // further assignment.
        int result = -1;
        // Set only after acquire returns. If acquire throws, no permit was taken and finally must
        // not release one, or the semaphore would gain a second permit and two callers could enter
        // at once.
        boolean acquired = false;
        try {
            // Blocks until the permit is free. InterruptedException can only come from here, so
            // the catch below always leaves result at -1.
            mEngineSemaphore.acquire();
            acquired = true;
            if (mFaceEngine == null) {
                // Returning here still runs finally, which releases the permit taken just above.
                return result;
            }
            // With the 5.6 engine, a repeated init after success returns 0 at once and sends no
            // second broadcast. Other engines are initialized again on every call.
            if (FaceEngineFactory.isLiveFace56() && mFaceEngine.isInitialized()) {
                // Returns before engine init and before any broadcast, so repeated calls on the
                // 5.6 engine cost nothing after the first success.
                return 0;
            }
            // The engine's result is passed back unchanged. Only -1 and the early 0 above are
            // produced by this wrapper.
            result = mFaceEngine.init(context);
            // The broadcast follows the engine's state rather than result, so a call that leaves
            // an earlier successful initialization in place also announces it.
            if (mFaceEngine.isInitialized()) {
                //Engine initialized successfully
                context.sendBroadcast(new Intent(ACTION_FACE_ENGINE_INITIALIZED));
            }
        } catch (InterruptedException e) {
            // The interruption is printed and swallowed. Control then falls to the final return
            // with result still -1.
            e.printStackTrace();
        } finally {
            // Guards the release with the flag, for the reason given at its declaration.
            if (acquired) {
                mEngineSemaphore.release();
            }
        }
        // Reached after a normal engine call or after an interrupted wait, returning the engine's
        // value or -1.
        return result;
    }

    /**
     * Reads without the permit, so it can run while init is still working on another thread.
     */
    @Override
    public boolean isInitialized() {
        // A read-only pass-through that neither waits for the permit nor blocks other calls.
        if (mFaceEngine != null) {
            return mFaceEngine.isInitialized();
        }
        // With no engine, init always returns -1, so this stays false for the life of the process.
        return false;
    }

    /**
     * On success this sends the same INITIALIZED action as init, so receivers of that action
     * cannot tell authorization from initialization.
     */
    @Override
    public boolean authorize(Context context, byte[] params, int size, int engineId) {
        // Stays false on a missing engine, an interrupted wait or an engine refusal, and callers
        // cannot tell those cases apart.
        boolean result = false;
        try {
            // Authorization shares the permit with init, so the two never run inside the engine at
            // the same moment.
            mEngineSemaphore.acquire();
            if (mFaceEngine == null) {
                return false;
            }
            // The params array, its size and the engine id reach the engine unchanged. This
            // wrapper does not check size against params.length.
            result = mFaceEngine.authorize(context, params, size, engineId);
            // The broadcast is sent only when the engine reports true, so a failed authorization
            // is silent to receivers.
            if (result) {
                //Engine authorized successfully
                context.sendBroadcast(new Intent("com.quanetia.android.plugin.liveface.action.FACE_ENGINE_INITIALIZED"));
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mEngineSemaphore.release();
        }
        // Returns the engine's answer, or false from the fallback paths.
        return result;
    }

    /**
     * Takes the permit but not mLock, so it waits for any guarded engine call to finish before
     * reading the licensing state.
     */
    @Override
    public boolean isAuthorized() {
        try {
            mEngineSemaphore.acquire();
            if (mFaceEngine == null) {
                return false;
            }
            // Returning from inside the try still runs finally before the value reaches the
            // caller.
            return mFaceEngine.isAuthorized();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mEngineSemaphore.release();
        }
        // Reached only when the wait for the permit was interrupted.
        return false;
    }

    /**
     * A return of 0 covers both a missing engine and an interrupted wait.
     */
    @Override
    public long getExpireTime() {
        try {
            mEngineSemaphore.acquire();
            if (mFaceEngine == null) {
                return 0;
            }
            // The engine's value is returned unchanged. This wrapper does not convert or check it.
            return mFaceEngine.getExpireTime();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mEngineSemaphore.release();
        }
        return 0;
    }

    /**
     * Like isInitialized, this is a lock-free read. It reports false whenever no engine exists.
     */
    @Override
    public boolean isEncryptedChipSupported() {
        if (mFaceEngine != null) {
            return mFaceEngine.isEncryptedChipSupported();
        }
        return false;
    }

    /**
     * Returns -1 when no engine exists, matching FaceEngineFactory.FACE_ENGINE_UNKNOWN.
     */
    @Override
    public int getEngineId() {
        if (mFaceEngine != null) {
            return mFaceEngine.getEngineId();
        }
        return FaceEngineFactory.FACE_ENGINE_UNKNOWN;
    }

    /**
     * Each string getter from here down returns null without an engine, so callers must check for
     * null before using the value.
     */
    @Override
    public String version() {
        if (mFaceEngine != null) {
            return mFaceEngine.version();
        }
        return null;
    }

    @Override
    public String getHardwareId() {
        if (mFaceEngine != null) {
            return mFaceEngine.getHardwareId();
        }
        return null;
    }

    @Override
    public String getDeviceFingerprint() {
        if (mFaceEngine != null) {
            return mFaceEngine.getDeviceFingerprint();
        }
        return null;
    }

    @Override
    public String getLastError() {
        if (mFaceEngine != null) {
            return mFaceEngine.getLastError();
        }
        return null;
    }

    /**
     * Uses the permit without mLock, like the licensing calls. A false return covers a missing
     * engine, an interrupted wait and an engine refusal alike.
     */
    @Override
    public boolean setVerificationConfidence(int confidence) {
        boolean acquired = false;
        try {
            mEngineSemaphore.acquire();
            acquired = true;
            if (mFaceEngine == null) {
                return false;
            }
            // The confidence value goes to the engine unchanged. This wrapper applies no range
            // check.
            return mFaceEngine.setVerificationConfidence(confidence);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mEngineSemaphore.release();
            }
        }
        return false;
    }

    /**
     * A return of -1 signals no engine or an interrupted wait; any other value comes from the
     * engine unchanged.
     */
    @Override
    public long detectFace(byte[] image, int width, int height, int format, Rect rect, int[] out) {
        // Each guarded method below uses the same pattern: a flag, the permit, mLock, a null
        // check, then one engine call.
        boolean acquired = false;
        try {
            mEngineSemaphore.acquire();
            acquired = true;
            // mLock is always taken after the permit. Keep that order in every method so the two
            // locks are never awaited in reverse.
            synchronized (mLock) {
                if (mFaceEngine == null) {
                    return -1;
                }
                // The rect and out arguments are filled by the engine, if at all. On the -1
                // fallback paths they are left exactly as the caller passed them.
                return mFaceEngine.detectFace(image, width, height, format, rect, out);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mEngineSemaphore.release();
            }
        }
        return -1;
    }

    /**
     * Same locking and -1 fallback as the overload above. The extra quality array is passed to the
     * engine as given.
     */
    @Override
    public long detectFace(byte[] image, int width, int height, int format, Rect rect, int[] quality, int[] out) {
        boolean acquired = false;
        try {
            mEngineSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mFaceEngine == null) {
                    return -1;
                }
                return mFaceEngine.detectFace(image, width, height, format, rect, quality, out);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mEngineSemaphore.release();
            }
        }
        return -1;
    }

    /**
     * The liveness variant of detection follows the same permit-then-mLock order and the same -1
     * fallback.
     */
    @Override
    public long detectLivenessFace(byte[] image, int width, int height, int format, Rect rect, int[] out) {
        boolean acquired = false;
        try {
            mEngineSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mFaceEngine == null) {
                    return -1;
                }
                return mFaceEngine.detectLivenessFace(image, width, height, format, rect, out);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mEngineSemaphore.release();
            }
        }
        return -1;
    }

    /**
     * Adds the quality array to the liveness detection call. The locking and the -1 fallback do
     * not change.
     */
    @Override
    public long detectLivenessFace(byte[] image, int width, int height, int format, Rect rect, int[] quality, int[] out) {
        boolean acquired = false;
        try {
            mEngineSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mFaceEngine == null) {
                    return -1;
                }
                return mFaceEngine.detectLivenessFace(image, width, height, format, rect, quality, out);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mEngineSemaphore.release();
            }
        }
        return -1;
    }

    /**
     * Takes a Bitmap instead of raw bytes. On the fallback paths out is not touched, so it keeps
     * whatever the caller passed in.
     */
    @Override
    public long detectFace(Bitmap bitmap, int minFacePixel, int angle, Rect out) {
        boolean acquired = false;
        try {
            mEngineSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mFaceEngine == null) {
                    return -1;
                }
                return mFaceEngine.detectFace(bitmap, minFacePixel, angle, out);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mEngineSemaphore.release();
            }
        }
        return -1;
    }

    /**
     * Raw BGR bytes go straight to the engine. This wrapper does not compare the array length with
     * width and height.
     */
    @Override
    public long detectFaceFromBgr(byte[] image, int width, int height, Rect area) {
        boolean acquired = false;
        try {
            mEngineSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mFaceEngine == null) {
                    return -1;
                }
                return mFaceEngine.detectFaceFromBgr(image, width, height, area);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mEngineSemaphore.release();
            }
        }
        return -1;
    }

    /**
     * Float.MIN_VALUE is the smallest positive float (about 1.4e-45), not a negative number. A
     * caller testing for a result below zero will not catch this fallback.
     */
    @Override
    public float livenessDetect(byte[] image, int width, int height, Rect face) {
        boolean acquired = false;
        try {
            mEngineSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mFaceEngine == null) {
                    return Float.MIN_VALUE;
                }
                // The engine's score is returned unchanged, so only the fallback produces
                // Float.MIN_VALUE here.
                return mFaceEngine.livenessDetect(image, width, height, face);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mEngineSemaphore.release();
            }
        }
        return Float.MIN_VALUE;
    }

    /**
     * Shares the Float.MIN_VALUE fallback of livenessDetect, so the same caution about testing for
     * values below zero applies.
     */
    @Override
    public float getLiveness(long faceId) {
        boolean acquired = false;
        try {
            mEngineSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mFaceEngine == null) {
                    return Float.MIN_VALUE;
                }
                return mFaceEngine.getLiveness(faceId);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mEngineSemaphore.release();
            }
        }
        return Float.MIN_VALUE;
    }

    /**
     * The engine, not this wrapper, decides whether a score counts as live. The false fallback
     * reads a missing engine as not live.
     */
    @Override
    public boolean isLiveness(float livenessValue) {
        boolean acquired = false;
        try {
            mEngineSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mFaceEngine == null) {
                    return false;
                }
                // Passing a Float.MIN_VALUE fallback from getLiveness in here still asks the
                // engine, as long as one exists.
                return mFaceEngine.isLiveness(livenessValue);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mEngineSemaphore.release();
            }
        }
        return false;
    }

    /**
     * The -1 fallback pairs with extractTemplate(long), which returns null for -1 without reaching
     * the engine.
     */
    @Override
    public long getFirstLivenessFaceId(float threshold) {
        boolean acquired = false;
        try {
            mEngineSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mFaceEngine == null) {
                    return -1;
                }
                return mFaceEngine.getFirstLivenessFaceId(threshold);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mEngineSemaphore.release();
            }
        }
        return -1;
    }

    /**
     * Returns the engine's template bytes or null. A null result covers a missing engine, an
     * interrupted wait and an engine that found nothing to extract.
     */
    @Override
    public byte[] extractTemplate(byte[] image, int width, int height, Rect rect) {
        boolean acquired = false;
        try {
            mEngineSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mFaceEngine == null) {
                    return null;
                }
                return mFaceEngine.extractTemplate(image, width, height, rect);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mEngineSemaphore.release();
            }
        }
        return null;
    }

    /**
     * The Bitmap overload still takes explicit width and height, and passes both to the engine as
     * given.
     */
    @Override
    public byte[] extractTemplate(Bitmap image, int width, int height, Rect rect) {
        boolean acquired = false;
        try {
            mEngineSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mFaceEngine == null) {
                    return null;
                }
                return mFaceEngine.extractTemplate(image, width, height, rect);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mEngineSemaphore.release();
            }
        }
        return null;
    }

    /**
     * The BGR variant works like the byte-array overload, with the same null fallback.
     */
    @Override
    public byte[] extractTemplateFromBgr(byte[] image, int width, int height, Rect rect) {
        boolean acquired = false;
        try {
            mEngineSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mFaceEngine == null) {
                    return null;
                }
                return mFaceEngine.extractTemplateFromBgr(image, width, height, rect);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mEngineSemaphore.release();
            }
        }
        return null;
    }

    @Override
    public byte[] extractTemplate(long faceId) {
        boolean acquired = false;
        try {
            mEngineSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                // Because -1 is the fallback id of getFirstLivenessFaceId, its result can be
                // passed straight in here.
                if (mFaceEngine == null || faceId == -1) {
                    return null;
                }
                // Reached only with a real engine and an id other than -1, so a fallback id never
                // reaches the engine.
                return mFaceEngine.extractTemplate(faceId);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mEngineSemaphore.release();
            }
        }
        return null;
    }

    /**
     * The 0.0f fallback for a missing engine or an interrupted wait cannot be told apart from an
     * engine score of 0.0.
     */
    @Override
    public float verify(byte[] template1, byte[] template2) {
        boolean acquired = false;
        try {
            mEngineSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mFaceEngine == null) {
                    return 0.0f;
                }
                // Both templates go to the engine in one call under both locks, so a template save
                // cannot run in the middle of a comparison.
                return mFaceEngine.verify(template1, template2);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mEngineSemaphore.release();
            }
        }
        return 0.0f;
    }

    /**
     * Returns null on every fallback path, so callers must check for null before reading any field
     * of the result.
     */
    @Override
    public LiveFaceIdentifyResult identify(byte[] image, float verifyThreshold, float registerThreshold) {
        boolean acquired = false;
        try {
            mEngineSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mFaceEngine == null) {
                    return null;
                }
                // The two thresholds are passed through unchanged. The wrapper does not check how
                // they relate to each other.
                return mFaceEngine.identify(image, verifyThreshold, registerThreshold);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mEngineSemaphore.release();
            }
        }
        return null;
    }

    /**
     * Unlike the template saves, this takes neither the permit nor mLock, so it can overlap an
     * engine call that is still running.
     */
    @Override
    public void setMaxTemplateCountEachPerson(int count) {
        if (mFaceEngine != null) {
            mFaceEngine.setMaxTemplateCountEachPerson(count);
        }
    }

    /**
     * A false result covers a missing engine, an interrupted wait and an engine refusal. The
     * caller cannot tell which one happened.
     */
    @Override
    public boolean saveTemplate(String id, int vice, byte[] template) {
        boolean acquired = false;
        try {
            mEngineSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mFaceEngine == null) {
                    return false;
                }
                return mFaceEngine.saveTemplate(id, vice, template);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mEngineSemaphore.release();
            }
        }
        return false;
    }

    /**
     * The whole list goes to the engine in one guarded call, so other guarded calls wait until the
     * entire batch returns.
     */
    @Override
    public boolean saveTemplateInBatch(List<LiveFaceTemplate> templateList) {
        boolean acquired = false;
        try {
            mEngineSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mFaceEngine == null) {
                    return false;
                }
                return mFaceEngine.saveTemplateInBatch(templateList);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mEngineSemaphore.release();
            }
        }
        return false;
    }

    /**
     * All templates for one id are stored in a single engine call under both locks.
     */
    @Override
    public boolean saveTemplates(String id, byte[][] templates) {
        boolean acquired = false;
        try {
            mEngineSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mFaceEngine == null) {
                    return false;
                }
                return mFaceEngine.saveTemplates(id, templates);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mEngineSemaphore.release();
            }
        }
        return false;
    }

    /**
     * Removes every template for the id in one engine call. A false result may also mean there was
     * no engine.
     */
    @Override
    public boolean deleteTemplates(String id) {
        boolean acquired = false;
        try {
            mEngineSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mFaceEngine == null) {
                    return false;
                }
                return mFaceEngine.deleteTemplates(id);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mEngineSemaphore.release();
            }
        }
        return false;
    }

    /**
     * Removes a single template, chosen by id and vice, and has the same false fallbacks as
     * deleteTemplates.
     */
    @Override
    public boolean deleteTemplate(String id, int vice) {
        boolean acquired = false;
        try {
            mEngineSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mFaceEngine == null) {
                    return false;
                }
                return mFaceEngine.deleteTemplate(id, vice);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mEngineSemaphore.release();
            }
        }
        return false;
    }

    /**
     * The template is compared with every entry of others inside one engine call. The threshold
     * goes to the engine unchanged.
     */
    @Override
    public boolean isSameFace(byte[] template, byte[][] others, float threshold) {
        boolean acquired = false;
        try {
            mEngineSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mFaceEngine == null) {
                    return false;
                }
                return mFaceEngine.isSameFace(template, others, threshold);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mEngineSemaphore.release();
            }
        }
        return false;
    }

    /**
     * All three templates go to the engine, which picks the result. Null means a fallback path or
     * a null result from the engine.
     */
    @Override
    public byte[] getBestTemplate(byte[] bestTemplate, byte[] template, byte[] inputTemplate) {
        boolean acquired = false;
        try {
            mEngineSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mFaceEngine == null) {
                    return null;
                }
                return mFaceEngine.getBestTemplate(bestTemplate, template, inputTemplate);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mEngineSemaphore.release();
            }
        }
        return null;
    }

    /**
     * Runs under both locks, so it cannot interleave with a save, delete or identify call.
     */
    @Override
    public boolean clearTemplates() {
        boolean acquired = false;
        try {
            mEngineSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mFaceEngine == null) {
                    return false;
                }
                return mFaceEngine.clearTemplates();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mEngineSemaphore.release();
            }
        }
        return false;
    }

    /**
     * The 0 fallback cannot be told apart from an empty template store.
     */
    @Override
    public int getTemplateCount() {
        boolean acquired = false;
        try {
            mEngineSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mFaceEngine == null) {
                    return 0;
                }
                // The count comes straight from the engine's store.
                return mFaceEngine.getTemplateCount();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mEngineSemaphore.release();
            }
        }
        return 0;
    }

    /**
     * The threshold getters skip the permit and return null when no engine exists.
     */
    @Override
    public float[] getDefaultIdVerifyThresholds() {
        if (mFaceEngine != null) {
            return mFaceEngine.getDefaultIdVerifyThresholds();
        }
        return null;
    }

    @Override
    public float[] getDefaultVerifyThresholds() {
        if (mFaceEngine != null) {
            return mFaceEngine.getDefaultVerifyThresholds();
        }
        return null;
    }

    @Override
    public float[] getDefaultIdentifyThresholds() {
        if (mFaceEngine != null) {
            return mFaceEngine.getDefaultIdentifyThresholds();
        }
        return null;
    }

    @Override
    public float[] getDefaultLivenessThresholds() {
        if (mFaceEngine != null) {
            return mFaceEngine.getDefaultLivenessThresholds();
        }
        return null;
    }

    /**
     * Returns the primitive 0f rather than null without an engine, so a caller reading this as a
     * threshold gets zero.
     */
    @Override
    public float getDefaultEnrollThreshold() {
        if (mFaceEngine != null) {
            return mFaceEngine.getDefaultEnrollThreshold();
        }
        return 0f;
    }

    /**
     * Returns nothing, so a missing engine or an interrupted wait goes unnoticed by the caller.
     */
    @Override
    public void setDetectDistance(int distance) {
        boolean acquired = false;
        try {
            mEngineSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mFaceEngine != null) {
                    // The distance value reaches the engine unchanged, under both locks.
                    mFaceEngine.setDetectDistance(distance);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mEngineSemaphore.release();
            }
        }
    }

    /**
     * Like the other lock-free getters, this returns null when no engine exists.
     */
    @Override
    public String getDefaultLicensePath() {
        if (mFaceEngine != null) {
            return mFaceEngine.getDefaultLicensePath();
        }
        return null;
    }

    /**
     * False here can mean either that no engine exists or that the engine reports no liveness
     * support.
     */
    @Override
    public boolean isLivenessSupported() {
        if (mFaceEngine != null) {
            return mFaceEngine.isLivenessSupported();
        }
        return false;
    }

    /**
     * The engine reference is kept after destroy, so later calls still reach the destroyed engine
     * rather than the null-engine fallbacks.
     */
    @Override
    public void destroy() {
        // Taking both locks keeps destroy from starting while a guarded detection, liveness or
        // template call is still in the engine.
        boolean acquired = false;
        try {
            mEngineSemaphore.acquire();
            acquired = true;
            synchronized (mLock) {
                if (mFaceEngine != null) {
                    // Only the engine's own state is released. This wrapper's fields keep their
                    // values.
                    mFaceEngine.destroy();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mEngineSemaphore.release();
            }
        }
    }
}
