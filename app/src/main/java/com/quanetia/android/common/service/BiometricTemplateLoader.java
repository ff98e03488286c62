/*
 * Loads stored face and fingerprint templates from the database into the in-memory FaceAnalyzer
 * and FingerprintRecognizer on background threads, and first extracts face templates from stored
 * images where needed. Each load call creates its own single-thread executor and keeps the
 * returned Future, so a second call of the same kind is refused while one is still running. Before
 * submitting, each call clears an AtomicBoolean that the worker checks before each record. cancel
 * and cancelAll set those flags, interrupt the Future and drop it. Both face entry points share
 * one Future and one flag, so only one face task runs at a time.
 */
package com.quanetia.android.common.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.quanetia.android.biometric.recognizer.FaceAnalyzer;
import com.quanetia.android.biometric.recognizer.LiveFaceTemplate;
import com.quanetia.android.common.data.dao.BiometricImageDao;
import com.quanetia.android.common.data.dao.BiometricTemplateDao;
import com.quanetia.android.common.data.dao.PersonnelDao;
import com.quanetia.android.db.entity.BiometricImage;
import com.quanetia.android.db.entity.BiometricTemplate;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.device.fpsensor.FingerprintRecognizer;
import com.quanetia.android.graphics.BitmapHelper;
import com.quanetia.android.io.FileUtils;
import com.quanetia.android.util.ListUtils;
import com.quanetia.android.util.ThreadFactory;
import com.quanetia.android.util.ThreadHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Biometric template pickups.
 */
public final class BiometricTemplateLoader {
    private static final String TAG = BiometricTemplateLoader.class.getSimpleName();

    /**
     * Both flags start true, meaning no load is running. Each load sets its flag false before
     * submitting, and the worker stops at its next per-record check once the flag is true again.
     */
    private final AtomicBoolean mLoadingFaceCancelled = new AtomicBoolean(true);
    private final AtomicBoolean mLoadingFingerprintCancelled = new AtomicBoolean(true);

    /**
     * Future of the running face task, shared by loadFaceTemplates and
     * extractAndLoadFaceTemplates. It is null after a cancel, and a finished Future also counts as
     * idle.
     */
    private Future<?> mLoadFaceTask;
    private Future<?> mLoadFingerprintTask;

    private static volatile BiometricTemplateLoader sDefault;

    private BiometricTemplateLoader() {
    }

    public static BiometricTemplateLoader getDefault() {
        // Lazily creates the single instance with double-checked locking. Because sDefault is
        // volatile, threads that skip the lock see a fully built object.
        if (sDefault == null) {
            synchronized (BiometricTemplateLoader.class) {
                if (sDefault == null) {
                    sDefault = new BiometricTemplateLoader();
                }
            }
        }

        return sDefault;
    }

    /**
     * Returns the face template for the image file at fromPath. It returns null when the path
     * fails FileUtils.valid, the file cannot be decoded, or the analyzer itself returns null.
     */
    private byte[] extractFaceTemplate(Context context, String fromPath) {
        if (!FileUtils.valid(fromPath)) {
            return null;
        }

        Bitmap bitmap = BitmapHelper.asBitmap(fromPath);
        if (bitmap == null) {
            return null;
        }

        byte[] template = FaceAnalyzer.getInstance().extractTemplate(bitmap, bitmap.getWidth(), bitmap.getHeight(), null);
        // The bitmap is recycled right after extraction, because only the template bytes are kept.
        bitmap.recycle();

        return template;
    }

    /**
     * Extracts a template for each image that queryByExtractedFlag returns, stores it as a face
     * template for the matching person, and marks the image extracted.
     */
    private void extractFaceTemplateIfNeeded(Context context) {
        BiometricImageDao imageDao = new BiometricImageDao(context);
        PersonnelDao personnelDao = new PersonnelDao(context);
        BiometricTemplateDao templateDao = new BiometricTemplateDao(context);

        String algorithmVersion = FaceAnalyzer.getInstance().version();
        List<BiometricImage> images = null;

        try {
            // A failed query is only printed, so images stays null and the empty check below ends
            // the method.
            images = imageDao.queryByExtractedFlag(2, false);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (ListUtils.isEmpty(images)) {
            return;
        }

        try {
            for (BiometricImage image : images) {
                // Checked before each image: images already processed keep their stored templates
                // when a cancel arrives.
                if (mLoadingFaceCancelled.get()) {
                    Log.e(TAG, "Cancel loading face");

                    return;
                }

                try {
                    byte[] template = extractFaceTemplate(context, image.getData());
                    if (template == null) {
                        // With no template produced, the image is still marked extracted and no
                        // template is written. Each image update here and below sits between
                        // notifyChanges(false) and notifyChanges(true).
                        imageDao.notifyChanges(false);

                        image.setExtracted(true);
                        imageDao.update(image);

                        imageDao.notifyChanges(true);

                        continue;
                    }

                    Personnel personnel = personnelDao.queryByPin(image.getPin());
                    // An image whose pin matches no personnel is skipped and stays unmarked.
                    if (personnel == null) {
                        continue;
                    }

                    String pin = image.getPin();

                    try {
                        // Stored with index 0, the analyzer's current version string and VALID
                        // state.
                        BiometricTemplate bioTemplate = new BiometricTemplate(pin, personnel, 0, algorithmVersion,
                                BiometricTemplate.TYPE_FACE, template, null, BiometricTemplate.VALID, 0);

                        templateDao.insertOrUpdateTarget(bioTemplate);

                        imageDao.notifyChanges(false);

                        image.setExtracted(true);
                        imageDao.update(image);

                        imageDao.notifyChanges(true);
                    } catch (SQLException e) {
                        // A failed insert or update is only printed, so the loop goes on to the
                        // next image.
                        e.printStackTrace();
                    }
                } catch (SQLException e) {
                    // Catches failures from queryByPin and from the update of an image that
                    // produced no template.
                    e.printStackTrace();
                }
            }
        } finally {
            if (images != null) {
                // Runs even after a cancel return, releasing the list's references.
                images.clear();
            }
        }
    }

    /**
     * Load face templates in async mode.
     *
     * @param context application context.
     * @return Warning if you call this method before the previous process is over, false
     * returned.
     */
    public boolean loadFaceTemplates(Context context) {
        // Refuses to start while the previous face task is still running, whether it came from
        // this method or from extractAndLoadFaceTemplates.
        if (mLoadFaceTask != null && !mLoadFaceTask.isDone()) {
            return false;
        }

        // Cleared before submitting so the worker does not stop at its first check. A cancel after
        // this point stops it.
        mLoadingFaceCancelled.set(false);

        ExecutorService loader = Executors.newSingleThreadExecutor(
                ThreadFactory.myThreadFactory("FaceLoader", Thread.NORM_PRIORITY)
        );

        mLoadFaceTask = loader.submit(new Runnable() {
            @Override
            public void run() {
                // Cleared before extraction and loading, so a cancel or a failed query leaves the
                // analyzer holding only the batches saved so far.
                FaceAnalyzer.getInstance().clearTemplates();
                // Extraction runs first, so newly extracted templates are part of the load below.
                extractFaceTemplateIfNeeded(context);

                BiometricTemplateDao templateDao = new BiometricTemplateDao(context);
                List<BiometricTemplate> templates = null;

                try {
                    templates = templateDao.loadByType2(BiometricTemplate.TYPE_FACE);
                    if (templates == null || templates.isEmpty()) {

                        return;
                    }

                    int count = templates.size();
                    List<LiveFaceTemplate> faceTemplates = new ArrayList<>();
                    boolean success = false;
                    int batch = 500;
                    int offset = 0;

                    for (BiometricTemplate template : templates) {
                        if (mLoadingFaceCancelled.get()) {
                            Log.e(TAG, "Cancel loading face");

                            return;
                        }

                        faceTemplates.add(new LiveFaceTemplate(template.getPin(), template.getIndex(), template.getData()));
                        // Example with 1,200 templates: offset hits 500 and 1,000 for the two full
                        // batches, then 1,200 equals count for the remaining 200, so
                        // saveTemplateInBatch runs three times. With exactly 500 templates it runs
                        // once.
                        offset++;

                        // Save once per full batch and once for the remainder
                        if (offset % batch != 0 && offset != count) {
                            continue;
                        }

                        if (ListUtils.isEmpty(faceTemplates)) {
                            continue;
                        }

                        if (FaceAnalyzer.getInstance().saveTemplateInBatch(faceTemplates)) {
                            // success ends true if any one batch is accepted, even when others
                            // fail.
                            success = true;
                        }

                        // Emptied after each save so the next batch starts fresh.
                        faceTemplates.clear();
                    }

                    faceTemplates.clear();

                    Log.e(TAG, "Load face template " + (success ? "succeeded" : "failed"));
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (templates != null) {
                        templates.clear();
                    }
                }
            }
        });

        // shutdown lets the submitted task run to its end and then lets the thread exit. It does
        // not stop the task.
        loader.shutdown();

        // True only means the task was submitted. The load's outcome is only logged.
        return true;
    }

    /**
     * Re-extracts face templates for every person that has an image from imageDao.query(pin, 0,
     * 2), whatever that image's extracted flag, then reloads all face templates into the analyzer,
     * all on one background thread. Returns false while any face task still runs.
     */
    public boolean extractAndLoadFaceTemplates(Context context) {
        if (mLoadFaceTask != null && !mLoadFaceTask.isDone()) {
            return false;
        }

        mLoadingFaceCancelled.set(false);

        ExecutorService loader = Executors.newSingleThreadExecutor(
                ThreadFactory.myThreadFactory("FaceLoader", Thread.NORM_PRIORITY)
        );

        mLoadFaceTask = loader.submit(new Runnable() {
            @Override
            public void run() {
                BiometricImageDao imageDao = new BiometricImageDao(context);
                BiometricTemplateDao templateDao = new BiometricTemplateDao(context);
                PersonnelDao personnelDao = new PersonnelDao(context);

                String algorithmVersion = FaceAnalyzer.getInstance().version();
                List<Personnel> personnel = null;

                try {
                    personnel = personnelDao.queryIdAndPin();
                    if (!ListUtils.isEmpty(personnel)) {
                        for (Personnel person : personnel) {
                            // A cancel during extraction returns before the analyzer is cleared,
                            // so it keeps the templates it already held.
                            if (mLoadingFaceCancelled.get()) {
                                Log.e(TAG, "Cancel loading face");

                                return;
                            }

                            String pin = person.getPin();
                            BiometricImage image = imageDao.query(pin, 0, 2);

                            // People without such an image are skipped.
                            if (image == null) {
                                continue;
                            }

                            byte[] template = extractFaceTemplate(context, image.getData());
                            // Same handling as in extractFaceTemplateIfNeeded: the image is marked
                            // extracted with no template written.
                            if (template == null) {
                                imageDao.notifyChanges(false);

                                image.setExtracted(true);
                                imageDao.update(image);

                                imageDao.notifyChanges(true);

                                continue;
                            }

                            BiometricTemplate bioTemplate = new BiometricTemplate(pin, person, 0, algorithmVersion,
                                    BiometricTemplate.TYPE_FACE, template, null, BiometricTemplate.VALID, 0);

                            templateDao.insertOrUpdateTarget(bioTemplate);

                            imageDao.notifyChanges(false);

                            image.setExtracted(true);
                            imageDao.update(image);

                            imageDao.notifyChanges(true);
                        }
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                    // Any SQLException in the extraction phase ends the whole task here, so no
                    // templates are reloaded. The finally block still clears the list.
                    return;
                } finally {
                    if (personnel != null) {
                        personnel.clear();
                    }
                }

                // The analyzer is cleared only after extraction has finished. From here on,
                // loading matches loadFaceTemplates.
                FaceAnalyzer.getInstance().clearTemplates();
                List<BiometricTemplate> templates = null;

                try {
                    templates = templateDao.loadByType2(BiometricTemplate.TYPE_FACE);
                    if (templates == null || templates.isEmpty()) {
                        return;
                    }

                    int count = templates.size();
                    List<LiveFaceTemplate> faceTemplates = new ArrayList<>();
                    boolean success = false;
                    int batch = 500;
                    int offset = 0;

                    for (BiometricTemplate template : templates) {
                        if (mLoadingFaceCancelled.get()) {
                            Log.e(TAG, "Cancel loading face");

                            return;
                        }

                        faceTemplates.add(new LiveFaceTemplate(template.getPin(), template.getIndex(), template.getData()));
                        // Same batching: with 1,200 templates, saves happen at 500, 1,000 and
                        // 1,200.
                        offset++;

                        // Save once per full batch and once for the remainder
                        if (offset % batch != 0 && offset != count) {
                            continue;
                        }

                        if (ListUtils.isEmpty(faceTemplates)) {
                            continue;
                        }

                        if (FaceAnalyzer.getInstance().saveTemplateInBatch(faceTemplates)) {
                            success = true;
                        }

                        faceTemplates.clear();
                    }

                    faceTemplates.clear();

                    Log.e(TAG, "Load face template " + (success ? "succeeded" : "failed"));
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (templates != null) {
                        templates.clear();
                    }
                }
            }
        });

        loader.shutdown();

        return true;
    }

    /**
     * Load fingerprint templates in asynchronously mode.
     *
     * @param context application context.
     * @return Warning if you call this method before the previous process is over, false
     * returned.
     */
    public boolean loadFingerprintTemplates(Context context) {
        // This check is independent of the face tasks, so fingerprint and face loads can run at
        // the same time.
        if (mLoadFingerprintTask != null && !mLoadFingerprintTask.isDone()) {
            return false;
        }

        mLoadingFingerprintCancelled.set(false);

        ExecutorService loader = Executors.newSingleThreadExecutor(
                ThreadFactory.myThreadFactory("FingerprintLoader", Thread.NORM_PRIORITY)
        );

        mLoadFingerprintTask = loader.submit(new Runnable() {
            @Override
            public void run() {
                // Cleared first, so a cancel or a failed query leaves only the templates saved
                // before it.
                FingerprintRecognizer.getInstance().clearTemplates();

                BiometricTemplateDao templateDao = new BiometricTemplateDao(context);
                List<BiometricTemplate> templates = null;

                try {
                    templates = templateDao.loadByType(BiometricTemplate.TYPE_FINGERPRINT);
                    if (templates == null || templates.isEmpty()) {
                        return;
                    }

                    boolean success = false;

                    for (BiometricTemplate template : templates) {
                        if (mLoadingFingerprintCancelled.get()) {
                            Log.e(TAG, "Cancel loading fingerprint");

                            return;
                        }

                        // saveTemplate comes first in the expression so it runs for every
                        // template. Putting success first would short-circuit and skip the
                        // remaining saves after the first success. success ends true if any one
                        // save succeeded.
                        success = FingerprintRecognizer.getInstance().saveTemplate(template.getPin(),
                                template.getIndex(), template.getData()) || success;
                    }

                    Log.e(TAG, "Load fingerprint template " + (success ? "succeeded" : "failed"));
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (templates != null) {
                        templates.clear();
                    }
                }
            }
        });

        // The executor thread ends once the task finishes. shutdown does not stop the task.
        loader.shutdown();

        return true;
    }

    /**
     * Cancel the specially biometric template loading task.
     *
     * @param type 1 to cancel face loading, 2 to cancel fingerprint loading.
     */
    public void cancel(int type) {
        if (type == 1) {
            // The flag is set before cancel(true), so the worker stops at its next record check
            // even if it misses the interrupt. Dropping the Future lets the next load start at
            // once.
            mLoadingFaceCancelled.set(true);
            if (mLoadFaceTask != null && !mLoadFaceTask.isDone()) {
                mLoadFaceTask.cancel(true);
                mLoadFaceTask = null;
            }
        }

        // The two checks are separate, so any type other than 1 or 2 cancels nothing.
        if (type == 2) {
            mLoadingFingerprintCancelled.set(true);
            if (mLoadFingerprintTask != null && !mLoadFingerprintTask.isDone()) {
                mLoadFingerprintTask.cancel(true);
                mLoadFingerprintTask = null;
            }
        }

        // The caller pauses 300 ms on every call, even when no task was running.
        ThreadHelper.sleep(300);
    }

    /**
     * To cancel face or fingerprint or all biometric template loading tasks.
     */
    public void cancelAll() {
        // Both flags are set whether or not a task is running.
        mLoadingFaceCancelled.set(true);

        boolean cancelled = false;

        if (mLoadFaceTask != null && !mLoadFaceTask.isDone()) {
            mLoadFaceTask.cancel(true);
            mLoadFaceTask = null;

            cancelled = true;
        }

        mLoadingFingerprintCancelled.set(true);
        if (mLoadFingerprintTask != null && !mLoadFingerprintTask.isDone()) {
            mLoadFingerprintTask.cancel(true);
            mLoadFingerprintTask = null;

            cancelled = true;
        }

        // Unlike cancel, this pauses only when a running task was actually cancelled.
        if (cancelled) {
            ThreadHelper.sleep(300);
        }
    }
}
