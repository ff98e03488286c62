/*
 * Enrolls a face from camera preview frames. Call order: initializeEnrollment creates the caches
 * and reads the thresholds, requestEnrollment turns the light on and creates a single-thread
 * executor, and onCameraEvent submits one frame at a time to enrollFace. suspendEnrollment stops
 * the executor and releaseEnrollment drops the caches. For each frame, enrollFace detects a face
 * and checks its position and liveness. It extracts a template, rejects a face already enrolled
 * for someone else and verifies the template against this round's temporary templates. Each group
 * of three accepted templates is merged into one enrolled template, until mEnrollTemplateNum are
 * enrolled. Six failures reset all progress.
 */
package com.quanetia.android.module.personnel.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;

import com.quanetia.android.biometric.recognizer.FaceAnalyzer;
import com.quanetia.android.biometric.recognizer.LiveFaceIdentifyResult;
import com.quanetia.android.biometric.recognizer.LiveFaceTemplate;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.presenter.ErrorEvent;
import com.quanetia.android.common.utils.SoundPlayer;
import com.quanetia.android.device.metadata.CameraEvent;
import com.quanetia.android.graphics.BitmapHelper;
import com.quanetia.android.graphics.ImageConverter;
import com.quanetia.android.gui.profile.StorageProfile;
import com.quanetia.android.gui.util.UriCompat;
import com.quanetia.android.module.personnel.R;
import com.quanetia.android.module.personnel.contract.PersonnelEnrollFaceContract;
import com.quanetia.android.util.ThreadFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public class PersonnelEnrollFacePresenter extends PersonnelEnrollFaceContract.Presenter {
    /**
     * Count of temporary templates merged into one enrolled template; it also weights each
     * enrolled template in the progress percentage.
     */
    private static final int MAX_ENROLL_TEMPLATE_COUNT = 3;
    /**
     * Combined duplicate and verification failures allowed before the whole enrollment is reset.
     */
    private static final int MAX_VERIFY_FAILURE_TIMES = 6;

    private PersonnelEnrollFaceContract.View mView;
    private boolean mLivenessEnabled; //flag for face liveness enabled
    private float mLivenssScore;
    /**
     * Identification threshold plus 3, capped at 100; used only for the duplicate check against
     * stored faces.
     */
    private int mEnrollThreshold; //最大为100
    /**
     * Minimum score a new template must reach against every temporary template of the current
     * group.
     */
    private int mVerifyThreshold;
    /**
     * Best detection quality in the current group; it decides when the saved photo is replaced and
     * is reset to 0 with each group.
     */
    private int mEnrollFaceQuality;
    private int mEnrollTemplateNum;
    /**
     * Frame copy read by the worker task; it is reallocated only when the frame size changes.
     */
    private byte[] mCurPreviewNV21ImageBuf;
    private ArrayList<byte[]> mTemporaryTemplates;  //用户登记时间过程中用于验证的人脸模板
    private ArrayList<byte[]> mEnrolledTemplates;  //用户采集过程中最终注册的人脸模板
    private ArrayList<String> mFacePhotoList;    //照片列表
    protected ExecutorService mEnrollExecutor;
    /**
     * Last submitted task; onCameraEvent submits no new one while it is running.
     */
    private Future<?> mEnrollTask;
    private AtomicInteger mFailureCounter; //累计验证失败次数

    public PersonnelEnrollFacePresenter(PersonnelEnrollFaceContract.View view) {
        this.mView = view;
    }

    /**
     * Check if the captured face has enrolled
     *
     * @return true - face template has been enrolled, false - not enrolled
     */
    private boolean checkTemplateEnrolled(byte[] feature) {

        // Identification searches stored faces at mEnrollThreshold; a non-empty result id means
        // the face is already enrolled.
        LiveFaceIdentifyResult result = FaceAnalyzer.getInstance().identify(feature, mEnrollThreshold, 100.0F);
        boolean hasEnrolled = result != null && !TextUtils.isEmpty(result.getId());

        // Some face has enrolled, prompt enroll failure.
        if (hasEnrolled) {

            //update enroll && has enrolled
            if (mView.isInEditMode()) {

                //验证所用的特征与已完成登记的人是否是⼀个⼈，如果是同一个人，则验证通过
                String matchPin = mView.getEditedPin();
                // In edit mode, a match with the person being edited is accepted and not counted
                // as a failure.
                if (result.getId().equals(matchPin))
                    return false;
            }

            // The counter is shared with verifyTemplate, so duplicates and verification failures
            // together trigger the reset at six.
            if (mFailureCounter.incrementAndGet() >= MAX_VERIFY_FAILURE_TIMES) {
                resetEnrollmentCache();
                updateProgress();
            }
        }

        return hasEnrolled;
    }


    /**
     * Verify the captured face feature with the face features in the temporary cache list
     *
     * @return true - verify successfully, false - verify failure
     */
    private boolean verifyTemplate(byte[] feature) {

        // Starting at the threshold makes an empty cache pass, so the first template of each group
        // is always accepted. With a threshold of 70 and scores 80 and 65, the lowest is 65 and
        // the frame fails.
        int lowestScore = mVerifyThreshold;
        for (byte[] tempFeature : mTemporaryTemplates) {

            int score = (int) FaceAnalyzer.getInstance().verify(feature, tempFeature);
            lowestScore = Math.min(lowestScore, score);
        }

        boolean success = (lowestScore >= mVerifyThreshold);

        // START == Verified failed == halt ==
        if (!success) {
            if (mFailureCounter.incrementAndGet() >= MAX_VERIFY_FAILURE_TIMES) {
                resetEnrollmentCache();
                updateProgress();
            }
        }
        // END == Verified failed == halt ==
        return success;
    }

    /**
     * 采集过程中用于验证的人脸加入到缓存
     */
    private void addTemplateToCache(byte[] template) {

        mTemporaryTemplates.add(template);
    }

    /**
     * 采集过程中最终注册的人脸加入到缓存
     */
    private void addEnrolledTemplate(byte[] feature) {

        mEnrolledTemplates.add(feature);
    }

    /**
     * Reset enrollment all cache
     * <p>
     * After having completed a successful enrollment users may re-enroll. Before enrolling user need clear the cache information
     */
    private void resetEnrollmentCache() {

        // Unlike resetTemporaryCache, this also discards enrolled templates and photo paths,
        // restarting the whole enrollment.
        mFailureCounter.set(0);
        mEnrolledTemplates.clear();
        mFacePhotoList.clear();
        mTemporaryTemplates.clear();
        mEnrollFaceQuality = 0;
    }

    /**
     * Temporary end of the transition cache
     */
    private void resetTemporaryCache() {
        mFailureCounter.set(0);
        mTemporaryTemplates.clear();
        mEnrollFaceQuality = 0;
    }

    /**
     * 更新采集百分比，传入View，在View更新进度条
     */
    private void updateProgress() {

        int enrolledFaceCount = mEnrolledTemplates.size();
        // Integer math: with mEnrollTemplateNum 2, one enrolled template and two temporary ones,
        // (1*3+2)*100/(2*3) = 83.
        int progress = (enrolledFaceCount * MAX_ENROLL_TEMPLATE_COUNT + mTemporaryTemplates.size()) * 100 / (mEnrollTemplateNum * MAX_ENROLL_TEMPLATE_COUNT);
        // Forced to 100 once every required template is enrolled.
        if (enrolledFaceCount == mEnrollTemplateNum)
            progress = 100;

        mView.updateEnrollProgress(progress);
    }

    /**
     * 框选人脸在原图的位置
     */
    private Rect adjustFaceBound(Rect rect, int imgWidth, int imgHeight) {

        Rect adjustedRect = new Rect();
        adjustedRect.top = rect.top;
        adjustedRect.bottom = rect.bottom;
        adjustedRect.left = rect.left;
        adjustedRect.right = rect.right;
        // The box is widened by 160 px vertically and 80 px horizontally, then clamped 10 px
        // inside the frame. A top of 100 becomes -60, then 10, then 12 after adding 10 % 4. Bottom
        // and right are rounded down to a multiple of 4.
        adjustedRect.top -= 160;
        if (adjustedRect.top <= 0)
            adjustedRect.top = 10;
        adjustedRect.top += adjustedRect.top % 4;
        adjustedRect.left -= 80;
        if (adjustedRect.left <= 0)
            adjustedRect.left = 10;
        adjustedRect.left += adjustedRect.left % 4;
        adjustedRect.bottom += 160;
        if (adjustedRect.bottom > imgHeight)
            adjustedRect.bottom = imgHeight - 10;
        adjustedRect.bottom -= adjustedRect.bottom % 4;
        adjustedRect.right += 80;
        if (adjustedRect.right > imgWidth)
            adjustedRect.right = imgWidth - 10;
        adjustedRect.right -= adjustedRect.right % 4;
        return adjustedRect;

    }

    /**
     * 剪裁人脸照片
     */
    private Bitmap cropPhoto(byte[] nv21ImageBuf, int width, int height, Rect faceBound) {

        if (faceBound == null)
            return null;

        // The whole frame is converted to ARGB before cropping; the full bitmap is recycled in
        // finally even if the crop throws.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[width * height * 3 / 2];
        ImageConverter.YUV420p2RGB8888(nv21ImageBuf, pixels, width, height);
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        Rect rect = adjustFaceBound(faceBound, width, height);
        try {
            return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height(), null, false);
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * 按序号生成临时照片文件
     */
    public static File getTempPhotoFilePath(int order) {
        // The file is named by order; enrollFace passes the enrolled count, so each group writes
        // its own file and replaces it when a better frame comes.
        return new File(StorageProfile.getTempDirectory() + "/face" + order + ".tmp");
    }

    /**
     * 存储照片
     */
    private void savePhoto(Bitmap bitmap, int enrollCount) {

        if (bitmap == null || bitmap.isRecycled())
            return;

        File photoFile = getTempPhotoFilePath(enrollCount);
        // Saved as JPEG at quality 100; the passed bitmap is recycled here, so callers must not
        // reuse it.
        BitmapHelper.saveBitmapAsJpeg(photoFile.getAbsolutePath(), bitmap, 100);
        bitmap.recycle();

        // A path is listed once even though its file may be rewritten several times.
        if (!mFacePhotoList.contains(photoFile.getAbsolutePath()))
            mFacePhotoList.add(photoFile.getAbsolutePath());
    }

    /**
     * enrollFace if Face images with enrollThreshold
     *
     * @param nv21ImageBuf NV21 format picture
     */
    private void enrollFace(byte[] nv21ImageBuf, int width, int height) {
        Rect faceBound = new Rect();
        int[] quality = new int[1];
        long faceID;

        // faceBound and quality are passed in empty and read after detection as its outputs.
        if (mLivenessEnabled)
            faceID = FaceAnalyzer.getInstance().detectLivenessFace(nv21ImageBuf, width, height, 75, faceBound, quality);
        else
            faceID = FaceAnalyzer.getInstance().detectFace(nv21ImageBuf, width, height, 75, faceBound, quality);

        // No face detected
        if (faceID == -1 || faceBound.isEmpty())
            return;

        // If the captured face is not adjacent to the center, don't collect face
        if (!mView.isInDetectionArea(faceBound))
            return;

        // If liveness assay enabled for rejects face quality is not enough(face is non-living)
        if (mLivenessEnabled) {
            float liveness = FaceAnalyzer.getInstance().getLiveness(faceID);
            // A face scoring below the configured liveness score is drawn with the false flag and
            // the frame is dropped.
            if (liveness < mLivenssScore) {
                mView.drawFaceGraphic(faceBound, false);
                return;
            }
        }

        mView.drawFaceGraphic(faceBound, true);

        byte[] feature = FaceAnalyzer.getInstance().extractTemplate(faceID);
        if (feature == null)
            return;

        Bitmap photo;

        try {

            // The duplicate check runs before verification, so another person's face never enters
            // the temporary cache.
            if (checkTemplateEnrolled(feature)) {

                mView.showFaceHasEnrolledMessage();
                SoundPlayer.play(getContext(), R.raw.sound_face_enrolled, 800);
                return;
            }

            //Prompt collection has begun
            SoundPlayer.play(mView.getContext(), R.raw.beep, 20);

            if (verifyTemplate(feature)) {

                addTemplateToCache(feature);
                // The photo is replaced when quality beats the group's best, or on the group's
                // first template, so each group gets a photo even at quality 0.
                if (quality[0] > mEnrollFaceQuality || mTemporaryTemplates.size() == 1) { //照片最高分
                    mEnrollFaceQuality = quality[0];
                    photo = cropPhoto(nv21ImageBuf, width, height, faceBound);
                    savePhoto(photo, mEnrolledTemplates.size());
                }
            }

            // Once three templates are collected, getBestTemplate merges them into one enrolled
            // template and the group restarts; mEnrollTemplateNum 2 therefore needs six accepted
            // frames.
            if (mTemporaryTemplates.size() == MAX_ENROLL_TEMPLATE_COUNT) {

                byte[] mergedFeature = FaceAnalyzer.getInstance().getBestTemplate(mTemporaryTemplates.get(0), mTemporaryTemplates.get(1), mTemporaryTemplates.get(2));
                addEnrolledTemplate(mergedFeature);
                resetTemporaryCache();
            }
        } finally {

            // finally also runs after the duplicate return, so progress and the completion check
            // follow every frame that reached this block.
            updateProgress();
            if (mEnrolledTemplates.size() == mEnrollTemplateNum) {
                //show a note about successful enroll
                mView.showSuccessfullyEnrollFace();

            }
        }
    }

    @Override
    public Context getContext() {
        return mView.getContext();
    }

    /**
     * @param e：摄像头传递的数据
     */
    @Override
    public boolean onCameraEvent(final CameraEvent e) {

        try {

            // Frames are dropped while the view is finishing, before requestEnrollment or after
            // suspendEnrollment (executor null), and while the previous task runs.
            if (e == null || e.getNv21ImageBuf() == null)
                return false;

            if (mView.isFinishing())
                return false;

            if (mEnrollExecutor == null)
                return false;

            if (mEnrollTask != null && !mEnrollTask.isDone())
                return false;

            // Once enrollment is complete, frames are accepted but not processed.
            if (mEnrolledTemplates.size() == mEnrollTemplateNum)
                return true;

            byte[] nv21ImageBuf = e.getNv21ImageBuf();
            if (mCurPreviewNV21ImageBuf == null || mCurPreviewNV21ImageBuf.length != nv21ImageBuf.length)
                mCurPreviewNV21ImageBuf = new byte[nv21ImageBuf.length];

            // Copying happens only after the previous task has finished, so the worker never reads
            // the shared buffer while it is being overwritten.
            System.arraycopy(nv21ImageBuf, 0, mCurPreviewNV21ImageBuf, 0, mCurPreviewNV21ImageBuf.length);

            mEnrollTask = mEnrollExecutor.submit(new Runnable() {
                @Override
                public void run() {

                    enrollFace(mCurPreviewNV21ImageBuf, e.getWidth(), e.getHeight());
                }
            });
        } catch (Exception ex) {

            ex.printStackTrace();
        }

        // True is returned even when an exception was printed.
        return true;
    }

    /**
     * 初始化人脸数据采集参数
     */
    @Override
    public void initializeEnrollment() {

        mTemporaryTemplates = new ArrayList<>();
        mEnrolledTemplates = new ArrayList<>();
        mFacePhotoList = new ArrayList<>();
        mFailureCounter = new AtomicInteger(0);

        // The verify threshold comes from the enrollment setting, and the duplicate threshold from
        // identification plus 3; an identification value of 98 gives 101, capped to 100.
        mVerifyThreshold = SettingManager.getDefault().getProperty(getContext(), SettingManager.FACE_ENROLLMENT_THRESHOLD, SettingManager.DEFAULT_FACE_ENROLLMENT_THRESHOLD);
        mEnrollThreshold = SettingManager.getDefault().getProperty(getContext(), SettingManager.FACE_IDENTIFICATION_THRESHOLD, SettingManager.DEFAULT_FACE_IDENTIFICATION_THRESHOLD) + 3;
        if (mEnrollThreshold > 100)
            mEnrollThreshold = 100;

        mEnrollTemplateNum = SettingManager.getDefault().getProperty(getContext(), SettingManager.ENROLL_FACE_TEMPLATE_NUM, SettingManager.DEFAULT_ENROLL_FACE_TEMPLATE_NUM);
        // Liveness is used only when the analyzer supports it and the setting enables it.
        mLivenessEnabled = FaceAnalyzer.getInstance().isLivenessSupported() && SettingManager.getDefault().getProperty(getContext(), SettingManager.LIVENESS_DETECT_ENABLED, SettingManager.DEFAULT_LIVENESS_DETECT_ENABLED);

        //liveness threshold level
        int liveness_score_position = SettingManager.getDefault().getProperty(getContext(), SettingManager.LIVENESS_DETECT_LEVEL, SettingManager.DEFAULT_LIVENESS_DETECT_LEVEL);
        float[] thresholds = FaceAnalyzer.getInstance().getDefaultLivenessThresholds();
        // The level indexes the analyzer's default thresholds; an out-of-range level leaves
        // mLivenssScore at its previous value.
        if (thresholds != null && thresholds.length > liveness_score_position) {
            mLivenssScore = thresholds[liveness_score_position];
        }

        mView.showPrepareEnrollment();
    }

    @Override
    public void requestEnrollment() {

        lightOn();

        // A new single-thread executor per request makes enrollFace calls run one after another.
        mEnrollExecutor = Executors.newSingleThreadExecutor(ThreadFactory.myThreadFactory("EnrollFace", 10));

        SoundPlayer.play(getContext(), R.raw.sound_look_camera);
    }

    /**
     * 界面退出或者离开
     */
    @Override
    public void suspendEnrollment() {

        // Nulling the executor makes onCameraEvent drop further frames; a running task is
        // cancelled with interruption.
        forceLightOff();

        if (mEnrollExecutor != null && !mEnrollExecutor.isShutdown())
            mEnrollExecutor.shutdown();

        mEnrollExecutor = null;

        if (mEnrollTask != null && !mEnrollTask.isDone())
            mEnrollTask.cancel(true);
    }

    @Override
    public void releaseEnrollment() {

        // After this the caches are null, so initializeEnrollment must run again before frames are
        // processed.
        resetEnrollmentCache();

        mFailureCounter = null;
        mTemporaryTemplates = null;
        mEnrolledTemplates = null;
        mFacePhotoList = null;
        mCurPreviewNV21ImageBuf = null;
    }

    @Override
    public void retryEnrollment() {

        resetEnrollmentCache();
        // Only face0.tmp, the file also behind generatePhotoUri, is deleted; the other group files
        // remain.
        File tempPhotoFile = getTempPhotoFilePath(0);
        if (tempPhotoFile != null)
            tempPhotoFile.delete();
        mView.showPrepareEnrollment();
    }

    @Override
    public LiveFaceTemplate[] getEnrollTemplates() {

        // Each enrolled template is copied into a LiveFaceTemplate with null and 0 for its other
        // arguments; null entries leave null slots.
        int length = mEnrolledTemplates.size();
        LiveFaceTemplate[] liveFaceTemplates = new LiveFaceTemplate[length];
        for (int i = 0; i < length; i++) {
            byte[] data = mEnrolledTemplates.get(i);
            if (data != null)
                liveFaceTemplates[i] = new LiveFaceTemplate(null, 0, Arrays.copyOf(data, data.length));
        }

        return liveFaceTemplates;
    }

    @Override
    public Uri generatePhotoUri() {

        // Points to the same face0.tmp file that the first group's photo is saved to.
        File tempPhotoFile = getTempPhotoFilePath(0);
        return UriCompat.fromFile(getContext(), tempPhotoFile);
    }

    @Override
    public ArrayList<String> getFacePhotoList() {

        // The live list is returned, not a copy; it becomes null after releaseEnrollment.
        return mFacePhotoList;
    }

    /**
     * 注册模块：错误响应事件，自己的报错，不用写提示框
     */
    @Override
    public boolean onErrorEvent(ErrorEvent errorEvent) {

        // Returns false, so no error event is reported as handled here.
        return false;
    }
}
