/*
 * Collects a new person's details, biometric templates and photos during enrollment, checks them
 * against stored records, then writes everything through PersonnelSource. The view passes in
 * fields through setters, which create the Personnel and its UserProfile on first use.
 * validateBasicInfo checks the required fields and looks for duplicates. insertPerson then writes
 * the profile, the person, the face and fingerprint templates, the ID-card photo and the face
 * photos in a fixed order, stopping at the first failure. start must run before validation or
 * insertion because it creates the source, and stop drops the held state.
 */
package com.quanetia.android.module.personnel.presenter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.quanetia.android.IDReader.IDPhotoHelper;
import com.quanetia.android.biometric.recognizer.FaceAnalyzer;
import com.quanetia.android.biometric.recognizer.FingerprintTemplate;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.data.EntityUtils;
import com.quanetia.android.common.data.NationUtils;
import com.quanetia.android.db.entity.BiometricImage;
import com.quanetia.android.db.entity.BiometricTemplate;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.db.entity.UserProfile;
import com.quanetia.android.device.fpsensor.FingerprintRecognizer;
import com.quanetia.android.device.metadata.IdCardMetadata;
import com.quanetia.android.graphics.BitmapHelper;
import com.quanetia.android.gui.profile.StorageProfile;
import com.quanetia.android.io.FileUtils;
import com.quanetia.android.module.personnel.R;
import com.quanetia.android.module.personnel.contract.PersonnelEnrollmentContract;
import com.quanetia.android.module.personnel.provider.source.PersonnelSource;
import com.quanetia.android.util.ListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PersonnelEnrollmentPresenter implements PersonnelEnrollmentContract.Presenter {

    private static final String TAG = PersonnelEnrollmentPresenter.class.getSimpleName();

    private PersonnelSource mPersonnelSource;

    private PersonnelEnrollmentContract.View mView;

    private Personnel mPersonInfo;
    private IdCardMetadata mIdCardMetadata;
    private byte[][] mFaceTemplates;
    private FingerprintTemplate[] mFingerprintTemplates;
    private List<String> mFacePhotoList;
    /**
     * Template indexes that received a BiometricImage in persistFaceTemplate, in the same order as
     * that images list. persistFacePhoto reads them to pick the matching entry of mFacePhotoList.
     */
    private final List<Integer> mFaceImageIndexes = new ArrayList<>();

    public PersonnelEnrollmentPresenter(PersonnelEnrollmentContract.View view) {
        mView = view;
    }

    @Override
    public void start() {
        // validateBasicInfo, insertPerson, loadPersonInfo and getPersonTotalCount all dereference
        // this source, so they depend on start having run first.
        mPersonnelSource = new PersonnelSource(mView.getContext());
        // Removes leftover temp files from an earlier session: the face and photo temp files, plus
        // face0.tmp through face9.tmp in the loop below.
        FileUtils.deleteFile(generateFacePictureTempFile().getAbsolutePath());
        FileUtils.deleteFile(generatePhotoTempFile().getAbsolutePath());
        for (int i = 0; i < 10; ++i) {
            FileUtils.deleteFile(
                    StorageProfile.getTempDirectory() + "/" + "face" + i + ".tmp");
        }
    }

    /**
     * mFaceImageIndexes is not cleared here; persistFaceTemplate clears it at the start of the
     * next face persist.
     */
    @Override
    public void stop() {
        mPersonInfo = null;
        mIdCardMetadata = null;
        mPersonnelSource = null;

        mFingerprintTemplates = null;
        mFaceTemplates = null;
        if (mFacePhotoList != null) {
            mFacePhotoList.clear();
            mFacePhotoList = null;
        }
    }

    /**
     * Lets every setter write into the profile without null checks. mPersonInfo is only ever
     * created here, so a non-null mPersonInfo always has a profile unless a caller later replaces
     * it.
     */
    private void checkPersonInfoIfEmpty() {
        if (mPersonInfo == null) {
            mPersonInfo = new Personnel();
        }

        if (mPersonInfo.getUserProfile() == null) {
            mPersonInfo.setUserProfile(new UserProfile());
        }
    }

    @Override
    public void setName(String name) {
        checkPersonInfoIfEmpty();
        mPersonInfo.getUserProfile().setName(name);
    }

    @Override
    public void setGender(String gender) {
        checkPersonInfoIfEmpty();
        // Gender arrives as a numeric string. For example, "1" stores 1, while "M" is only logged
        // and leaves the previous value unchanged.
        try {
            mPersonInfo.getUserProfile().setGender(Integer.parseInt(gender));
        } catch (NumberFormatException e) {
            Log.e(TAG, "Parse gender failed:" + e.getMessage());
        }
    }

    @Override
    public void setNation(String nation) {
        checkPersonInfoIfEmpty();
        try {
            // The numeric code is stored as the label NationUtils returns, not as the number.
            // Non-numeric input is logged and changes nothing.
            mPersonInfo.getUserProfile().setNationality(NationUtils.getNationLabel(Integer.parseInt(nation)));
        } catch (NumberFormatException e) {
            Log.e(TAG, "Parse nation failed:" + e.getMessage());
        }
    }

    @Override
    public void setIdentityNumber(String identityNumber) {
        checkPersonInfoIfEmpty();
        mPersonInfo.getUserProfile().setIdentityNumber(identityNumber);
    }

    @Override
    public void setCardNo(String cardNo) {
        checkPersonInfoIfEmpty();
        mPersonInfo.getUserProfile().setCardNo(cardNo);
    }

    @Override
    public String getCardNo() {
        checkPersonInfoIfEmpty();
        return mPersonInfo.getUserProfile().getCardNo();
    }

    @Override
    public void setPin(String pin) {
        checkPersonInfoIfEmpty();
        // The pin is kept on both objects. validateBasicInfo checks the Personnel copy, and the
        // template and image records are keyed by it.
        mPersonInfo.setPin(pin);
        mPersonInfo.getUserProfile().setPin(pin);
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
        checkPersonInfoIfEmpty();
        mPersonInfo.getUserProfile().setPhone(phoneNumber);
    }

    @Override
    public boolean validateBasicInfo() {
        // Checks run in order: entity, pin, name, pin already enrolled, identity number, card
        // number. The first failure shows its one message and returns false.
        if (mPersonInfo == null) {
            mView.showInfo(mView.getContext().getString(R.string.personnel_error_empty_entity_message));
            return false;
        }

        if (TextUtils.isEmpty(mPersonInfo.getPin())) {
            mView.showInfo(mView.getContext().getString(R.string.personnel_error_empty_pin_message));
            return false;
        }

        if (TextUtils.isEmpty(mPersonInfo.getUserProfile().getName())) {
            mView.showInfo(mView.getContext().getString(R.string.personnel_error_empty_name_message));
            return false;
        }

        if (mPersonnelSource.hasPinEnrolled((mPersonInfo.getPin()))) {
            mView.showInfo(mView.getContext().getString(R.string.personnel_error_existed_pin_message));
            return false;
        }

        // Identity and card numbers are optional and are checked only when present. Any stored
        // person with the same identity number is rejected with the blacklist message.
        if (!TextUtils.isEmpty(mPersonInfo.getUserProfile().getIdentityNumber())) {
            Personnel person = mPersonnelSource.loadPersonnelByIdentityNumber(
                    mPersonInfo.getUserProfile().getIdentityNumber());
            if (person != null) {
                mView.showInfo(mView.getContext().getString(R.string.personnel_error_existed_blacklist_message));
                return false;
            }
        }

        if (!TextUtils.isEmpty(mPersonInfo.getUserProfile().getCardNo())) {
            Personnel personnel = mPersonnelSource.loadPersonnelByCardNo(
                    mPersonInfo.getUserProfile().getCardNo());
            if (personnel != null) {
                mView.showInfo(mView.getContext().getString(R.string.personnel_error_enrolled_card_no_message));
                return false;
            }
        }
        return true;
    }

    @Override
    public IdCardMetadata getIdCardMetadata() {
        return mIdCardMetadata;
    }

    @Override
    public void setIdCardMetadata(IdCardMetadata idCardMetadata) {
        checkPersonInfoIfEmpty();
        mIdCardMetadata = idCardMetadata;
        // Copies card fields into the current profile. Calling setName or the other setters
        // afterwards overwrites those fields.
        EntityUtils.attachUserProfileWithIdCardInfo(mPersonInfo.getUserProfile(),
                mIdCardMetadata);
    }

    @Override
    public Personnel getPersonInfo() {
        checkPersonInfoIfEmpty();
        return mPersonInfo;
    }

    /**
     * Unlike getPersonInfo, this returns null when nothing has been set yet.
     */
    @Override
    public Personnel getEditedPersonInfo() {
        return mPersonInfo;
    }

    @Override
    public void setFingerprintTemplates(FingerprintTemplate[] templates) {
        if (templates != null) {
            // Only the array is copied; the FingerprintTemplate objects stay shared with the
            // caller.
            mFingerprintTemplates = Arrays.copyOf(templates, templates.length);
        } else {
            mFingerprintTemplates = null;
        }
    }

    @Override
    public void setFaceTemplates(byte[][] templates) {
        if (templates != null) {
            // The outer array is new, but each inner byte array is still the caller's.
            mFaceTemplates = Arrays.copyOf(templates, templates.length);
        } else {
            mFaceTemplates = null;
        }
    }

    @Override
    public void setPhotoList(List<String> photoList) {
        // Copies entries into an owned list, so later changes to the caller's list do not alter
        // what gets persisted. A null argument drops the list.
        if (photoList != null) {
            if (mFacePhotoList == null) {
                mFacePhotoList = new ArrayList<>();
            }
            mFacePhotoList.clear();
            mFacePhotoList.addAll(photoList);
        } else {
            mFacePhotoList = null;
        }
    }

    @Override
    public List<String> getPhotoList() {
        return mFacePhotoList;
    }

    @Override
    public boolean insertPerson() {
        // Relies on mPersonInfo being set, which validateBasicInfo ensures. An empty nationality
        // falls back to the localized "unknown" string.
        if (TextUtils.isEmpty(mPersonInfo.getUserProfile().getNationality())) {
            mPersonInfo.getUserProfile().setNationality(mView.getContext().getString(R.string.unknown));
        }
        // Insert user profile
        if (!mPersonnelSource.insertUserProfile(mPersonInfo.getUserProfile())) {
            return false;
        }

        // Insert person info and mark it as processed.
        if (!mPersonnelSource.insertPersonnelAndMarkAsProcessed(mPersonInfo)) {
            return false;
        }

        // persistFaceTemplate fills this list, but the photo files are copied only after the
        // person photo is stored.
        List<BiometricImage> images = new ArrayList<>();
        // Persist biometric template and image
        if (mFaceTemplates != null && mFaceTemplates.length > 0) {
            if (!persistFaceTemplate(images)) {
                return false;
            }
        }

        if (mFingerprintTemplates != null && mFingerprintTemplates.length > 0) {
            if (!persistFingerprintTemplate()) {
                return false;
            }
        }

        // Runs only after both kinds of template are written, so the person goes from processed
        // back to unprocessed once its biometric data is in place.
        if (!mPersonnelSource.updatePersonnelAndMarkAsUnprocessed(mPersonInfo)) {
            return false;
        }

        if (!persistPersonPhoto()) {
            return false;
        }

        // The list stays empty when there are no face templates or no photo list, or when no image
        // path resolved.
        if (!ListUtils.isEmpty(images)) {
            if (!persistFacePhoto(images)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Save all selected face photos and add biometric image entry to database.
     *
     * @param images
     *         images that to be save
     *
     * @return if operation has been executed successfully
     */
    private boolean persistFacePhoto(List<BiometricImage> images) {
        // Walks mFaceImageIndexes in step with images. Both were filled together in
        // persistFaceTemplate, so position n in each refers to the same template.
        int index = 0;
        for (BiometricImage image : images) {
            // Images are paired with mFacePhotoList by their template index, so the list must hold
            // an entry for each such index, or get() throws IndexOutOfBoundsException.
            FileUtils.copyFile2(mFacePhotoList.get(mFaceImageIndexes.get(index)), image.getData());
            ++index;
        }
        return mPersonnelSource.insertBiometricImages(images);
    }

    /**
     * Save face templates to database.
     *
     * @param images
     *         store templates' corresponding images to be persisted later
     *
     * @return if operation has been executed successfully
     */
    private boolean persistFaceTemplate(List<BiometricImage> images) {
        // Save templates through the face analyzer
        FaceAnalyzer.getInstance().saveTemplates(mPersonInfo.getPin(), mFaceTemplates);
        // Cleared so indexes left from a previous insert cannot shift the pairing of images to
        // photos.
        mFaceImageIndexes.clear();
        List<BiometricTemplate> templates = new ArrayList<>();
        String algorithmVersion = FaceAnalyzer.getInstance().version();
        // Each face template's index is its position i in mFaceTemplates. For example, three
        // templates give indexes 0, 1 and 2.
        for (int i = 0; i < mFaceTemplates.length; ++i) {
            BiometricTemplate template = new BiometricTemplate(mPersonInfo.getPin(),
                    mPersonInfo, i, algorithmVersion, BiometricTemplate.TYPE_FACE,
                    mFaceTemplates[i], null,
                    BiometricTemplate.VALID, 0);
            templates.add(template);

            if (!ListUtils.isEmpty(mFacePhotoList)) {
                // An existing stored path for this pin and index is reused; otherwise
                // SettingManager creates one. If both are empty, that index gets no image, so the
                // recorded indexes can have gaps, such as [0, 2].
                String imagePath = mPersonnelSource.getBiometricImagePath(mPersonInfo.getPin(),
                        BiometricTemplate.TYPE_FACE, i);
                if (TextUtils.isEmpty(imagePath)) {
                    imagePath = SettingManager.getDefault().createBiometricImagePath(mView.getContext(),
                            mPersonInfo.getPin(), BiometricTemplate.TYPE_FACE, i);
                }

                if (!TextUtils.isEmpty(imagePath)) {
                    BiometricImage image = new BiometricImage(mPersonInfo.getPin(), mPersonInfo,
                            BiometricTemplate.TYPE_FACE, i, imagePath, BiometricImage.FORMAT_PATH, template, true);
                    images.add(image);
                    mFaceImageIndexes.add(i);
                }
            }
        }

        // All face templates are inserted in one call after the loop, while the analyzer save
        // above has already happened whatever this call returns.
        return mPersonnelSource.insertBiometricTemplates(templates);
    }

    private boolean persistFingerprintTemplate() {
        List<BiometricTemplate> templates = new ArrayList<>();
        String algorithmVersion = FingerprintRecognizer.getInstance().version();
        for (FingerprintTemplate item : mFingerprintTemplates) {
            // Slots not yet created are skipped. The stored index comes from item.getIndex(), not
            // from the position in the array.
            if (!item.isCreated()) {
                continue;
            }
            BiometricTemplate template = new BiometricTemplate(mPersonInfo.getPin(), mPersonInfo,
                    item.getIndex(), algorithmVersion, BiometricTemplate.TYPE_FINGERPRINT,
                    item.getTemplate(), null,
                    BiometricTemplate.VALID, 0);
            templates.add(template);
            // Each template is handed to the recognizer as soon as it is added, before the
            // database insert below.
            FingerprintRecognizer.getInstance().saveTemplate(mPersonInfo.getPin(), item);
        }
        // When no slot was created, nothing is written and the step counts as a success.
        if (!templates.isEmpty()) {
            return mPersonnelSource.insertBiometricTemplates(templates);
        }
        return true;
    }

    /**
     * Save person's photo if exist.
     *
     * @return if operation has been executed successfully
     */
    private boolean persistPersonPhoto() {
        byte[] data = null;
        // The person photo comes only from ID card metadata; without it no photo is stored.
        if (mIdCardMetadata != null) {
            data = mIdCardMetadata.getPhotoData();
        }

        if (data != null) {
            // Decodes and re-encodes the card photo through BitmapHelper. If decoding fails, the
            // raw card bytes are stored unchanged. recycle frees the bitmap's pixel memory once
            // the bytes are taken.
            Bitmap bitmap = IDPhotoHelper.bytes2bitmap(data);
            if (bitmap != null) {
                data = BitmapHelper.bitmapToByteArray(bitmap);
                bitmap.recycle();
            }
        }

        // Missing or zero-length photo data is not treated as an error.
        if (data != null && data.length != 0) {
            return mPersonnelSource.insertPersonnelPhoto(mPersonInfo, data);
        }
        return true;
    }

    @Override
    public Personnel loadPersonInfo() {
        // Reads back the stored record by the pin of the person being enrolled.
        return mPersonnelSource.loadPersonnelByPin(mPersonInfo.getPin());
    }

    @Override
    public FingerprintTemplate[] getEnrolledFingerprints() {
        return mFingerprintTemplates;
    }

    @Override
    public byte[][] getEnrolledFaceTemplates() {
        return mFaceTemplates;
    }

    @Override
    public long getPersonTotalCount() {
        return mPersonnelSource.getPersonnelCount();
    }

    /**
     * Generate temp photo save file.
     *
     * @return generated file object.
     */
    public static File generatePhotoTempFile() {
        // A fixed name, so start can find and delete it on the next session.
        return new File(StorageProfile.getTempDirectory() + "/" + "photo.tmp");
    }

    /**
     * Generate temp face picture save file.
     *
     * @return generated file object
     */
    public static File generateFacePictureTempFile() {
        return new File(StorageProfile.getTempDirectory() + "/" + "face.tmp");
    }
}
