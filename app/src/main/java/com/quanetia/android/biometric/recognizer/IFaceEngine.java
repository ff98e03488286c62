package com.quanetia.android.biometric.recognizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.List;

/**
 * This class represents the abstract interface to face algorithm.
 */
@SuppressWarnings("unused")
public interface IFaceEngine {
    /**
     * Receivers must register for this exact string. Its prefix differs from the action constants
     * in RecognizerConstants.
     */
    String ACTION_FACE_ENGINE_INITIALIZED = "com.quanetia.android.plugin.liveface.action.FACE_ENGINE_INITIALIZED";

    /**
     * Success is 0 and failure is negative.
     */
    int INITIALIZE_SUCCEEDED = 0;
    int INITIALIZE_FAILED = -1;

    /**
     * Same value as IFingerprintRecognizer.TEMPLATE_SEPARATOR.
     */
    String FACE_ID_SEPARATOR = "_";
    /**
     * This equals the three slots FACE_INDEX_FIRST through FACE_INDEX_THIRD (0 to 2).
     */
    int DEFAULT_MAX_FEATURE_COUNT_PER_PERSON = 3;

    /**
     * Two distinct negative sentinels: -1 means no face, and -2 means liveness detection is still
     * in progress. Callers comparing face ids must check both before treating a value as a real
     * id.
     */
    long INVALID_FACE_ID = -1;
    int INVALID_FACE_INDEX = -1;

    // On live face detecting
    long LIVENESS_DETECTING_FACE_ID = -2;

    /**
     * An int sentinel compared against the long from getExpireTime. Widening keeps -1 as -1, so
     * the comparison still holds.
     */
    int NEVER_EXPIRED = -1;

    /**
     * Zero-based slot numbers, so the valid range with the default maximum is 0 to 2 inclusive.
     */
    int FACE_INDEX_FIRST = 0;
    int FACE_INDEX_SECOND = 1;
    int FACE_INDEX_THIRD = 2;

    /**
     * Get version number.
     */
    String version();

    /**
     * Set maximum capability of face template for each person.
     * @param maxCount the maximum number of face feature for each person
     */
    void setMaxTemplateCountEachPerson(int maxCount);

    long getExpireTime();

    int init(Context context);

    /**
     * Login with license key.
     */
    boolean authorize(Context context, byte[] license, int algoTypes, int algoVersions);

    /**
     * Get hardware device id.
     */
    String getHardwareId();

    /**
     * Check has been initialized or not.
     */
    boolean isInitialized();

    String getDeviceFingerprint();

    String getDefaultLicensePath();

    /**
     * Check whether face algorithm is authorized or not.
     *
     * @return true indicates face algorithm is authorized, false means not.
     */
    boolean isAuthorized();

    boolean setVerificationConfidence(int level);

    int getEngineId();

    /**
     * To get the last error occurred.
     */
    String getLastError();

    /**
     * Return the default threshold of enroll.
     */
    float getDefaultEnrollThreshold();

    /**
     * Return the default thresholds of verify.
     */
    float[] getDefaultVerifyThresholds();

    /**
     * Return the default thresholds of identify.
     */
    float[] getDefaultIdentifyThresholds();

    /**
     * Return the default thresholds of liveness detect.
     */
    float[] getDefaultLivenessThresholds();

    /**
     * Return the default thresholds of id verify.
     */
    float[] getDefaultIdVerifyThresholds();

    /**
     * Save the templates to the database of the face algorithm in batch.
     *
     * @param templates templates to be inserted or updated
     * @return true on saving success, other return false
     */
    boolean saveTemplateInBatch(List<LiveFaceTemplate> templates);

    /**
     * Single-template counterpart of saveTemplates(String, byte[][]). Here the slot index is
     * passed explicitly.
     */
    boolean saveTemplate(String person, int index, byte[] template);

    /**
     * @param person    person id or username
     * @param templates templates to be inserted into algorithm module
     * @return true on saving success, other return false
     */
    boolean saveTemplates(String person, byte[][] templates);

    /**
     * Delete all templates of appointed person
     *
     * @param person person id or username
     * @return true on success, other return false
     */
    boolean deleteTemplates(String person);

    /**
     * Delete the template with the specified index belonged to the person
     *
     * @param person person id or username
     * @param index  index of template
     * @return true on success, other return false
     */
    boolean deleteTemplate(String person, int index);

    /**
     * Clear all templates in algorithm module
     *
     * @return true on success, other return false on failed
     */
    boolean clearTemplates();

    /**
     * Get the count of templates in algorithm module.
     */
    int getTemplateCount();

    /**
     * Face detect.
     *
     * @return the face id, see {@link #LIVENESS_DETECTING_FACE_ID} for liveness detecting
     */
    long detectFace(byte[] bgrImage, int imageWidth, int imageHeight, int imageFormat, Rect faceImageLocation, int[] faceDetectConfigOut);

    /**
     * Face detect with liveness output.
     *
     * @return the face id
     */
    long detectFace(byte[] bgrImage, int imageWidth, int imageHeight, int imageFormat, Rect faceImageLocation, int[] faceDetectConfigs, int[] livenessOut);

    /**
     * @see #detectFace(byte[], int, int, int, Rect, int[], int[])
     */
    long detectFaceFromBgr(byte[] bgrImage, int imageWidth, int imageHeight, Rect faceImageLocation);

    /**
     * @see #detectFace(byte[], int, int, int, Rect, int[], int[])
     */
    long detectFace(Bitmap faceImage, int quality, int thumbWidth, Rect recognizeRegion);

    /**
     * @see #detectFace(byte[], int, int, int, Rect, int[], int[])
     */
    long detectLivenessFace(byte[] bgrImage, int imageWidth, int imageHeight, int imageFormat, Rect faceImageLocation, int[] faceDetectConfigs);

    /**
     * @see #detectFace(byte[], int, int, int, Rect, int[], int[])
     */
    long detectLivenessFace(byte[] bgrImage, int imageWidth, int imageHeight, int imageFormat, Rect faceImageLocation, int[] faceDetectConfigs, int[] livenessOut);

    /**
     * Returns the first Live Face detect result.
     *
     * @return the face id
     */
    long getFirstLivenessFaceId(float timeout);

    /**
     * @param faceId the ID of the face to be checked
     * @return the Live Face confidence of the specified face
     */
    float getLiveness(long faceId);

    /**
     * @param bgrImage    BGR format
     * @param faceRegion  the face region to be checked
     * @param imageWidth  the width of given image data {@code bgrImage}
     * @param imageHeight the height of given image data {@code bgrImage}
     * @return return the Live Face confidence of one Live Face detect
     */
    float livenessDetect(byte[] bgrImage, int imageWidth, int imageHeight, Rect faceRegion);

    /**
     * Returns if the image represents a living face or not.
     *
     * @param score the confidence got from {@link #livenessDetect(byte[], int, int, Rect)}
     */
    boolean isLiveness(float score);

    boolean isLivenessSupported();

    /**
     * Compare two face templates.
     *
     * @param oneTemplate first face template
     * @param otherTemplate second face template
     * @return the similarity score
     */
    float verify(byte[] oneTemplate, byte[] otherTemplate);

    /**
     * Verify if the face is the same as the given templates.
     *
     * @param bgrImage BGR format
     * @param templates templates for verification
     * @param threshold threshold specified by user
     * @return {@code true} for same face, otherwise not
     */
    boolean isSameFace(byte[] bgrImage, byte[][] templates, float threshold);

    /**
     * Extract the face template of specified person
     *
     * @param faceId face id
     * @return face feature template buffer
     */
    byte[] extractTemplate(long faceId);

    /**
     * Extract the face template of specified person
     *
     * @param bgrImage   the face image
     * @return face feature template buffer
     * @see #extractTemplate(long)
     */
    byte[] extractTemplate(Bitmap bgrImage, int thumbWidth, int option, Rect recognizeRegion);

    /**
     * Extract the face template of specified person
     *
     * @param bgrImage    the image data
     * @param imageWidth  image width
     * @param imageHeight image height
     * @return face feature template buffer
     * @see #extractTemplate(long)
     */
    byte[] extractTemplate(byte[] bgrImage, int imageWidth, int imageHeight, Rect recognizeRegion);

    byte[] extractTemplateFromBgr(byte[] bgrImage, int imageWidth, int imageHeight, Rect faceImageLocation);

    void destroy();

    /**
     * The parameter names are kept as declared. Implementations receive exactly three templates,
     * as in IFingerprintRecognizer.getBestTemplate.
     */
    byte[] getBestTemplate(byte[] tmplate, byte[] tmplate1, byte[] tmplate2);

    void setDetectDistance(int distance);

    /**
     * Identify the Live Face template with the most similar face.
     *
     * @return a {@link LiveFaceIdentifyResult} containing person id of the found one and matching score.
     */
    LiveFaceIdentifyResult identify(byte[] bgrImage, float alertThreshold, float matchThreshold);

    boolean isEncryptedChipSupported();
}
