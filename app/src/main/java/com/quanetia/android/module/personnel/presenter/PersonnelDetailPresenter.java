/*
 * Backs a personnel detail screen that enrols new people or edits existing ones. It holds the
 * pending edits in memory: profile fields, ID-card data and photo, a picked or taken photo, face
 * templates with their picture paths, and fingerprint templates with per-entry flags. These are
 * written through PersonnelSource, FaceAnalyzer and FingerprintRecognizer only when savePerson
 * runs, which picks insertPerson or updatePerson by the view's mode. Input arrives from ID-reader
 * and card events, from activity results of the enrolment, gallery and camera screens, and from
 * the view's field setters, which create the Personnel and UserProfile on first use. The delete
 * methods record requests that only updatePerson applies, and readyToEdit clears all pending state
 * before an edit begins.
 */
package com.quanetia.android.module.personnel.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.quanetia.android.IDReader.IDPhotoHelper;
import com.quanetia.android.biometric.recognizer.FaceAnalyzer;
import com.quanetia.android.biometric.recognizer.FingerprintTemplate;
import com.quanetia.android.biometric.recognizer.LiveFaceIdentifyResult;
import com.quanetia.android.biometric.recognizer.LiveFaceTemplate;
import com.quanetia.android.common.config.AppConfig;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.data.EntityUtils;
import com.quanetia.android.common.data.NationUtils;
import com.quanetia.android.common.presenter.ErrorEvent;
import com.quanetia.android.common.utils.SoundPlayer;
import com.quanetia.android.db.entity.BiometricImage;
import com.quanetia.android.db.entity.BiometricTemplate;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.db.entity.UserProfile;
import com.quanetia.android.device.fpsensor.FingerprintRecognizer;
import com.quanetia.android.device.metadata.CardEvent;
import com.quanetia.android.device.metadata.IdCardMetadata;
import com.quanetia.android.device.metadata.IdReaderEvent;
import com.quanetia.android.graphics.BitmapHelper;
import com.quanetia.android.gui.profile.StorageProfile;
import com.quanetia.android.gui.util.LoadingTransformer;
import com.quanetia.android.gui.util.UriCompat;
import com.quanetia.android.io.FileUtils;
import com.quanetia.android.module.personnel.R;
import com.quanetia.android.module.personnel.activity.PersonnelDetailActivity;
import com.quanetia.android.module.personnel.activity.PersonnelEnrollFaceActivity;
import com.quanetia.android.module.personnel.activity.PersonnelEnrollFingerprintActivity;
import com.quanetia.android.module.personnel.contract.PersonnelDetailContract;
import com.quanetia.android.module.personnel.provider.source.PersonnelSource;
import com.quanetia.android.util.ListUtils;
import com.quanetia.android.util.MimeTypeUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PersonnelDetailPresenter extends PersonnelDetailContract.Presenter {
    private static final String TAG = PersonnelDetailPresenter.class.getSimpleName();

    /** Indicates whether the face photo enabled or not */
    private static final boolean FACE_PHOTO_ENABLED = true;

    /**
     * Returned by getMaximumPersonnelCountSupported; isMaximumPersonnelCountReached uses >=
     * against it, so a stored count of exactly 10000 already counts as full.
     */
    private static final int DEFAULT_MAXIMUM_PERSONNEL_COUNT = 10000;

    /**
     * Result codes emitted by extractFaceTemplate's Observable; onNext shows the success path for
     * any value that is neither of the two error codes.
     */
    private static final int SUCCESS = 0;
    private static final int ERROR_EXTRACT_FACE_TEMPLATE_FAILED = -1;
    private static final int ERROR_FACE_ENROLLED = -2;

    /**
     * Source of mode checks (enroll, edit, view, finishing) that decide which branch most methods
     * take, and the target of every display call.
     */
    private PersonnelDetailContract.View mView;

    /**
     * Person being enrolled or edited; stays null until a setter, an ID-card or card event, or
     * loadPersonIfExists creates or loads it.
     */
    private Personnel mPersonInfo;
    /**
     * Photo from the gallery or camera; when set, persistPersonPhoto uses it instead of the
     * ID-card photo, and a successful ID-card read that carries a photo sets it back to null.
     */
    private Uri mPersonPhotoUri;

    /**
     * Last ID card applied; onIdReaderEvent ignores a read equal to it, and picking or taking a
     * photo zeroes its photo data so the card photo no longer counts as edited.
     */
    private IdCardMetadata mIdCardMetadata;
    /**
     * Pending face templates; a non-null, non-empty array means face data was edited. Entry i
     * pairs with mFacePhotoList entry i when that entry exists.
     */
    private byte[][] mFaceTemplates;
    /**
     * File paths of the pending face pictures; persistFacePhoto copies entry i onto the stored
     * path of image record i.
     */
    private List<String> mFacePhotoList;

    /**
     * Fingerprint templates from the enrolment screen, each carrying created, edited or deleted
     * flags that persistFingerprintTemplate turns into inserts, updates and deletes.
     */
    private FingerprintTemplate[] mFingerprintTemplates;

    /**
     * Set once a face photo or template delete happens and reset when new face data arrives; while
     * either is true, both face delete actions report that nothing is deletable.
     */
    private boolean mHasFacePhotoDeleted;
    private boolean mHasFaceTemplatesDeleted;

    /**
     * Delete requests recorded only in edit mode and applied by updatePerson; reloadPerson also
     * reads them to blank the view, and readyToEdit resets them.
     */
    private boolean mDeleteIdPhotoRequested;
    private boolean mDeleteFacePhotoRequested;
    private boolean mDeleteFaceTemplatesRequested;

    /**
     * Data access for all database reads and writes; destroy sets it to null, so the presenter
     * must not be used after destroy.
     */
    private PersonnelSource mPersonnelSource;

    public PersonnelDetailPresenter(PersonnelDetailContract.View view) {
        mView = view;

        // getContext delegates to mView, so mView has to be assigned before this line.
        mPersonnelSource = new PersonnelSource(getContext());

        // Delete the cached temporary files
        FileUtils.deleteFile(generateFacePictureTempFile().getAbsolutePath());
        // Leftover temporary pictures are removed at start: face.tmp, photo.tmp and the numbered
        // files face0.tmp through face9.tmp in the temp directory.
        FileUtils.deleteFile(generatePhotoTempFile().getAbsolutePath());
        for (int i = 0; i < 10; i++) {
            String path = StorageProfile.getTempDirectory() + "/face" + i + ".tmp";
            FileUtils.deleteFile(path);
        }
    }

    /**
     * Lazily creates the Personnel and its UserProfile so setters and card events can write fields
     * before any person has been loaded.
     */
    private void checkPersonInfoIfEmpty() {
        if (mPersonInfo == null) {
            mPersonInfo = new Personnel();
        }

        if (mPersonInfo.getUserProfile() == null) {
            mPersonInfo.setUserProfile(new UserProfile());
        }
    }

    /**
     * Picks the photo bytes: a photo URI wins and is decoded first as a file path, then through
     * the content resolver; otherwise the ID-card photo is decoded and re-encoded. With no bytes
     * from either source nothing is written and true is returned. isUpdate selects
     * insert-or-update versus a plain insert.
     */
    private boolean persistPersonPhoto(boolean isUpdate) {
        byte[] photo = null;

        // If photo taken, use it, else use photo from ID card reader
        if (mPersonPhotoUri != null) {
            Bitmap bmp = BitmapHelper.asBitmap(mPersonPhotoUri.getPath());
            if (bmp == null) {
                try {
                    // Used only when decoding the URI's path as a file gave no bitmap; a read
                    // failure just leaves bmp null, which ends in the no-photo case.
                    bmp = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), mPersonPhotoUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bmp != null) {
                photo = BitmapHelper.bitmapToByteArray(bmp, 50);
                // The encoded bytes now hold the picture, so the bitmap is recycled right away.
                bmp.recycle();
            }
        } else {
            if (mIdCardMetadata != null) {
                photo = mIdCardMetadata.getPhotoData();
            }

            if (photo != null) {
                Bitmap bmp = IDPhotoHelper.bytes2bitmap(photo);
                if (bmp != null) {
                    photo = BitmapHelper.bitmapToByteArray(bmp);
                    bmp.recycle();
                }
            }
        }

        // The person photo does not edited, return true directly
        if (photo == null || photo.length == 0) {
            return true;
        }

        boolean isSuccess;

        if (isUpdate) {
            isSuccess = mPersonnelSource.insertOrUpdatePersonnelPhoto(mPersonInfo, photo);
        } else {
            isSuccess = mPersonnelSource.insertPersonnelPhoto(mPersonInfo, photo);
        }

        return isSuccess;
    }

    /**
     * Copies each pending picture mFacePhotoList.get(i) onto the path stored in image record i,
     * deleting the old file first on update, then writes the records. The images list comes from
     * persistFaceTemplate, so index i matches the picture list. In neither update nor enroll mode
     * the result is false.
     */
    private boolean persistFacePhoto(List<BiometricImage> images, boolean isUpdate) {
        int count = images.size();
        for (int i = 0; i < count; i++) {
            BiometricImage image = images.get(i);

            if (isUpdate) {
                FileUtils.deleteFile(image.getData());
            }

            FileUtils.copyFile2(mFacePhotoList.get(i), image.getData());
        }

        boolean isSuccess = false;

        if (isUpdate) {
            isSuccess = mPersonnelSource.updateBiometricImages(images);
        } else if (mView.isInEnrollMode()) {
            isSuccess = mPersonnelSource.insertBiometricImages(images);
        }

        return isSuccess;
    }

    /**
     * Replaces the person's templates in FaceAnalyzer (deleting the old ones first on update),
     * then builds one BiometricTemplate per entry with slot index i and the analyzer version. For
     * each index that also has a pending picture it appends a BiometricImage to the caller's
     * images list, which persistFacePhoto uses later. Example: two templates and one picture give
     * two template rows and one image record.
     */
    private boolean persistFaceTemplate(List<BiometricImage> images, boolean isUpdate) {
        if (isUpdate) {
            FaceAnalyzer.getInstance().deleteTemplates(mPersonInfo.getPin());
        }

        FaceAnalyzer.getInstance().saveTemplates(mPersonInfo.getPin(), mFaceTemplates);

        List<BiometricTemplate> templateList = new ArrayList<>();
        BiometricTemplate biometricTemplate;
        String faceVersion = FaceAnalyzer.getInstance().version();

        for (int i = 0; i < mFaceTemplates.length; i++) {
            // Biometric type 2 is face
            biometricTemplate = new BiometricTemplate(mPersonInfo.getPin(), mPersonInfo, i,
                    faceVersion, BiometricTemplate.TYPE_FACE, mFaceTemplates[i],
                    null, BiometricTemplate.VALID, 0);
            templateList.add(biometricTemplate);

            if (FACE_PHOTO_ENABLED && mFacePhotoList != null && i < mFacePhotoList.size()) {
                // An existing stored path is reused so an update overwrites the same file; a new
                // path is created only when none is stored.
                String facePicturePath = mPersonnelSource.getBiometricImagePath(mPersonInfo.getPin(), BiometricTemplate.TYPE_FACE, i);
                if (TextUtils.isEmpty(facePicturePath)) {
                    facePicturePath = SettingManager.getDefault().createBiometricImagePath(getContext(), mPersonInfo.getPin(), BiometricTemplate.TYPE_FACE, i);
                }

                if (!TextUtils.isEmpty(facePicturePath)) {
                    BiometricImage image = new BiometricImage(mPersonInfo.getPin(), mPersonInfo,
                            BiometricTemplate.TYPE_FACE, i, facePicturePath, BiometricImage.FORMAT_PATH, biometricTemplate, true);

                    if (isUpdate) {
                        // Only in the update case is the image marked through updateChanges before
                        // the list reaches updateBiometricImages.
                        image.updateChanges();
                    }

                    images.add(image);
                }
            }
        }

        boolean isSuccess = false;

        // In neither update nor enroll mode the templates are saved to FaceAnalyzer but no rows
        // are written, and false is returned.
        if (isUpdate) {
            isSuccess = mPersonnelSource.updateBiometricTemplates(templateList);
        } else if (mView.isInEnrollMode()) {
            isSuccess = mPersonnelSource.insertBiometricTemplates(templateList);
        }

        return isSuccess;
    }

    /**
     * In update mode every entry is classified by its flags into database deletes and saves and
     * mirrored in the FingerprintRecognizer. In insert mode only created entries are saved. Each
     * branch returns true without touching the database when there is nothing to write.
     */
    private boolean persistFingerprintTemplate(boolean isUpdate) {
        if (isUpdate) {
            boolean isSuccess = true;

            List<BiometricTemplate> saveTemplateList = new ArrayList<>();
            List<BiometricTemplate> deleteTemplateList = new ArrayList<>();

            BiometricTemplate biometricTemplate;
            FingerprintTemplate fingerprintTemplate;
            String fpVersion = FingerprintRecognizer.getInstance().version();

            for (int i = 0; i < mFingerprintTemplates.length; i++) {
                fingerprintTemplate = mFingerprintTemplates[i];

                // Biometric type 1 is fingerprint
                biometricTemplate = new BiometricTemplate(mPersonInfo.getPin(), mPersonInfo,
                        fingerprintTemplate.getIndex(), fpVersion, BiometricTemplate.TYPE_FINGERPRINT,
                        fingerprintTemplate.getTemplate(), null, BiometricTemplate.VALID, 0);

                // Deleted entries are deleted only; edited entries are removed from the recognizer
                // and saved again; created entries are only saved. Example: edited at index 3
                // gives a save-list row, deleteTemplate(pin, 3), then saveTemplate.
                if (fingerprintTemplate.isDeleted()) {
                    deleteTemplateList.add(biometricTemplate);
                } else if (fingerprintTemplate.isEdited() || fingerprintTemplate.isCreated()) {
                    saveTemplateList.add(biometricTemplate);
                }

                if (fingerprintTemplate.isEdited() || fingerprintTemplate.isDeleted()) {
                    FingerprintRecognizer.getInstance().deleteTemplate(mPersonInfo.getPin(), fingerprintTemplate.getIndex());
                }

                if (fingerprintTemplate.isEdited() || fingerprintTemplate.isCreated()) {
                    FingerprintRecognizer.getInstance().saveTemplate(mPersonInfo.getPin(), fingerprintTemplate);
                }
            }

            // Entries with no flag set need no database work, so an unchanged set reports success.
            if (deleteTemplateList.isEmpty() && saveTemplateList.isEmpty()) {
                return true;
            }

            if (!deleteTemplateList.isEmpty()) {
                isSuccess = mPersonnelSource.deleteBiometricTemplates(deleteTemplateList);
            }

            if (!saveTemplateList.isEmpty()) {
                // The update call comes before && so it runs even after a failed delete, while the
                // && keeps that earlier failure in the result.
                isSuccess = mPersonnelSource.updateBiometricTemplates(saveTemplateList) && isSuccess;
            }

            return isSuccess;
        } else {
            List<BiometricTemplate> templateList = new ArrayList<>();

            BiometricTemplate biometricTemplate;
            FingerprintTemplate fingerprintTemplate;

            String fpVersion = FingerprintRecognizer.getInstance().version();

            for (int i = 0; i < mFingerprintTemplates.length; i++) {
                fingerprintTemplate = mFingerprintTemplates[i];

                // A new person has nothing to edit or delete, so only created entries are inserted
                // and saved to the recognizer.
                if (!fingerprintTemplate.isCreated()) {
                    continue;
                }

                biometricTemplate = new BiometricTemplate(mPersonInfo.getPin(), mPersonInfo,
                        fingerprintTemplate.getIndex(), fpVersion, BiometricTemplate.TYPE_FINGERPRINT,
                        fingerprintTemplate.getTemplate(), null, BiometricTemplate.VALID, 0);
                templateList.add(biometricTemplate);

                FingerprintRecognizer.getInstance().saveTemplate(mPersonInfo.getPin(), fingerprintTemplate);
            }

            // All entries skipped means nothing to insert, which is success.
            if (templateList.isEmpty()) {
                return true;
            }

            return mPersonnelSource.insertBiometricTemplates(templateList);
        }
    }

    /**
     * Writes in a fixed order: profile, personnel row, face templates (which also gather image
     * records), fingerprint templates, a second personnel write, the person photo, then the face
     * pictures. The first failing step returns false and later steps are not run.
     */
    private boolean insertPerson() {
        if (!mPersonnelSource.insertUserProfile(mPersonInfo.getUserProfile())) {
            return false;
        }

        if (!mPersonnelSource.insertPersonnelAndMarkAsProcessed(mPersonInfo)) {
            return false;
        }

        // Filled by persistFaceTemplate and read only at the end by persistFacePhoto, so template
        // rows exist before their images are written.
        List<BiometricImage> images = new ArrayList<>();

        // Save face template data and trainer version
        if (mFaceTemplates != null && mFaceTemplates.length > 0) {
            if (!persistFaceTemplate(images, false)) {
                return false;
            }
        }

        // Save fingerprint template data and trainer version
        if (mFingerprintTemplates != null && mFingerprintTemplates.length > 0) {
            if (!persistFingerprintTemplate(false)) {
                return false;
            }
        }

        // The personnel row is written again after the biometric data, this time through
        // updatePersonnelAndMarkAsUnprocessed.
        if (!mPersonnelSource.updatePersonnelAndMarkAsUnprocessed(mPersonInfo)) {
            return false;
        }

        if (!persistPersonPhoto(false)) {
            return false;
        }

        if (!ListUtils.isEmpty(images)) {
            if (!persistFacePhoto(images, false)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Applies pending face templates or a face-template delete request, then fingerprint changes,
     * then profile and personnel changes, then the ID photo and face pictures. isUpdated is set by
     * a successful biometric save or a profile difference and decides whether the personnel row is
     * rewritten.
     */
    private boolean updatePerson() {
        List<BiometricImage> images = new ArrayList<>();

        boolean isSuccess = true;
        // Saved biometric changes also require the personnel record to be updated
        boolean isUpdated = false;

        if (mFaceTemplates != null && mFaceTemplates.length > 0) {
            isUpdated = persistFaceTemplate(images, true);
            if (!isUpdated) {
                return false;
            }

        } else if (mDeleteFaceTemplatesRequested) {
            // Image records are read before the delete so their files can still be removed after
            // their rows are gone.
            List<BiometricImage> facePhotoList = mPersonnelSource.getBiometricImageForPin(mPersonInfo.getPin());

            // The analyzer templates and picture files are removed only after the database delete
            // succeeds.
            if (mPersonnelSource.deleteFaceTemplateAndImageForPin(mPersonInfo.getPin())) {
                FaceAnalyzer.getInstance().deleteTemplates(mPersonInfo.getPin());

                if (!ListUtils.isEmpty(facePhotoList)) {
                    for (BiometricImage item : facePhotoList) {
                        FileUtils.deleteFile(item.getData());
                    }
                }
            } else if (mPersonnelSource.getFaceCount(mPersonInfo.getPin()) > 0) {
                // Only a failed delete that leaves stored templates fails the save.
                return false;
            }
        }

        if (mFingerprintTemplates != null && mFingerprintTemplates.length > 0) {
            isUpdated = persistFingerprintTemplate(true);
            if (!isUpdated) {
                return false;
            }
        }

        // The stored record is compared with the edited one; only a difference triggers the
        // profile update, whose result is not checked.
        Personnel personnel = mPersonnelSource.loadPersonnelById(mPersonInfo.getId());
        if (!mPersonnelSource.isEqual(personnel, mPersonInfo)) {
            mPersonnelSource.updateUserProfile(mPersonInfo.getUserProfile());

            isUpdated = true;
        }

        if (isUpdated && !mPersonnelSource.updatePersonnel(mPersonInfo)) {
            return false;
        }

        boolean isPhotoSaved = true;
        // A requested ID-photo delete takes priority, so a newly picked photo is not saved in the
        // same run.
        if (mDeleteIdPhotoRequested) {
            mPersonnelSource.deletePersonnelPhoto(mPersonInfo);
        } else {
            isPhotoSaved = persistPersonPhoto(true);
        }

        // New face images decide the result; with none and no delete request, the person-photo
        // result is returned. When only a face-photo delete was requested, the result stays at its
        // starting value of true.
        if (!ListUtils.isEmpty(images)) {
            isSuccess = persistFacePhoto(images, true);
        } else if (mDeleteFacePhotoRequested) {
            mPersonnelSource.deleteBiometricImage(mPersonInfo);
        } else {
            isSuccess = isPhotoSaved;
        }

        return isSuccess;
    }

    /**
     * Counts entries not flagged deleted; null gives 0. Example: three entries with one deleted
     * gives 2.
     */
    private int getValidFingerprintCount(FingerprintTemplate[] fpTemplates) {
        if (fpTemplates == null) {
            return 0;
        }

        int count = 0;

        for (FingerprintTemplate fg : fpTemplates) {
            if (!fg.isDeleted()) {
                count++;
            }
        }

        return count;
    }

    @Override
    public Context getContext() {
        return mView.getContext();
    }

    @Override
    public boolean isIdReaderRequired() {
        // Needs both the device feature from AppConfig and a view that allows enrolment;
        // isCardRequired below applies the same rule to the card reader.
        return AppConfig.getDefault().isIdReaderFeatureSupported() && mView.isEnrollable();
    }

    @Override
    public boolean isCardRequired() {
        return AppConfig.getDefault().isCardReaderSupported() && mView.isEnrollable();
    }

    /**
     * Returns true only when a new successful ID-card read was applied. It is ignored in view
     * mode, while finishing, for other event types, and for a card equal to the stored one. The
     * profile is filled from the card, and a card photo is shown and replaces any picked or taken
     * photo.
     */
    @Override
    public boolean onIdReaderEvent(IdReaderEvent event) {
        if (mView == null || mView.isInViewMode()) {
            return false;
        }

        if (mView.isFinishing()) {
            return false;
        }

        if (event == null || event.getType() != IdReaderEvent.EVENT_READ_IDCARD_SUCCESS) {
            return false;
        }

        IdCardMetadata idCardMetadata = event.getMetadata();
        if (mIdCardMetadata != null && mIdCardMetadata.equals(idCardMetadata)) {
            return false;
        }

        // If the copy is null no fields change, yet the beep below still plays and true is
        // returned.
        mIdCardMetadata = IdCardMetadata.copy(idCardMetadata);
        if (mIdCardMetadata != null) {
            checkPersonInfoIfEmpty();
            EntityUtils.attachUserProfileWithIdCardInfo(mPersonInfo.getUserProfile(), mIdCardMetadata);

            mView.showPersonInfo(mPersonInfo);

            if (idCardMetadata.getPhotoLength() > 0) {
                mView.showIdPhoto(IDPhotoHelper.bytes2bitmap(idCardMetadata.getPhotoData()));

                // Clearing the URI makes persistPersonPhoto and reloadPerson fall back to the
                // card's photo.
                mPersonPhotoUri = null;
            }
        }

        SoundPlayer.play(getContext(), R.raw.beep2);

        return true;
    }

    /**
     * Returns true only when a card number differing from the current one is stored and shown.
     * Rereading the same card beeps but returns false; an empty number is ignored without sound.
     */
    @Override
    public boolean onCardEvent(CardEvent event) {
        if (mView == null || mView.isInViewMode()) {
            return false;
        }

        if (mView.isFinishing()) {
            return false;
        }

        if (event == null) {
            return false;
        }

        String cardNo = event.getCard();
        if (TextUtils.isEmpty(cardNo)) {
            return false;
        }

        if (cardNo.equals(getCardNo())) {
            SoundPlayer.play(getContext(), R.raw.beep2);
            return false;
        } else {
            setCardNo(cardNo);

            mView.showPersonInfo(mPersonInfo);

            SoundPlayer.play(getContext(), R.raw.beep2);
            return true;
        }
    }

    @Override
    public void result(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a cancel, leaves all pending state unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // Face templates enrolled
            case PersonnelDetailActivity.REQUEST_CODE_ENROLL_FACE: {
                Parcelable[] parcelables = data.getParcelableArrayExtra(PersonnelEnrollFaceActivity.EXTRA_FACE_TEMPLATES);
                // Arrays.copyOf with a target class turns the Parcelable[] into a typed array; an
                // element of another type would throw ArrayStoreException.
                LiveFaceTemplate[] templates = Arrays.copyOf(parcelables, parcelables.length, LiveFaceTemplate[].class);

                mFaceTemplates = new byte[templates.length][];
                for (int i = 0; i < templates.length; i++) {
                    mFaceTemplates[i] = templates[i].getTemplate();
                }

                mFacePhotoList = data.getStringArrayListExtra(PersonnelEnrollFaceActivity.EXTRA_FACE_PHOTO);

                mView.updateFaceTemplateCount(parcelables.length);
                // The first returned picture is shown as the person photo.
                mView.showPersonPhoto(BitmapHelper.asBitmap(mFacePhotoList.get(0)));

                // New face data re-enables the face delete actions.
                mHasFacePhotoDeleted = false;
                mHasFaceTemplatesDeleted = false;
                break;
            }
            // Fingerprint templates enrolled
            case PersonnelDetailActivity.REQUEST_CODE_ENROLL_FINGERPRINT: {
                Parcelable[] parcelables = data.getParcelableArrayExtra(PersonnelEnrollFingerprintActivity.EXTRA_FINGERPRINT_TEMPLATE);
                if (parcelables != null && parcelables.length > 0) {
                    mFingerprintTemplates = Arrays.copyOf(parcelables, parcelables.length,
                            FingerprintTemplate[].class);
                } else {
                    // An absent or empty array clears the pending fingerprints, so the displayed
                    // count becomes 0.
                    mFingerprintTemplates = null;
                }

                int count = getValidFingerprintCount(mFingerprintTemplates);
                mView.updateFingerprintTemplateCount(count);
                break;
            }
            // Person photo picked from the gallery
            case PersonnelDetailActivity.REQUEST_CODE_PICK_PHOTO: {
                try {
                    mPersonPhotoUri = data.getData();
                    if (mPersonPhotoUri == null) {
                        return;
                    }

                    // The resolved file path is only logged; the URI itself is what gets stored
                    // and later saved.
                    Log.d(TAG, "The person photo path:" + getRealPathFromUri(getContext(), mPersonPhotoUri));

                    Bitmap bmp = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), mPersonPhotoUri);

                    mView.showPersonPhoto(bmp);

                    // The card photo is zeroed so isIdPhotoEdited and reloadPerson no longer treat
                    // it as the pending ID photo.
                    if (mIdCardMetadata != null) {
                        mIdCardMetadata.setPhotoLength(0);
                        mIdCardMetadata.setPhotoData(null);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // An unreadable picture is dropped so savePerson does not try to save it.
                    mPersonPhotoUri = null;
                    mView.showLoadPictureFailedMessage();
                }
                break;
            }
            // Person photo taken by the camera
            case PersonnelDetailActivity.REQUEST_CODE_TAKE_PHOTO: {
                // Camera results may carry no data; the URI then points at photo.tmp from
                // generatePhotoTempFile.
                mPersonPhotoUri = data == null ? null : data.getData();
                if (mPersonPhotoUri == null) {
                    File photoFile = generatePhotoTempFile();
                    mPersonPhotoUri = UriCompat.fromFile(getContext(), photoFile);
                }

                if (mPersonPhotoUri == null) {
                    return;
                }

                if (mIdCardMetadata != null) {
                    mIdCardMetadata.setPhotoLength(0);
                    mIdCardMetadata.setPhotoData(null);
                }

                Bitmap bmp = BitmapHelper.asBitmap(mPersonPhotoUri.getPath());
                mView.showPersonPhoto(bmp);
                break;
            }
            // Face picture picked for template extraction
            case PersonnelDetailActivity.REQUEST_CODE_PICK_FACE_PICTURE: {
                Uri uri = data.getData();
                if (uri == null) {
                    return;
                }

                // Extraction runs through an Observable with a loading hint, and its outcome is
                // reported to the view later.
                extractFaceTemplate(uri);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Queries the media DATA column for the URI; returns null when there is no cursor, no first
     * row or no such column. The cursor is closed in finally on every path.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index < 0) {
                return null;
            }
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void loadPersonIfExists(String pin) {
        // An empty pin leaves the current person unchanged and shows nothing.
        if (TextUtils.isEmpty(pin)) {
            return;
        }

        mPersonInfo = mPersonnelSource.loadPersonnelByPin(pin);
        if (mPersonInfo == null || mPersonInfo.getUserProfile() == null) {
            // Reached for an unknown pin or a record without a profile; mPersonInfo keeps whatever
            // the lookup returned.
            mView.showPersonDeletedMessage();
            return;
        }

        mView.showPersonInfo(mPersonInfo);

        Bitmap bmp = BitmapHelper.asBitmap(mPersonnelSource.getUserAvatarPath(mPersonInfo.getUserProfile().getId()));
        // The stored avatar fills the ID-photo slot and face image 0 fills the person-photo slot.
        mView.showIdPhoto(bmp);

        bmp = BitmapHelper.asBitmap(mPersonnelSource.getBiometricImagePath(mPersonInfo.getPin(), BiometricTemplate.TYPE_FACE, 0));
        mView.showPersonPhoto(bmp);
    }

    @Override
    public void destroy() {
        // Drops references to all pending data and the data source; the face picture list is
        // cleared before its reference is dropped.
        mPersonInfo = null;
        mIdCardMetadata = null;
        mPersonnelSource = null;
        mFaceTemplates = null;
        if (mFacePhotoList != null) {
            mFacePhotoList.clear();
            mFacePhotoList = null;
        }
        mFingerprintTemplates = null;

    }

    @Override
    public boolean validateField(boolean isPinEnrollment) {
        if (mPersonInfo == null) {
            mView.showEmptyPersonMessage();
            return false;
        }

        if (TextUtils.isEmpty(mPersonInfo.getPin())) {
            mView.showEmptyPinMessage();
            return false;
        }

        if (TextUtils.isEmpty(mPersonInfo.getUserProfile().getName())) {
            mView.showEmptyNameMessage();
            return false;
        }

        if (isPinEnrollment && mPersonnelSource.hasPinEnrolled(mPersonInfo.getPin())) {
            mView.showPinExistedMessage();
            return false;
        }

        if (!TextUtils.isEmpty(mPersonInfo.getUserProfile().getIdentityNumber())) {
            Personnel person = mPersonnelSource.loadPersonnelByIdentityNumber(mPersonInfo.getUserProfile().getIdentityNumber());
            if (person != null && (isPinEnrollment || (mView.isInEditMode() && !getPin().equals(person.getPin())))) {
                mView.showIdentityNumberExistedMessage();
                return false;
            }
        }

        if (!TextUtils.isEmpty(mPersonInfo.getUserProfile().getCardNo())) {
            Personnel person = mPersonnelSource.loadPersonnelByCardNo(mPersonInfo.getUserProfile().getCardNo());
            if (person != null && (isPinEnrollment || (mView.isInEditMode() && !getPin().equals(person.getPin())))) {
                mView.showCardNoEnrolledMessage();
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean savePerson() {
        // An empty nationality is filled from the view's current selection before the mode decides
        // insert or update.
        if (TextUtils.isEmpty(mPersonInfo.getUserProfile().getNationality())) {
            setNation(mView.getCurrentNation());
        }

        boolean isSuccess = false;
        // In neither enroll nor edit mode nothing is written and false is returned.
        if (mView.isInEnrollMode()) {
            isSuccess = insertPerson();
        } else if (mView.isInEditMode()) {
            isSuccess = updatePerson();
        }

        Log.i(TAG, "Insert or update user info " + (isSuccess ? "succeeded" : "failed"));

        return isSuccess;
    }

    @Override
    public void setName(String name) {
        checkPersonInfoIfEmpty();
        mPersonInfo.getUserProfile().setName(name);
    }

    /**
     * Expects a numeric code; non-numeric text is logged and leaves the stored gender unchanged.
     */
    @Override
    public void setGender(String genderStr) {
        checkPersonInfoIfEmpty();

        try {
            mPersonInfo.getUserProfile().setGender(Integer.parseInt(genderStr));
        } catch (NumberFormatException e) {
            Log.e(TAG, "Parse gender failed:" + e.getMessage());
        }
    }

    /**
     * The numeric code is mapped through NationUtils to a label, and that label is stored as the
     * nationality; bad input is only logged.
     */
    @Override
    public void setNation(String nationStr) {
        checkPersonInfoIfEmpty();

        try {
            mPersonInfo.getUserProfile().setNationality(NationUtils.getNationLabel(Integer.parseInt(nationStr)));
        } catch (NumberFormatException e) {
            Log.e(TAG, "Parse nation failed:" + e.getMessage());
        }
    }

    @Override
    public void setIdentityNumber(String idStr) {
        checkPersonInfoIfEmpty();
        mPersonInfo.getUserProfile().setIdentityNumber(idStr);
    }

    @Override
    public void setCardNo(String cardNo) {
        checkPersonInfoIfEmpty();
        mPersonInfo.getUserProfile().setCardNo(cardNo);
    }

    /**
     * Also creates the empty person if none exists, so onCardEvent can compare against it safely.
     */
    public String getCardNo() {
        checkPersonInfoIfEmpty();
        return mPersonInfo.getUserProfile().getCardNo();
    }

    @Override
    public void setPhoneNumber(String phone) {
        checkPersonInfoIfEmpty();
        mPersonInfo.getUserProfile().setPhone(phone);
    }

    /**
     * The pin is written to both the Personnel and its profile so the two stay equal.
     */
    @Override
    public void setPin(String pin) {
        checkPersonInfoIfEmpty();

        mPersonInfo.setPin(pin);
        mPersonInfo.getUserProfile().setPin(pin);

    }

    @Override
    public Personnel getPersonInfo() {
        return mPersonInfo;
    }

    @Override
    public File generatePhotoTempFile() {
        // The name is fixed, so each call returns the same path and a new photo overwrites the
        // previous one.
        return new File(StorageProfile.getTempDirectory() + "/photo.tmp");
    }

    @Override
    public File generateFacePictureTempFile() {
        // Fixed path reused by extractFaceTemplate, so each extraction overwrites the previous
        // face picture.
        return new File(StorageProfile.getTempDirectory() + "/face.tmp");
    }

    @Override
    public long getMaximumPersonnelCountSupported() {
        return DEFAULT_MAXIMUM_PERSONNEL_COUNT;
    }

    @Override
    public String getPin() {
        // Null when no person exists yet, which isFaceTemplateEnrolled and similar checks treat
        // like an empty pin.
        if (mPersonInfo != null) {
            return mPersonInfo.getPin();
        }

        return null;
    }

    @Override
    public FingerprintTemplate[] getEditingFingerprintTemplate() {
        return mFingerprintTemplates;
    }

    @Override
    public void extractFaceTemplate(final Uri facePictureUri) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                String tempFilePath = null;
                Bitmap bmp = null;

                if (facePictureUri != null) {
                    bmp = BitmapHelper.asBitmap(facePictureUri.getPath());
                    if (bmp == null) {
                        try {
                            bmp = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), facePictureUri);
                        } catch (IOException e) {
                            e.printStackTrace();
                            emitter.onError(e);
                            emitter.onComplete();
                            return;
                        } catch (OutOfMemoryError e) {
                            emitter.onError(e);
                            emitter.onComplete();
                            return;
                        }
                    }

                    if (bmp != null) {
                        tempFilePath = generateFacePictureTempFile().getAbsolutePath();
                        // The format follows the MIME type reported for the temp path; both
                        // writers are called with 100.
                        if ("image/png".equalsIgnoreCase(MimeTypeUtil.getMimeType(tempFilePath))) {
                            BitmapHelper.saveBitmapAsPng(tempFilePath, bmp, 100);
                        } else {
                            BitmapHelper.saveBitmapAsJpeg(tempFilePath, bmp, 100);
                        }

                        bmp.recycle();

                        // Reloading from the saved file makes the template come from the same
                        // picture that will later be stored.
                        bmp = BitmapHelper.asBitmap(tempFilePath);
                    }
                }

                int result = SUCCESS;
                try {
                    // A return inside this try still runs finally, which emits the failure code.
                    if (bmp == null || bmp.isRecycled() || TextUtils.isEmpty(tempFilePath)) {
                        result = ERROR_EXTRACT_FACE_TEMPLATE_FAILED;
                        return;
                    }

                    byte[] faceTemplate = FaceAnalyzer.getInstance().extractTemplate(bmp, bmp.getWidth(), bmp.getHeight(), null);
                    if (faceTemplate == null || faceTemplate.length == 0) {
                        result = ERROR_EXTRACT_FACE_TEMPLATE_FAILED;
                        return;
                    }

                    int threshold = SettingManager.getDefault().getProperty(getContext(),
                            SettingManager.FACE_IDENTIFICATION_THRESHOLD, SettingManager.DEFAULT_FACE_IDENTIFICATION_THRESHOLD);
                    LiveFaceIdentifyResult identifyResult = FaceAnalyzer.getInstance().identify(faceTemplate,
                            threshold, 100.0F);
                    // A null result or an empty id counts as no match.
                    if (identifyResult != null && !TextUtils.isEmpty(identifyResult.getId())) {
                        boolean isEnrolled = true;
                        if (mView.isInEditMode()) {
                            // Matching the person being edited is not a conflict
                            String pin = getPin();
                            isEnrolled = !identifyResult.getId().equals(pin);
                        }

                        if (isEnrolled) {
                            result = ERROR_FACE_ENROLLED;
                            return;
                        }
                    }

                    // Only slot 0 is replaced. An array of three from face enrolment keeps its
                    // entries 1 and 2, so the count shown afterwards is still 3.
                    if (mFaceTemplates == null || mFaceTemplates.length <= 0) {
                        mFaceTemplates = new byte[1][];
                    }
                    mFaceTemplates[0] = faceTemplate;

                    if (mFacePhotoList == null) {
                        mFacePhotoList = new ArrayList<String>();
                    }

                    // The picture list mirrors the template array: it is appended to when empty,
                    // otherwise entry 0 is overwritten.
                    if (mFacePhotoList.isEmpty()) {
                        mFacePhotoList.add(tempFilePath);
                    } else {
                        mFacePhotoList.set(0, tempFilePath);
                    }
                } finally {
                    if (bmp != null) {
                        bmp.recycle();
                    }

                    emitter.onNext(result);
                    emitter.onComplete();
                }
            }
        }).compose(new LoadingTransformer<Integer>(mView.getContext(), R.string.personnel_extracting_hint))
                .subscribe(new Observer<Integer>() {

                    // Registered via addDisposable so onNext ignores results that arrive after
                    // disposal.
                    private Disposable mDisposable;

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        mDisposable = disposable;
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(Integer result) {
                        if (mDisposable == null || mDisposable.isDisposed()) {
                            return;
                        }

                        // A null or failed result shows the failure message, the enrolled code
                        // shows the conflict message, and only SUCCESS refreshes the count and
                        // photo.
                        if (result != null && result.intValue() != ERROR_EXTRACT_FACE_TEMPLATE_FAILED) {
                            if (result.intValue() == ERROR_FACE_ENROLLED) {
                                mView.showFaceEnrolledMessage();
                            } else {
                                mView.showExtractFaceTemplateSucceededMessage();

                                mView.updateFaceTemplateCount(mFaceTemplates.length);
                                mView.showPersonPhoto(BitmapHelper.asBitmap(mFacePhotoList.get(0)));

                                mHasFacePhotoDeleted = false;
                                mHasFaceTemplatesDeleted = false;
                            }
                        } else {
                            mView.showExtractFaceTemplateFailedMessage();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Reached for decode failures, including OutOfMemoryError, which are shown
                        // as a picture-load failure.
                        error.printStackTrace();
                        mView.showLoadPictureFailedMessage();
                    }

                    @Override
                    public void onComplete() {
                        // Do nothing
                    }
                });
    }

    @Override
    public boolean isMaximumPersonnelCountReached() {
        // Example: 10000 stored against the limit of 10000 returns true.
        return mPersonnelSource.getPersonnelCount() >= getMaximumPersonnelCountSupported();
    }

    @Override
    public long getPersonnelCount() {
        return mPersonnelSource.getPersonnelCount();
    }

    @Override
    public boolean isFaceTemplateEdited() {
        // Only pending templates count; stored templates are checked by isFaceTemplateEnrolled.
        return mFaceTemplates != null && mFaceTemplates.length > 0;
    }

    @Override
    public boolean isFaceTemplateEnrolled() {
        // Stored templates exist only for an edited person with a pin, so enroll mode always
        // returns false.
        if (!mView.isInEditMode() || TextUtils.isEmpty(getPin())) {
            return false;
        }

        return mPersonnelSource.getFaceCount(getPin()) > 0;
    }

    @Override
    public boolean isFaceTemplateDeletable() {
        // A delete already done in this session blocks another until new face data arrives.
        if (mHasFacePhotoDeleted || mHasFaceTemplatesDeleted) {
            return false;
        }

        return isFaceTemplateEdited() || isFaceTemplateEnrolled();
    }

    @Override
    public boolean deleteFaceTemplate() {
        // The picture list is cleared only when pending templates existed; the method always
        // reports true.
        if (mFaceTemplates != null) {
            mFaceTemplates = null;

            if (mFacePhotoList != null) {
                mFacePhotoList.clear();
            }

        }

        // Only edit mode has stored data to delete, so only there is the request recorded for
        // updatePerson.
        if (mView.isInEditMode()) {
            mDeleteFaceTemplatesRequested = true;
        }

        mView.updateFaceTemplateCount(0);
        mView.showPersonPhoto(null);

        mHasFaceTemplatesDeleted = true;

        return true;
    }

    @Override
    public boolean isIdPhotoEdited() {
        // A card whose photo was zeroed by a picked photo or deleteIdPhoto no longer counts as
        // edited.
        return mIdCardMetadata != null && mIdCardMetadata.getPhotoLength() > 0;
    }

    @Override
    public boolean isIdPhotoEnrolled() {
        // Enrolled means the stored avatar path is non-empty and the file exists on disk.
        if (!mView.isInEditMode() || TextUtils.isEmpty(getPin())) {
            return false;
        }

        String avatarPath = mPersonnelSource.getUserAvatarPath(mPersonInfo.getUserProfile().getId());
        if (TextUtils.isEmpty(avatarPath)) {
            return false;
        }

        File idPhoto = new File(avatarPath);
        return idPhoto.exists();
    }

    @Override
    public boolean isIdPhotoDeletable() {
        return isIdPhotoEdited() || isIdPhotoEnrolled();
    }

    @Override
    public void deleteIdPhoto() {
        // Zeroing the card photo stops persistPersonPhoto from using it in both enroll and edit
        // modes.
        if (mIdCardMetadata != null && mIdCardMetadata.getPhotoLength() > 0) {
            mIdCardMetadata.setPhotoLength(0);
            mIdCardMetadata.setPhotoData(null);
        }

        if (mView.isInEditMode()) {
            mDeleteIdPhotoRequested = true;
        }

        mView.showIdPhoto(null);
    }

    @Override
    public boolean isFacePhotoEdited() {
        // True when the pending picture list is non-null and non-empty.
        return !ListUtils.isEmpty(mFacePhotoList);
    }

    @Override
    public boolean isFacePhotoEnrolled() {
        // Enrolled means stored face image 0 has a non-empty path and the file exists.
        if (!mView.isInEditMode() || TextUtils.isEmpty(getPin())) {
            return false;
        }

        String facePhotoPath = mPersonnelSource.getBiometricImagePath(mPersonInfo.getPin(), BiometricTemplate.TYPE_FACE, 0);
        if (TextUtils.isEmpty(facePhotoPath)) {
            return false;
        }

        File facePhoto = new File(facePhotoPath);
        return facePhoto.exists();
    }

    @Override
    public boolean isFacePhotoDeletable() {
        if (mHasFacePhotoDeleted || mHasFaceTemplatesDeleted) {
            return false;
        }

        return isFacePhotoEdited() || isFacePhotoEnrolled();
    }

    @Override
    public void deleteFacePhoto() {
        // Only the pending pictures are cleared; pending templates stay, so a later save still
        // writes templates.
        if (!ListUtils.isEmpty(mFacePhotoList)) {
            mFacePhotoList.clear();
        }

        if (mView.isInEditMode()) {
            mDeleteFacePhotoRequested = true;
        }

        mView.showPersonPhoto(null);

        mHasFacePhotoDeleted = true;
    }

    @Override
    public boolean isMaximumFaceCountReached() {
        // With no pending templates nothing would be added, so the limit cannot be exceeded.
        if (mFaceTemplates == null || mFaceTemplates.length == 0) {
            return false;
        }

        long faceCount = mPersonnelSource.getFaceCount();

        boolean isMaximumFaceCountReached = false;

        // Example: enroll with 9999 stored and 2 pending gives 10001 > 10000, so true. In edit
        // mode the person's own stored faces are subtracted first because they get replaced.
        if (mView.isInEnrollMode()) {
            isMaximumFaceCountReached = faceCount + mFaceTemplates.length > 10000L;
        } else if (mView.isInEditMode()) {
            faceCount -= mPersonnelSource.getFaceCount(getPin());
            isMaximumFaceCountReached = faceCount + mFaceTemplates.length > 10000L;
        }

        return isMaximumFaceCountReached;
    }

    @Override
    public boolean isMaximumFingerprintCountReached() {
        if (mFingerprintTemplates == null || mFingerprintTemplates.length == 0) {
            return false;
        }

        // Edited entries count in neither total because they replace an existing template.
        int deleteCount = 0;
        int addCount = 0;

        for (int i = 0; i < mFingerprintTemplates.length; i++) {
            FingerprintTemplate template = mFingerprintTemplates[i];

            if (template.isDeleted()) {
                deleteCount++;
            } else if (template.isCreated()) {
                addCount++;
            }
        }

        long fpCount = mPersonnelSource.getFingerprintCount();

        boolean isMaximumFingerprintCountReached = false;

        // Example: edit with 30000 stored, 2 created and 1 deleted gives 30001 > 30000, so true.
        // Enroll mode ignores deletes.
        if (mView.isInEnrollMode()) {
            isMaximumFingerprintCountReached = fpCount + addCount > 30000L;
        } else if (mView.isInEditMode()) {
            isMaximumFingerprintCountReached = fpCount + addCount - deleteCount > 30000L;
        }

        return isMaximumFingerprintCountReached;
    }

    @Override
    public void readyToEdit() {
        mIdCardMetadata = null;
        mDeleteFaceTemplatesRequested = false;
        mDeleteFacePhotoRequested = false;
        mHasFacePhotoDeleted = false;
        mHasFaceTemplatesDeleted = false;
        mDeleteIdPhotoRequested = false;
        mFaceTemplates = null;
        mFingerprintTemplates = null;

        if (mFacePhotoList != null) {
            mFacePhotoList.clear();
        }
    }

    @Override
    public void reloadPerson() {
        mView.showPersonInfo(mPersonInfo);

        Bitmap idBmp = null;

        if (mIdCardMetadata != null && mIdCardMetadata.getPhotoLength() > 0) {
            idBmp = IDPhotoHelper.bytes2bitmap(mIdCardMetadata.getPhotoData());
            mView.showIdPhoto(idBmp);
        } else if (mDeleteIdPhotoRequested) {
            mView.showIdPhoto(null);
        } else if (!mView.isInEnrollMode()){
            idBmp = BitmapHelper.asBitmap(mPersonnelSource.getUserAvatarPath(mPersonInfo.getUserProfile().getId()));
            mView.showIdPhoto(idBmp);
        }

        Bitmap bmp = null;
        if (mPersonPhotoUri != null) {
            try {
                bmp = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), mPersonPhotoUri);
                mView.showPersonPhoto(bmp);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (mDeleteFaceTemplatesRequested || mDeleteFacePhotoRequested) {
            mView.showPersonPhoto(null);
        } else if (!mView.isInEnrollMode()){
            bmp = BitmapHelper.asBitmap(mPersonnelSource.getBiometricImagePath(mPersonInfo.getPin(),
                    BiometricTemplate.TYPE_FACE, 0));
            mView.showPersonPhoto(bmp);
        }

        // The face count shows pending templates, or 0 after a delete request; otherwise the view
        // keeps its current value.
        if (mFaceTemplates != null) {
            mView.updateFaceTemplateCount(mFaceTemplates.length);
        } else if (mDeleteFaceTemplatesRequested || mDeleteFacePhotoRequested) {
            mView.updateFaceTemplateCount(0);
        }

        if (mFingerprintTemplates != null) {
            mView.updateFingerprintTemplateCount(getValidFingerprintCount(mFingerprintTemplates));
        }
    }

    @Override
    public boolean onErrorEvent(ErrorEvent event) {
        // Returns false for every error event.
        return false;
    }
}
