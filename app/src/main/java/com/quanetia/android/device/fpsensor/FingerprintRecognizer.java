/*
 * Wraps a native fingerprint engine behind a process-wide singleton that extracts templates from
 * raw grey images or bitmaps, compares and merges them, and stores, looks up, counts and deletes
 * them under string keys. Most public methods share one pattern: take a one-permit semaphore,
 * raise the busy flag, return a neutral value (null, 0 or false) if the engine has not been
 * initialized, call the engine, then clear the busy flag and release the permit in a finally
 * block. The semaphore lets only one thread call into the engine through these methods at a time.
 * init must succeed before the other engine calls do real work, and close frees the engine and
 * clears the initialized flag, so work fails again until init runs once more. The library variant
 * is chosen by a static setting that the constructor reads once.
 */
package com.quanetia.android.device.fpsensor;

import android.graphics.Bitmap;
import android.util.Log;

import com.quanetia.android.biometric.module.fingerprintreader.ZKFingerService;
import com.quanetia.android.biometric.recognizer.FingerprintIdentifyResult;
import com.quanetia.android.biometric.recognizer.FingerprintTemplate;
import com.quanetia.android.biometric.recognizer.IFingerprintRecognizer;
import com.quanetia.android.graphics.ImageConverter;
import com.quanetia.zkfinger.ZKFingerConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The <code>FingerprintRecognizer</code> is a wrapper of fingerprint 1:N algorithm.
 * It's an implementation of interface {@link com.quanetia.android.biometric.recognizer.IFingerprintRecognizer}.
 * It also provides some native API of fingerprint algorithm.
 * <br/><br/>
 * The <code>init(int[])</code> method is for initializing fingerprint algorithm, and it's must be called before any other function
 * be called. <code>close()</code> method is for exiting fingerprint algorithm, and it must be called after {@link FingerprintRecognizer#init(int[])}.
 * <br/><br/>
 * These two functions need be used as pair. It's recommended that <code>init(int[])</code> and <code>close()</code> can be called in the code
 * like a pair in <code>Activity</code>, for example <code>init(int[])</code> can be called in <code>onCreate()</code> and <code>close()</code>
 * can be called in <code>onDestroy()</code>.
 *
 */
public class FingerprintRecognizer implements IFingerprintRecognizer {

    /**
     * Selects which native library variant is loaded; only name is used in the shown code, where
     * it becomes the suffix of the library name.
     */
    public enum Finger12Version {
        USBSENSOR(0, "usbsensor"), R20M(1, "20m"),;

        // the id of finger 12 version
        int id;
        // the name of finger 12 version
        String name;

        Finger12Version(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * Parameter codes for setParameter; verify and isSameFinger pass code 1 to set the engine's
     * similarity threshold before matching.
     */
    public static final int CFG_SIMILARITY_THRESHOLD = 1;
    public static final int CFG_LOG_LEVEL = 8;

    // The tag for this class
    static private final String TAG = FingerprintRecognizer.class.getSimpleName();

    // The finger 12 version
    static private Finger12Version sFinger12Version = Finger12Version.USBSENSOR;
    // The fingerprint recognizer instance for singleton
    private static volatile FingerprintRecognizer sInstance = null;

    // indicates whether this class has been already initialized
    private AtomicBoolean mInitialized;
    // The lock for multi-tread synchronization
    private Semaphore mLock;
    // Indicates whether the fingerprint recognizer is busy on work
    private AtomicBoolean mBusy;

    /**
     * Runs at most once, inside getInstance, so the library name is fixed from whatever
     * sFinger12Version holds at that moment; for USBSENSOR it becomes "zkfinger12_usbsensor".
     */
    private FingerprintRecognizer() {
        mInitialized = new AtomicBoolean(false);
        mLock = new Semaphore(1);
        mBusy = new AtomicBoolean(false);
        ZKFingerConfig.setZKFingerLibName("zkfinger12_" + sFinger12Version.name);

    }

    /**
     * To get the instance of {@link FingerprintRecognizer}, and it's singleton.
     *
     * @return Returns the instance of this class.
     */
    public static FingerprintRecognizer getInstance() {
        // Double-checked locking: the volatile field makes the fully built instance visible to
        // other threads, and the second check under the class lock stops two racing threads from
        // each creating one.
        if (sInstance == null) {
            synchronized (FingerprintRecognizer.class) {
                if (sInstance == null) {
                    sInstance = new FingerprintRecognizer();
                }
            }
        }

        return sInstance;
    }

    /**
     * Sets the finger 12 version whose native library is loaded when the instance is created.
     *
     * @param version the finger 12 version
     */
    public static void setFinger12Version(Finger12Version version) {
        // Changing the version only matters before the first getInstance call, because the
        // instance reads this field once in its constructor.
        if (null != sFinger12Version && sFinger12Version.equals(version)) {
            return;
        }
        sFinger12Version = version;
    }

    /**
     * Runs without taking the lock, so callers must already hold mLock. The engine writes into a
     * fixed 2048-byte buffer and reports the template length; a length of zero or less yields
     * null, otherwise the whole 2048-byte buffer is returned as is.
     */
    private byte[] extractTemplateInternally(byte[] imgBuf,
                                             int width,
                                             int height,
                                             int[] quality) {
        int templateLen = 2048;
        byte[] template = new byte[templateLen];
        // Calling the android fingerprint algorithm for get the fingerprint template data
        templateLen = ZKFingerService.extract(
                imgBuf,
                width,
                height,
                template,
                quality
        );

        return (templateLen <= 0) ? null : template;
    }

    /**
     * Initialize the fingerprint algorithm (which provided by Android platform) and some other objects.
     * @param paramValue is an int array: Android fingerprint algorithm maximum template size (unit:Byte)
     * @return True denotes success and false denotes failure.
     */
    @Override
    public boolean init(int[] paramValue) {
        // Tracks whether the permit was really taken, so the finally block releases it only then;
        // if acquire is interrupted, releasing anyway would add a permit and let two threads into
        // the engine at once.
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            mBusy.set(true);

            // A second init returns true without calling the engine again; the finally block still
            // clears busy and releases the permit.
            if (mInitialized.get()) {
                return true;
            }

            int[] maxTemplateSize = new int[1];
            int ret = ZKFingerService.init();
            // The maximum template size is a fixed 30000 bytes rather than a value reported by the
            // engine, so success depends only on the engine's return code being 0.
            maxTemplateSize[0] = 30000;
            mInitialized.set((ret == 0) && (maxTemplateSize[0] > 0));

            // Copies that size into paramValue[0] when the caller supplied a non-empty array; null
            // or empty arrays are accepted and simply get nothing back.
            if (null != paramValue && paramValue.length > 0) {
                System.arraycopy(maxTemplateSize, 0, paramValue, 0, 1);
            }

            Log.i(TAG, "Initialize the fp engine " + (mInitialized.get() ? "succeeded" : "failed"));
            return mInitialized.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        } finally {
            mBusy.set(false);
            if (acquired) {
                mLock.release();
            }
        }
    }

    /**
     * Expects a one-byte-per-pixel grey image of width by height and hands it straight to the
     * engine; quality is passed through for the engine to fill.
     */
    @Override
    public byte[] extractTemplate(byte[] imgBuf,
                                  int width,
                                  int height,
                                  int[] quality) {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            mBusy.set(true);

            if (!mInitialized.get()) {
                return null;
            }

            return extractTemplateInternally(imgBuf, width, height, quality);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        } finally {
            mBusy.set(false);
            if (acquired) {
                mLock.release();
            }
        }
    }

    @Override
    public byte[] extractTemplate(Bitmap imgBmp,
                                  int[] quality) {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            mBusy.set(true);

            if (!mInitialized.get()) {
                return null;
            }

            // A null bitmap is checked only after the initialization test, so both cases give
            // null.
            if (null == imgBmp) {
                return null;
            }

            int width = imgBmp.getWidth();
            int height = imgBmp.getHeight();

            // The bitmap is turned into 3 bytes per pixel and then into 1 byte per pixel; for a
            // 256 by 360 image that is 276480 bytes of BGR and 92160 bytes of grey passed on for
            // extraction.
            byte[] color = new byte[width * height * 3];
            // Convert Bitmap image to BGR image
            ImageConverter.Bitmap2BGR(imgBmp, color, width, height);
            byte[] grey = new byte[width * height];
            // Convert BGR image to gray image
            ImageConverter.BGR2Grey(color, grey, width, height);

            return extractTemplateInternally(grey, width, height, quality);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        } finally {
            mBusy.set(false);
            if (acquired) {
                mLock.release();
            }
        }
    }

    /**
     * Returns the engine's match score for the two templates, or 0 when uninitialized or
     * interrupted; despite its name, length is used as the similarity threshold.
     */
    @Override
    public int verify(byte[] template1,
                      byte[] template2,
                      int length) {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            mBusy.set(true);

            if (!mInitialized.get()) {
                return 0;
            }

            // A positive length becomes the engine's similarity threshold; zero or less leaves the
            // threshold as it was.
            if (length > 0) {
                ZKFingerService.setParameter(CFG_SIMILARITY_THRESHOLD, length);
            }

            return ZKFingerService.verify(template1, template2);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return 0;
        } finally {
            mBusy.set(false);
            if (acquired) {
                mLock.release();
            }
        }
    }

    /**
     * Compares one template with each stored template whose key is userKey followed by an entry of
     * FINGERS, appended with no separator added here.
     */
    @Override
    public int verify(String userKey,
                      byte[] template,
                      int length) {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            mBusy.set(true);

            if (!mInitialized.get()) {
                return 0;
            }

            if (length > 0) {
                ZKFingerService.setParameter(CFG_SIMILARITY_THRESHOLD, length);
            }

            int score = 0;
            int maxValue = 0;
            // Stops at the first score that reaches length and returns it; otherwise it returns
            // the highest score seen. With length 70 and scores 40 then 75, it returns 75 without
            // trying the rest; with scores 40 and 55 only, it returns 55.
            for (String finger : FINGERS) {
                score = ZKFingerService.verifyId(template, userKey + finger);
                if (score >= length) {
                    maxValue = score;
                    break;
                }

                if (maxValue < score) {
                    maxValue = score;
                }
            }

            return maxValue;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return 0;
        } finally {
            mBusy.set(false);
            if (acquired) {
                mLock.release();
            }
        }
    }

    @Override
    public FingerprintIdentifyResult identify(byte[] template,
                                              int length) {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            mBusy.set(true);

            if (!mInitialized.get()) {
                return null;
            }

            // The engine writes its reply as text into a 256-byte buffer; a return of zero or less
            // means no match and gives null.
            byte[] fingerInfo = new byte[256];
            int ret = ZKFingerService.identify(
                    template,
                    fingerInfo,
                    length,
                    1
            );

            if (ret <= 0) {
                return null;
            }

            String fpKey = null;
            int score = 0;
            int index = -1;
            try {
                // trim removes the zero padding after the text as well as whitespace; the reply
                // must split on a tab into exactly two parts, the key with its index and the
                // score.
                String respStr = new String(fingerInfo, "UTF-8");
                String[] str = respStr.trim().split("\t");
                if (null == str || str.length != 2) {
                    return null;
                }

                // The key part is split on underscores, so a reply of "alice_3" then tab then "87"
                // gives key "alice", index 3 and score 87.
                String[] id = str[0].split("_");
                fpKey = id[0];
                if (null == fpKey) {
                    return null;
                }

                // A score that is not a number becomes 0 and an index that is not a number becomes
                // -1, so the result is still returned instead of failing.
                try {
                    score = Integer.parseInt(str[1]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    score = 0;
                }

                try {
                    index = Integer.parseInt(id[1]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    index = -1;
                }
            } catch (UnsupportedEncodingException e) {
                Log.d(TAG, Log.getStackTraceString(e));
                return null;
            }
            return new FingerprintIdentifyResult(fpKey, index, score);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        } finally {
            mBusy.set(false);
            if (acquired) {
                mLock.release();
            }
        }
    }

    /**
     * Merge three fingerprint templates into one and output the template to <code>mergeTemplate</code>
     * which is presented via a byte array
     * @param template1 is a byte array presenting one fingerprint template
     * @param template2 is a byte array presenting one fingerprint template
     * @param template3 is a byte array presenting one fingerprint template
     * @return The output callback byte array -- <code>mergeTemplate</code>,
     *         return null in case of failure.
     */
    @Override
    public byte[] getBestTemplate(byte[] template1,
                                  byte[] template2,
                                  byte[] template3) {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            mBusy.set(true);

            if (!mInitialized.get()) {
                return null;
            }

            // The engine merges three templates into a 4096-byte buffer and reports the merged
            // length, which is used to cut the result to its real size.
            byte[] mergeTemplate = new byte[4096];
            int templateLen = ZKFingerService.merge(template1, template2, template3, mergeTemplate);

            if (templateLen <= 0) {
                return null;
            }

            return Arrays.copyOf(mergeTemplate, templateLen);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        } finally {
            mBusy.set(false);
            if (acquired) {
                mLock.release();
            }
        }
    }

    /**
     * Sets the similarity threshold to matchThreshold, then requires every compared target to
     * score at least maxMatchScore.
     */
    @Override
    public boolean isSameFinger(byte[] src,
                               byte[][] tarArray,
                               int matchThreshold,
                               int maxMatchScore) {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            mBusy.set(true);

            if (!mInitialized.get()) {
                return false;
            }

            ZKFingerService.setParameter(CFG_SIMILARITY_THRESHOLD, matchThreshold);

            // Starting the minimum at maxMatchScore means the result is true only if no compared
            // score falls below it; an empty array, or a null first element, compares nothing and
            // gives true.
            int minMatchScore = maxMatchScore;
            for (byte[] tarCompareTem : tarArray) {
                // A null entry ends the loop, so entries after the first null are never compared.
                if (null == tarCompareTem) {
                    break;
                }
                int tempResult = ZKFingerService.verify(src, tarCompareTem);
                minMatchScore = Math.min(minMatchScore, tempResult);
            }

            return minMatchScore >= maxMatchScore;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        } finally {
            mBusy.set(false);
            if (acquired) {
                mLock.release();
            }
        }
    }

    @Override
    public boolean saveTemplate(String userKey,
                                FingerprintTemplate template) {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            mBusy.set(true);

            if (!mInitialized.get()) {
                return false;
            }

            // A null template, a null byte array or an empty one is refused before the engine is
            // called.
            if (null == template || null == template.getTemplate()
                    || template.getTemplate().length <= 0) {
                return false;
            }

            // Stores under userKey, an underscore and the template's index, so user "bob" with
            // index 2 is saved as "bob_2"; the engine returns 0 on success.
            return ZKFingerService.save(
                    template.getTemplate(),
                    userKey + "_" + template.getIndex()
            ) != 0 ? false : true;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        } finally {
            mBusy.set(false);
            if (acquired) {
                mLock.release();
            }
        }
    }

    @Override
    public boolean saveTemplates(String userKey,
                                 FingerprintTemplate[] templateArray) {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            mBusy.set(true);

            if (!mInitialized.get()) {
                return false;
            }

            // true once at least one template has been saved
            boolean flag = false;
            // Skips null or empty entries and keeps flag true once any save returns 0, so later
            // failures never turn it back to false; the result is true if at least one template
            // was stored.
            for (int i=0; i<templateArray.length; ++i) {
                if (null == templateArray[i] || null == templateArray[i].getTemplate()
                        || templateArray[i].getTemplate().length <= 0) {
                    continue;
                }

                flag = ZKFingerService.save(
                        templateArray[i].getTemplate(),
                        userKey + "_" + templateArray[i].getIndex()
                ) != 0 ? flag : true;
            }

            return flag;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        } finally {
            mBusy.set(false);
            if (acquired) {
                mLock.release();
            }
        }
    }

    @Override
    public boolean saveTemplates(String userKey,
                                 int[] index,
                                 byte[][] template) {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            mBusy.set(true);

            if (!mInitialized.get()) {
                return false;
            }

            if (null == template || template.length <= 0) {
                return false;
            }

            // true once at least one template has been saved
            boolean flag = false;
            // The loop runs over index and reads template at the same position, pairing each index
            // with its template to build keys such as "bob_2".
            for (int i=0; i<index.length; ++i) {
                if (null == template[i] || template[i].length <= 0) {
                    continue;
                }

                flag = ZKFingerService.save(
                        template[i],
                        userKey + "_" + index[i]
                ) != 0 ? flag : true;
            }

            return flag;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        } finally {
            mBusy.set(false);
            if (acquired) {
                mLock.release();
            }
        }
    }

    @Override
    public boolean saveTemplate(String userKey,
                               int index,
                               byte[] template) {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            mBusy.set(true);

            if (!mInitialized.get()) {
                return false;
            }

            if (null == template || template.length <= 0) {
                return false;
            }

            // Returns true only when the engine reports 0 for the save.
            return ZKFingerService.save(
                    template,
                    userKey + "_" + index
            ) != 0 ? false : true;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        } finally {
            mBusy.set(false);
            if (acquired) {
                mLock.release();
            }
        }
    }

    @Override
    public byte[][] getTemplates(String userKey) {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            mBusy.set(true);

            if (!mInitialized.get()) {
                return null;
            }

            // One 4096-byte buffer is reused for every lookup, so each found template is copied
            // out at its reported length before the next call overwrites the buffer.
            List<byte[]> tmpList = new ArrayList<byte[]>();
            int len = 0;
            byte[] buf = new byte[4096];
            for (String suffix: FINGERS) {
                len = ZKFingerService.get(buf, userKey + suffix);
                if(len > 0) {
                    byte[] tmp = Arrays.copyOf(buf, len);
                    tmpList.add(tmp);
                }
            }

            // Holds only the keys that were found, in FINGERS order; a user with none gives an
            // empty array, and null comes only from the uninitialized or interrupted cases.
            return tmpList.toArray(new byte[][]{});
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mBusy.set(false);
            if (acquired) {
                mLock.release();
            }
        }
        // Reached only after an interrupted acquire, because every other path returns inside the
        // try block.
        return null;
    }

    @Override
    public boolean deleteTemplates(String userKey) {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            mBusy.set(true);

            if (!mInitialized.get()) {
                return false;
            }

            // true once at least one template has been deleted
            boolean flag = false;
            // Tries every key built from userKey and FINGERS and returns true if at least one
            // delete returned 0; a failed delete after a successful one does not reset the result.
            for (String suffix : FINGERS) {
                flag = ZKFingerService.del(
                        userKey + suffix
                ) != 0 ? flag : true;
            }

            return flag;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        } finally {
            mBusy.set(false);
            if (acquired) {
                mLock.release();
            }
        }
    }

    @Override
    public boolean deleteTemplate(String userKey,
                                 int index) {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            mBusy.set(true);

            if (!mInitialized.get()) {
                return false;
            }

            // Builds the key the same way as the save methods, userKey, an underscore and the
            // index, so it deletes exactly what saveTemplate stored for that index.
            return ZKFingerService.del(
                    userKey + "_" + index
            ) != 0 ? false : true;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        } finally {
            mBusy.set(false);
            if (acquired) {
                mLock.release();
            }
        }
    }

    @Override
    public boolean setParameter(int code,
                                int value) {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            // Serialised with the lock but neither checks initialization nor raises the busy flag;
            // the result is true even when acquire was interrupted and nothing was set.
            ZKFingerService.setParameter(code, value);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }

        return true;
    }

    @Override
    public String version() {
        // Called without the lock or an initialization check; the engine writes a text version
        // into a 256-byte buffer and trim removes the zero padding after it.
        byte[] bVer = new byte[256];
        ZKFingerService.version(bVer);
        try {
            return new String(bVer, "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return null;
        }
    }

    @Override
    public boolean clearTemplates() {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            mBusy.set(true);

            if (!mInitialized.get()) {
                return false;
            }

            // Returns true only when the engine reports 0 for clearing the stored templates.
            return ZKFingerService.clear() != 0 ? false : true;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        } finally {
            mBusy.set(false);
            if (acquired) {
                mLock.release();
            }
        }
    }

    @Override
    public int getTemplateCount() {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            mBusy.set(true);

            if (!mInitialized.get()) {
                return 0;
            }

            return ZKFingerService.count();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return 0;
        } finally {
            mBusy.set(false);
            if (acquired) {
                mLock.release();
            }
        }
    }

    /**
     * Takes the lock so the answer waits for any running init, close or other engine call and
     * reflects its outcome.
     */
    @Override
    public boolean isInitialized() {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            return mInitialized.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (acquired) {
                mLock.release();
            }
        }
    }

    /**
     * Read without the lock, so another thread can see that an engine call is under way while it
     * still holds the permit.
     */
    @Override
    public boolean isBusy() {
        return mBusy.get();
    }

    @Override
    public void close() {
        boolean acquired = false;
        try {
            mLock.acquire();
            acquired = true;
            // The flag is cleared before the engine is freed, while the permit is held, so no
            // later call reaches the engine until init succeeds again.
            mInitialized.set(false);

            int ret = ZKFingerService.free();

            // A return above 0 is logged as failure; any other value, including negative ones, is
            // logged as success.
            Log.i(TAG, "Terminate the fp engine " + (ret > 0 ? "failed" : "succeeded"));
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mLock.release();
            }
        }
    }
}
