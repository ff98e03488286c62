/*
 * Drives fingerprint capture for admin accounts in one of two modes, chosen by
 * initializeEnrollment. Enrolment collects three templates that match each other and stores the
 * best one. Verification checks a finger against every stored admin fingerprint. Each sensor event
 * is copied into shared fields and handled on a single-use background thread, and a new event is
 * refused while the previous task runs. A shared failure counter clears the enrolment cache after
 * repeated failures. updateOrSave then persists the chosen template. initializeEnrollment must run
 * first, because it creates the DAO and the collections, and releaseEnrollment cancels work and
 * drops that state.
 */
package com.quanetia.android.module.accounts.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.quanetia.android.biometric.recognizer.FingerprintTemplate;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.data.dao.AdminFingerprintDao;
import com.quanetia.android.common.presenter.ErrorEvent;
import com.quanetia.android.common.utils.SoundPlayer;
import com.quanetia.android.db.entity.AdminFingerprint;
import com.quanetia.android.device.fpsensor.FingerprintRecognizer;
import com.quanetia.android.device.metadata.FingerprintSensorEvent;
import com.quanetia.android.graphics.ImageConverter;
import com.quanetia.android.module.accounts.R;
import com.quanetia.android.module.accounts.contract.AccountFingerprintContract;
import com.quanetia.android.util.ListUtils;
import com.quanetia.android.util.ThreadFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public class AccountFingerprintPresenter extends AccountFingerprintContract.Presenter {

    /**
     * True selects verification against stored fingerprints and false selects enrolment; set by
     * initializeEnrollment.
     */
    private boolean isVerify;

    private AdminFingerprintDao adminFingerprintDao;

    /**
     * Reused copy of the latest sensor image, read by the background task instead of the event's
     * own buffer.
     */
    private byte[] mFingerprintImageBuf;
    private byte[] mAcquiredFingerprintTemplate;
    private int mFingerprintImageWidth;
    private int mFingerprintImageHeight;
    /**
     * Most recent background task; while it is unfinished, incoming sensor events are rejected.
     */
    private Future<?> mEnrollTask;

    private List<FingerprintTemplate> mFingerprintTemplates; // 所有指纹模板
    /**
     * Set only once three templates are cached, and required by updateOrSave before anything is
     * written.
     */
    private byte[] mCurrentEnrollTemplate; // 本次要注册的指纹模板
    /**
     * Templates accepted in the current enrolment; it cannot exceed three, because events are
     * refused once it holds three.
     */
    private ArrayList<byte[]> mTemporaryTemplates;

    private AccountFingerprintContract.View mView;
    /**
     * Shared by three checks with different limits: duplicate and mismatch checks reset at five,
     * verification failures at three.
     */
    private AtomicInteger mFailureCounter;

    private static final int MAX_ENROLL_TEMPLATE_COUNT = 3; // 最大模板数
    private static final int MAX_VERIFY_FAILURE_TIMES = 5; // 人员注册时指纹连续验证失败的次数

    public AccountFingerprintPresenter(AccountFingerprintContract.View view) {
        this.mView = view;
    }

    @Override
    public void loadFingerprint(long fingerprintId) {
        // Needs the DAO created by initializeEnrollment; a missing row or SQL error leaves the
        // name unshown.
        try {
            AdminFingerprint accountFingerprint = adminFingerprintDao.queryById(fingerprintId);
            if (accountFingerprint != null) {
                mView.showName(accountFingerprint.getName());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initializeEnrollment(boolean isVerify) {
        this.isVerify = isVerify;
        mFingerprintTemplates = new ArrayList<>();
        mTemporaryTemplates = new ArrayList<>();
        mFailureCounter = new AtomicInteger(0);

        adminFingerprintDao = new AdminFingerprintDao(getContext());
    }

    @Override
    public void releaseEnrollment() {
        mFingerprintImageBuf = null;
        mCurrentEnrollTemplate = null;
        mFailureCounter = null;
        mTemporaryTemplates = null;
        if (mFingerprintTemplates != null) {
            mFingerprintTemplates.clear();
            mFingerprintTemplates = null;
        }
        // An unfinished task is cancelled with interruption before its reference is dropped.
        if (mEnrollTask != null && !mEnrollTask.isDone()) {
            mEnrollTask.cancel(true);
        }
        mEnrollTask = null;
    }

    @Override
    public void updateOrSave(long enrolledId, String name) {
        // An empty name becomes the fingerprint label plus count+1; with 2 rows stored, the suffix
        // is 3.
        if (TextUtils.isEmpty(name)) {
            int count = adminFingerprintDao.getCount();
            name = mView.getContext().getString(R.string.zkbioid_fingerprint) + (count + 1);
        }
        // Nothing is saved unless enrolment completed and produced a template.
        if (mCurrentEnrollTemplate != null) {
            // An id of 0 means a new record is inserted; any other id updates that row, and if the
            // row is gone nothing is shown.
            if (enrolledId != 0) {
                try {
                    AdminFingerprint adminFingerprint = adminFingerprintDao.queryById(enrolledId);

                    if (adminFingerprint != null) {
                        adminFingerprint.setName(name);
                        adminFingerprint.setData(mCurrentEnrollTemplate);

                        int res = adminFingerprintDao.update(adminFingerprint);
                        mView.showOperateResult(res > 0);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } else {
                AdminFingerprint adminFingerprint = new AdminFingerprint();
                adminFingerprint.setName(name);
                adminFingerprint.setData(mCurrentEnrollTemplate);

                try {
                    int res = adminFingerprintDao.insert(adminFingerprint);
                    mView.showOperateResult(res > 0);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean delete(long id) {
        try {
            // Returns true only when at least one row was removed; an SQL error gives false.
            int nRows = adminFingerprintDao.deleteByKey(id);
            return nRows > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public Context getContext() {
        return mView.getContext();
    }

    @Override
    public boolean onErrorEvent(ErrorEvent event) {
        return false;
    }

    @Override
    public boolean onFingerprintSensorEvent(FingerprintSensorEvent event) {
        try {
            // A missing event or image returns false and starts no task.
            if (event == null || event.getFingerImageBuf() == null) {
                return false;
            }

            if (mEnrollTask == null || mEnrollTask.isDone()) {
                // Once three templates are cached, touches are refused until resetTemporaryCache
                // empties the cache.
                if (mTemporaryTemplates.size() == MAX_ENROLL_TEMPLATE_COUNT) {
                    return false;
                }

                byte[] imageBuf = event.getFingerImageBuf();
                // Allocated once at the first image's length and reused, so later images must not
                // be longer than the first.
                if (mFingerprintImageBuf == null) {
                    mFingerprintImageBuf = new byte[imageBuf.length];
                }

                System.arraycopy(imageBuf, 0, mFingerprintImageBuf, 0, imageBuf.length);
                mFingerprintImageWidth = event.getFingerImageWidth();
                mFingerprintImageHeight = event.getFingerImageHeight();

                byte[] template = event.getAcquiredFingerprintTemplate();
                if (template != null) {
                    // Unlike the image buffer, the template buffer is reallocated whenever the
                    // incoming length changes.
                    if (mAcquiredFingerprintTemplate == null ||
                            mAcquiredFingerprintTemplate.length != template.length) {
                        mAcquiredFingerprintTemplate = new byte[template.length];
                    }
                    System.arraycopy(template, 0, mAcquiredFingerprintTemplate, 0, template.length);
                } else {
                    // Null makes the task extract a template from the image itself.
                    mAcquiredFingerprintTemplate = null;
                }

                // A fresh single-thread executor per event; shutdown right after submit lets its
                // thread end once the task finishes.
                ExecutorService executor = Executors.newSingleThreadExecutor(
                        ThreadFactory.myThreadFactory("EnrollFingerprint", 10));
                mEnrollTask = executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // The task reads the shared fields; because events are refused until it is
                        // done, no new event overwrites them mid-task.
                        previewFingerprint(mFingerprintImageBuf, mFingerprintImageWidth, mFingerprintImageHeight);
                        if (isVerify) {
                            verifyFingerprint(mFingerprintImageBuf, mFingerprintImageWidth, mFingerprintImageHeight, mAcquiredFingerprintTemplate);
                        } else {
                            enrollFingerprint(mFingerprintImageBuf, mFingerprintImageWidth, mFingerprintImageHeight, mAcquiredFingerprintTemplate);
                        }
                    }
                });

                executor.shutdown();
            } else {
                // 上一次的处理尚未完成
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // True is returned when a task was started, and also after an exception caught above.
        return true;
    }

    /**
     * 指纹数据库校验模板是否被注册
     *
     * @param template
     * @return
     */
    private boolean checkTemplateEnrolled(byte[] template) {

        List<AdminFingerprint> adminFingerprints = null;

        try {
            adminFingerprints = adminFingerprintDao.load();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // An SQL error or an empty table counts as not enrolled.
        if (ListUtils.isEmpty(adminFingerprints)) {
            return false;
        }

        boolean hasEnrolled = checkFingerprintEnrolled(template, adminFingerprints);
        // Each duplicate hit counts as a failure; the fifth one clears the cache and resets the
        // progress bar to 0.
        if (hasEnrolled && mFailureCounter.incrementAndGet() >= MAX_VERIFY_FAILURE_TIMES) {
            // 清空缓存
            resetTemporaryCache();
            // 恢复进度条
            mView.updateEnrollProgress(0);
        }
        return hasEnrolled;
    }

    /**
     * 指纹注册
     *
     * @param imageBuf
     * @param imageWidth
     * @param imageHeight
     * @param template
     */
    private void enrollFingerprint(byte[] imageBuf, int imageWidth, int imageHeight, byte[] template) {
        // One-element array so extractTemplate can write the quality score back.
        int[] fingerprintQualityScore = new int[1];

        if (template == null) {
            template = FingerprintRecognizer.getInstance().extractTemplate(
                    imageBuf,
                    imageWidth,
                    imageHeight,
                    fingerprintQualityScore
            );
        } else {
            // Copied because the shared buffer is overwritten by the next event, while this array
            // may be kept in the cache.
            template = Arrays.copyOf(template, template.length);
            fingerprintQualityScore[0] = 100;
        }

        // Returns before the try, so a failed extraction does not update progress.
        if (template == null) {
            return;
        }

        // Rejects a finger already stored for another admin; the record being re-enrolled is
        // skipped by checkFingerprintEnrolled.
        if (checkTemplateEnrolled(template)) {
            mView.showFingerprintHasEnrolledMessage();
            SoundPlayer.play(getContext(), R.raw.sound_fingerprint_enrolled, 800);
            return;
        }

        boolean verified = false;
        try {
            // With an empty cache verifyTemplate returns true, so the first capture is always
            // accepted.
            verified = verifyTemplate(template);
            if (verified) {
                // 验证通过后加入缓存
                SoundPlayer.play(getContext(), R.raw.beep, 20);
                mTemporaryTemplates.add(template);
            } else {
                SoundPlayer.play(getContext(), R.raw.sound_press_finger_again, 500);
            }
            // 可以完成整个注册流程
            if (mTemporaryTemplates.size() == MAX_ENROLL_TEMPLATE_COUNT) {
                // 获取最佳模板
                mCurrentEnrollTemplate = FingerprintRecognizer.getInstance().getBestTemplate(
                        mTemporaryTemplates.get(0),
                        mTemporaryTemplates.get(1),
                        mTemporaryTemplates.get(2)
                );

                // If getBestTemplate gives null, the third cached template is used instead.
                if (mCurrentEnrollTemplate == null) {
                    mCurrentEnrollTemplate = mTemporaryTemplates.get(2);
                }
            }

        } finally {
            // Progress is refreshed after every attempt, accepted or not.
            updateProgress(false);
        }
    }

    /**
     * 更新进度
     *
     * @param verified
     */
    private void updateProgress(boolean verified) {
        // Progress is the integer percentage of cached templates: 1 gives 33, 2 gives 66 and 3
        // gives 100. The view is updated only when verified is false.
        int size = verified ? MAX_ENROLL_TEMPLATE_COUNT : mTemporaryTemplates.size();
        int progress = size * 100 / MAX_ENROLL_TEMPLATE_COUNT;
        if (size == MAX_ENROLL_TEMPLATE_COUNT) {
            progress = 100;
        }
        if (!verified) {
            mView.updateEnrollProgress(progress);
        }
    }

    /**
     * 校验模板是否与已缓存的所有模板一致
     *
     * @param template
     * @return
     */
    private boolean verifyTemplate(byte[] template) {
        // Threshold comes from settings with a default of 50; a verify result above 0 counts as a
        // match.
        int identifyThreshold = SettingManager.getDefault().
                getProperty(getContext(), "pref_key_fp_enrollment_threshold", 50);

        boolean verified = true;

        // 模板须与缓存中的每个模板都匹配
        for (byte[] data : mTemporaryTemplates) {
            if (FingerprintRecognizer.getInstance().verify(template,
                    data, identifyThreshold) > 0) {
                verified = true;
            } else {
                verified = false;
                break;
            }
        }

        // The fifth failure empties the cache, so enrolment restarts from zero templates.
        if (!verified && mFailureCounter.incrementAndGet() >= MAX_VERIFY_FAILURE_TIMES) {
            // 清空缓存
            resetTemporaryCache();
        }

        return verified;
    }

    /**
     * 是否已经注册
     *
     * @param template
     * @return
     */
    private boolean checkFingerprintEnrolled(byte[] template, List<AdminFingerprint> adminFingerprints) {
        int identifyThreshold = SettingManager.getDefault().
                getProperty(getContext(), "pref_key_fp_enrollment_threshold", 50);

        // A match with the record currently being edited (the view's enrolled id) is ignored, so
        // re-enrolling the same admin is not blocked.
        for (AdminFingerprint adminFingerprint : adminFingerprints) {
            if (FingerprintRecognizer.getInstance().verify(template,
                    adminFingerprint.getData(), identifyThreshold) > 0 && adminFingerprint.getId() != mView.getEnrolledId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 指纹认证，与管理员指纹库对比
     *
     * @param imageBuf
     * @param imageWidth
     * @param imageHeight
     * @param template
     */
    private void verifyFingerprint(byte[] imageBuf, int imageWidth, int imageHeight, byte[] template) {
        boolean verified = false;
        try {
            // The raw list is passed on as List<byte[]>, so its elements are read as template byte
            // arrays.
            List templates = adminFingerprintDao.loadAll();
            if (ListUtils.isEmpty(templates) || templates.size() <= 0) {
                return;
            }

            int[] fingerprintQualityScore = new int[1];

            if (template == null) {
                // 抽取指纹模板
                template = FingerprintRecognizer.getInstance().extractTemplate(
                        imageBuf,
                        imageWidth,
                        imageHeight,
                        fingerprintQualityScore
                );
            } else {
                template = Arrays.copyOf(template, template.length);
                fingerprintQualityScore[0] = 100;
            }

            if (template == null) {
                return;
            }

            verified = verifyFingerprint(templates, template);
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        } finally {
            // Runs on every exit from the try, including the early returns, so the beep sounds
            // even when nothing was compared.
            SoundPlayer.play(getContext(), R.raw.beep, 20);
        }

        // Only success is reported here; failure is reported inside the list check after repeated
        // misses.
        if (verified) {
            updateProgress(true);
            mView.showAuthResult(true);
        }
    }

    /**
     * 指纹库有无该指纹
     *
     * @param templates
     * @param template
     * @return
     */
    private boolean verifyFingerprint(List<byte[]> templates, byte[] template) {
        int identifyThreshold = SettingManager.getDefault().
                getProperty(getContext(), "pref_key_fp_enrollment_threshold", 50);

        boolean verified = false;
        for (byte[] data : templates) {
            if (FingerprintRecognizer.getInstance().verify(
                    template,
                    data,
                    identifyThreshold) > 0) {
                verified = true;
                break;
            }
        }
        // The limit here is three, not five: failures 1 and 2 are silent, and the third clears the
        // cache and reports failure.
        if (!verified && mFailureCounter.incrementAndGet() >= MAX_ENROLL_TEMPLATE_COUNT) {
            // 清空缓存
            resetTemporaryCache();
            mView.showAuthResult(false);
        }
        return verified;
    }

    /**
     * 重置指纹注册缓存
     */
    private void resetTemporaryCache() {
        // Resets the failure count, the cached templates and the chosen template together; called
        // from the background task.
        mFailureCounter.set(0);
        mTemporaryTemplates.clear();
        mCurrentEnrollTemplate = null;
    }

    private void previewFingerprint(byte[] imageFingerprintBuf, int width, int height) {
        // 把指纹图像缓冲区数据转换成灰度位图用于显示
        Bitmap bitmapFp = ImageConverter.createGreyScaleBitmap(imageFingerprintBuf, width, height);
        mView.showFingerprintImage(bitmapFp);
    }
}
