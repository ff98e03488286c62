package com.quanetia.android.biometric.recognizer;

import android.graphics.Bitmap;

/**
 * An interface for fingerprint identification logic.
 */
@SuppressWarnings("unused")
public interface IFingerprintRecognizer {
    /**
     * <p>fingerprint similarity threshold</p>
     */
    int PARAMETER_SIMILARITY_THRESHOLD = 1;

    /**
     * <p>log level</p>
     */
    int PARAMETER_LOG_LEVEL = 8;

    // predefined fingerprint indexes
    /**
     * <p>left little finger index</p>
     */
    int LEFT_LITTLE_FINGER = 0;
    /**
     * <p>left ring finger index</p>
     */
    int LEFT_RING_FINGER = 1;
    /**
     * <p>left middle finger index</p>
     */
    int LEFT_MIDDLE_FINGER = 2;
    /**
     * <p>left index finger index</p>
     */
    int LEFT_INDEX_FINGER = 3;
    /**
     * <p>left thumb finger index</p>
     */
    int LEFT_THUMB_FINGER = 4;
    /**
     * <p>right thumb finger index</p>
     */
    int RIGHT_THUMB_FINGER = 5;
    /**
     * <p>right index finger index</p>
     */
    int RIGHT_INDEX_FINGER = 6;
    /**
     * <p>right middle finger index</p>
     */
    int RIGHT_MIDDLE_FINGER = 7;
    /**
     * <p>right ring finger index</p>
     */
    int RIGHT_RING_FINGER = 8;
    /**
     * <p>right little finger index</p>
     */
    int RIGHT_LITTLE_FINGER = 9;
    /**
     * <p>invalid index</p>
     */
    int INVALID_FINGER = -1;

    /**
     * <p>fingerprint template size in byte</p>
     */
    int FINGERPRINT_TEMPLATE_SIZE = 2048;

    /**
     * <p>separator string for assembling the template identifier.</p>
     */
    String TEMPLATE_SEPARATOR = "_";

    /**
     * Indexed by the finger constants above, so only 0 to 9 are valid. INVALID_FINGER (-1) or any
     * other value throws ArrayIndexOutOfBoundsException. The suffix digit is not the index itself.
     * Entries 0 to 4 hold 4 - i, so LEFT_LITTLE_FINGER (0) gives "_4" and LEFT_THUMB_FINGER (4)
     * gives "_0". Entries 5 to 9 hold 14 - i, so RIGHT_THUMB_FINGER (5) gives "_9" and
     * RIGHT_INDEX_FINGER (6) gives "_8". Each entry begins with TEMPLATE_SEPARATOR. Reordering the
     * array changes every mapping.
     */
    String[] FINGERS = {"_4", "_3", "_2", "_1", "_0", "_9", "_8", "_7", "_6", "_5"};

    /**
     * Check if the recognizer has been initialized or not.
     *
     * @return {@code true} means fingerprint module has been initialized, otherwise not.
     */
    boolean isInitialized();

    /**
     * Initialize the fingerprint identification logic.
     *
     * @return {@code true} means initialize successfully, otherwise means failure.
     */
    boolean init(int[] initParams);

    /**
     * Get the version of the recognizer.
     */
    String version();

    /**
     * Set parameter of this fingerprint identification logic.
     *
     * @param algoParam argument
     * @param value     value
     * @return {@code true} means setting successfully, otherwise means failure.
     */
    boolean setParameter(int algoParam, int value);

    /**
     * Extract fingerprint template.
     *
     * @param width        fingerprint image width
     * @param height       fingerprint image height
     * @param imageBuffer  fingerprint image data
     * @param fingerPrints fingerprint quality score
     * @return {@code null} means failed to extract fingerprint template, otherwise means success.
     */
    byte[] extractTemplate(byte[] imageBuffer, int width, int height, int[] fingerPrints);

    /**
     * Extract fingerprint template.
     *
     * @param bitmap       fingerprint image data in Bitmap format
     * @param fingerPrints fingerprint quality score
     * @return {@code null} means failed to extract fingerprint template, otherwise means success.
     */
    byte[] extractTemplate(Bitmap bitmap, int[] fingerPrints);

    /**
     * Get the best template fingerprint from the given three fingerprint templates.
     *
     * @param templateOne   first fingerprint template
     * @param templateTwo   second fingerprint template
     * @param templateThree third fingerprint template
     * @return The best template of the three.
     */
    byte[] getBestTemplate(byte[] templateOne, byte[] templateTwo, byte[] templateThree);


    /**
     * Compare two fingerprint templates.
     *
     * @param credence  credence of comparing
     * @return fingerprint score between input and compared fingerprint
     */
    int verify(byte[] fpImage, byte[] sourcePin, int credence);

    /**
     * Verify a fingerprint template against the templates of the given identifier.
     *
     * @return fingerprint score between input and compared fingerprint
     */
    int verify(String sourcePin, byte[] credence, int signInfo);

    /**
     * Identify which enrolled fingerprint the given template belongs to.
     */
    FingerprintIdentifyResult identify(byte[] templates, int credence);

    /**
     * This method is used to verify if specified fingerprint image data is belonged to the same finger that templates represent.
     *
     * @param fpImage         fingerprint image data
     * @param templates       fingerprint templates for comparison
     * @param credence        credence of comparing
     * @param expectedFingerId finger id that expected to recognized
     * @return true means fingerprint identified, otherwise not.
     */
    boolean isSameFinger(byte[] fpImage, byte[][] templates, int credence, int expectedFingerId);

    /**
     * Get the persisted templates that belongs to specified identifier.
     *
     * @return fingerprint template exists in algorithm module
     */
    byte[][] getTemplates(String sourcePin);

    /**
     * Enroll fingerprint template.
     *
     * @param sourcePin     specified identifier which identifier the enrolled template
     * @param fpTemplate fingerprint template to be enrolled
     * @return {@code true} means enroll success, otherwise means failure.
     */
    boolean saveTemplate(String sourcePin, FingerprintTemplate fpTemplate);

    /**
     * Enroll fingerprint template.
     *
     * @param sourcePin     specified identifier which identifier the enrolled template
     * @param fingerIndex fingerprint finger index(0-9) which identifier the enrolled template
     * @param fpTemplate  fingerprint template to be enrolled
     * @return {@code true} means enrolling successfully, otherwise means failure.
     */
    boolean saveTemplate(String sourcePin, int fingerIndex, byte[] fpTemplate);

    /**
     * Save multiple fingerprint templates in one call instead of {@link #saveTemplate(String, int, byte[])}
     * called multiple times.
     *
     * @param sourcePin     fingerprint identifier
     * @param fingerIndex fingerprint finger indexes(0-9) which identifier the enrolled templates
     * @param fpTemplate  fingerprint templates array in order
     * @return {@code true} means enrolling successfully, otherwise means failure.
     */
    boolean saveTemplates(String sourcePin, int[] fingerIndex, byte[][] fpTemplate);

    /**
     * Save multiple fingerprint templates in one call instead of {@link #saveTemplate(String, FingerprintTemplate)}
     * called multiple times.
     *
     * @param userName       person id or username
     * @param fpTemplate  fingerprint templates array in order
     * @return {@code true} means enrolling successfully, otherwise means failure.
     */
    boolean saveTemplates(String userName, FingerprintTemplate[] fpTemplate);

    /**
     * Delete all fingerprint templates belongs to given prefix person.
     *
     * @param sourcePin specified identifier that identifier templates to be deleted.
     * @return {@code true} means fingerprint deleting successfully, {@code false} means failure.
     */
    boolean deleteTemplates(String sourcePin);

    /**
     * Delete fingerprint template whose identifier label <b>userName_fingerIndex</b>.
     *
     * @param sourcePin specified identifier that identifier templates to be deleted.
     * @param index    fingerprint fingerIndex(0-9) corresponding to the fingerprint template to be deleted.
     *                 <ul>
     *                 <li>{@value #LEFT_THUMB_FINGER}</li>
     *                 <li>{@value #LEFT_INDEX_FINGER}</li>
     *                 <li>{@value #LEFT_MIDDLE_FINGER}</li>
     *                 <li>{@value #LEFT_RING_FINGER}</li>
     *                 <li>{@value #LEFT_LITTLE_FINGER}</li>
     *                 <li>{@value #RIGHT_THUMB_FINGER}</li>
     *                 <li>{@value #RIGHT_INDEX_FINGER}</li>
     *                 <li>{@value #RIGHT_MIDDLE_FINGER}</li>
     *                 <li>{@value #RIGHT_RING_FINGER}</li>
     *                 <li>{@value #RIGHT_LITTLE_FINGER}</li>
     *                 </ul>
     * @return {@code true} means fingerprint deleting successfully, otherwise means failure.
     */
    boolean deleteTemplate(String sourcePin, int index);

    /**
     * delete all templates from algorithm module
     *
     * @return true on success, other return false on failed
     */
    boolean clearTemplates();

    /**
     * To get fingerprint template count
     */
    int getTemplateCount();

    /**
     * Release the internal used resource.
     */
    void close();

    /**
     * If this recognizer is doing identification.
     */
    boolean isBusy();
}
