/*
 * Local, database-backed store for personnel, their biometric templates and images, avatar photos,
 * and whitelist and blacklist entries, reached through the PersonnelDataSource interface. initDao
 * builds the DAOs and list sources from a context held by soft reference, and most public methods
 * first call checkDaoInitialized, which refills any DAO that releaseDao set to null. Personnel
 * import reads a UserSheet and writes each profile. It then replaces that person's face and
 * fingerprint data in the database and in the FaceAnalyzer and FingerprintRecognizer singletons,
 * and last copies photo files into place; export walks the same tables back into a sheet.
 * Whitelist and blacklist import and export follow the same sheet pattern with their own excel
 * processors and date patterns. Bulk and delete-all paths also pass the removed keys to
 * RedundantDataEliminator.
 */
package com.quanetia.android.module.personnel.provider.local;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.quanetia.android.biometric.recognizer.FaceAnalyzer;
import com.quanetia.android.biometric.recognizer.IFingerprintRecognizer;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.data.EntityUtils;
import com.quanetia.android.common.data.dao.BiometricImageDao;
import com.quanetia.android.common.data.dao.BiometricTemplateDao;
import com.quanetia.android.common.data.dao.BlacklistDao;
import com.quanetia.android.common.data.dao.PersonnelDao;
import com.quanetia.android.common.data.dao.PersonnelPhotoDao;
import com.quanetia.android.common.data.dao.UserAvatarDao;
import com.quanetia.android.common.data.dao.UserProfileDao;
import com.quanetia.android.common.data.dao.WhitelistDao;
import com.quanetia.android.communication.DataProvider;
import com.quanetia.android.db.entity.BaseEntity;
import com.quanetia.android.db.entity.BiometricImage;
import com.quanetia.android.db.entity.BiometricTemplate;
import com.quanetia.android.db.entity.Blacklist;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.db.entity.PersonnelPhoto;
import com.quanetia.android.db.entity.UserAvatar;
import com.quanetia.android.db.entity.UserProfile;
import com.quanetia.android.db.entity.Whitelist;
import com.quanetia.android.device.fpsensor.FingerprintRecognizer;
import com.quanetia.android.graphics.BitmapHelper;
import com.quanetia.android.gui.util.RedundantDataEliminator;
import com.quanetia.android.io.FileUtils;
import com.quanetia.android.module.personnel.R;
import com.quanetia.android.module.personnel.model.BlacklistBean;
import com.quanetia.android.module.personnel.model.PersonBean;
import com.quanetia.android.module.personnel.model.WhitelistBean;
import com.quanetia.android.module.personnel.provider.PersonnelDataSource;
import com.quanetia.android.module.personnel.provider.source.BlacklistSource;
import com.quanetia.android.module.personnel.provider.source.WhitelistSource;
import com.quanetia.android.util.Date;
import com.quanetia.android.util.ListUtils;
import com.quanetia.android.util.SimpleDateFormat;
import com.quanetia.android.util.ThreadHelper;
import com.quanetia.android.util.ValidationUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class PersonnelLocalDataSource implements PersonnelDataSource {
    private static final String TAG = PersonnelLocalDataSource.class.getSimpleName();
    /**
     * The context is held softly, so the garbage collector may clear it when memory is low; after
     * that, mContextRef.get() returns null and checkDaoInitialized can no longer rebuild DAOs.
     */
    private SoftReference<Context> mContextRef;
    /**
     * The DAO fields start null. initDao sets all of them, releaseDao sets the six
     * personnel-related ones back to null, and checkDaoInitialized recreates any that are null
     * while the context is still reachable.
     */
    private UserProfileDao mUserProfileDao;
    private UserAvatarDao mUserAvatarDao;
    private PersonnelDao mPersonDao;
    private PersonnelPhotoDao mPersonPhotoDao;
    private BiometricTemplateDao mBiometricTemplateDao;
    private BiometricImageDao mBiometricImageDao;
    private WhitelistDao mWhitelistDao;
    private BlacklistDao mBlacklistDao;
    /**
     * Created only in initDao and used by importWhitelist to write each row, so whitelist import
     * depends on initDao having run.
     */
    private WhitelistSource whitelistSource;
    /**
     * Created only in initDao and used by importBlacklist to write each row.
     */
    private BlacklistSource blacklistSource;


    /**
     * Creates an empty instance. Until initDao supplies a context, checkDaoInitialized does
     * nothing and every DAO field stays null.
     */
    public PersonnelLocalDataSource() {
    }

    /**
     * Lazily rebuilds each missing DAO from the remembered context. It returns quietly when no
     * context was ever set or the soft reference was cleared, so callers must still handle null
     * DAOs. The whitelist and blacklist sources are not rebuilt here.
     */
    private void checkDaoInitialized() {
        if(mContextRef == null || mContextRef.get() == null) {
            return;
        }
        Context context = mContextRef.get();
        if(mUserProfileDao == null) {
            mUserProfileDao = new UserProfileDao(context);
        }
        if(mUserAvatarDao == null) {
            mUserAvatarDao = new UserAvatarDao(context);
        }
        if(mPersonDao == null) {
            mPersonDao = new PersonnelDao(context);
        }
        if(mPersonPhotoDao == null) {
            mPersonPhotoDao = new PersonnelPhotoDao(context);
        }
        if(mBiometricTemplateDao == null) {
            mBiometricTemplateDao = new BiometricTemplateDao(context);
        }
        if(mBiometricImageDao == null) {
            mBiometricImageDao = new BiometricImageDao(context);
        }
        if(mWhitelistDao == null) {
            mWhitelistDao = new WhitelistDao(context);
        }
        if(mBlacklistDao == null) {
            mBlacklistDao = new BlacklistDao(context);
        }
    }

    @Override
    public void initDao(Context context) {
        // Unlike checkDaoInitialized, this replaces every DAO unconditionally, even ones that
        // already exist.
        mContextRef = new SoftReference<>(context);
        mUserProfileDao = new UserProfileDao(context);
        mUserAvatarDao = new UserAvatarDao(context);
        mPersonDao = new PersonnelDao(context);
        mPersonPhotoDao = new PersonnelPhotoDao(context);
        mBiometricTemplateDao = new BiometricTemplateDao(context);
        mBiometricImageDao = new BiometricImageDao(context);
        mWhitelistDao = new WhitelistDao(context);
        mBlacklistDao = new BlacklistDao(context);
        whitelistSource = new WhitelistSource(context);
        blacklistSource = new BlacklistSource(context);

    }

    /**
     * Builds the full person list in three queries in all, not one per person: personnel rows,
     * then template counts keyed by PIN, then face photo paths keyed by PIN. The two maps are
     * joined onto each PersonBean by PIN. It returns an empty list when a needed DAO is missing,
     * no person exists, or a query throws SQLException.
     */
    @Override
    public List<PersonBean> queryPersonList() {
        checkDaoInitialized();

        List<PersonBean> personBeanList = new ArrayList<>();
        try {
            if(mPersonDao == null) {
                return personBeanList;
            }
            // Returns every personnel row. The PINs collected from it key both follow-up lookups.
            List<Personnel> personnelList = mPersonDao.queryPersonnelWithBiometricTemplateCount();
            if(!ListUtils.isEmpty(personnelList)) {
                List<String> pinList = new ArrayList<>();

                for(Personnel personnel : personnelList) {
                    pinList.add(personnel.getPin());
                }
                // If the template DAO is gone at this point, it returns an empty list even though
                // personnel rows were found; the same holds for the image DAO below.
                if(mBiometricTemplateDao == null) {
                    return personBeanList;
                }
                ArrayMap<String, BiometricTemplate.Counter> biometricTemplateCount =
                        mBiometricTemplateDao.queryBiometricTemplateCount(pinList);

                if(mBiometricImageDao == null) {
                    return personBeanList;
                }
                ArrayMap<String, String> facePhotoMap =
                        mBiometricImageDao.queryFacePhotoPath(pinList);

                for (Personnel personnel : personnelList) {
                    PersonBean personBean = new PersonBean(personnel);
                    // A PIN with no entry in the count map keeps the bean's default face and
                    // fingerprint counts instead of failing.
                    if(biometricTemplateCount != null) {
                        if (biometricTemplateCount.get(personnel.getPin()) != null) {
                            BiometricTemplate.Counter counter = biometricTemplateCount.get(personnel.getPin());
                            personBean.setFaceCount(counter.faceCount);
                            personBean.setFingerprintCount(counter.fingerprintCount);
                        }
                    }
                    // A person with no stored face image keeps whatever photo path the bean was
                    // built with.
                    if(facePhotoMap != null) {
                        String facePhotoPath = facePhotoMap.get(personnel.getPin());
                        if(facePhotoPath != null) {
                            personBean.setFacePhotoPath(facePhotoPath);
                        }
                    }
                    personBeanList.add(personBean);
                }
                return personBeanList;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return personBeanList;
    }

    /**
     * Same three-step join as queryPersonList, except the personnel rows are first narrowed by the
     * keyword, which the DAO matches against PIN or name.
     */
    @Override
    public List<PersonBean> filterPersonList(String keyword) {
        checkDaoInitialized();
        List<PersonBean> personBeanList = new ArrayList<>();
        try {
            if(mPersonDao == null) {
                return personBeanList;
            }
            List<Personnel> personnelList =
                    mPersonDao.filterPersonnelWithBiometricTemplateCountByPinOrName(keyword);
            if(!ListUtils.isEmpty(personnelList)) {
                List<String> pinList = new ArrayList<>();

                for(Personnel personnel : personnelList) {
                    pinList.add(personnel.getPin());
                }
                if(mBiometricTemplateDao == null) {
                    return personBeanList;
                }
                ArrayMap<String, BiometricTemplate.Counter> biometricTemplateCount =
                        mBiometricTemplateDao.queryBiometricTemplateCount(pinList);

                if(mBiometricImageDao == null) {
                    return personBeanList;
                }
                ArrayMap<String, String> facePhotoMap =
                        mBiometricImageDao.queryFacePhotoPath(pinList);

                for (Personnel personnel : personnelList) {
                    PersonBean personBean = new PersonBean(personnel);
                    if (biometricTemplateCount != null && biometricTemplateCount.get(personnel.getPin()) != null) {
                        BiometricTemplate.Counter counter = biometricTemplateCount.get(personnel.getPin());
                        personBean.setFaceCount(counter.faceCount);
                        personBean.setFingerprintCount(counter.fingerprintCount);
                    }
                    if(facePhotoMap != null) {
                        String facePhotoPath = facePhotoMap.get(personnel.getPin());
                        if(facePhotoPath != null) {
                            personBean.setFacePhotoPath(facePhotoPath);
                        }
                    }
                    personBeanList.add(personBean);
                }
                return personBeanList;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return personBeanList;
    }

    /**
     * Deletes each person in turn and returns true if at least one deletion succeeded. Afterwards
     * it passes the user profile ids of all given people, successful or not, to
     * RedundantDataEliminator under the "personnel" key. That step is skipped only when every
     * deletion failed.
     */
    @Override
    public boolean deletePersonList(List<Personnel> personnelList) {
        checkDaoInitialized();
        boolean returnResult = false;
        Set<String> personnelIds = new HashSet<>();
        for (Personnel personnel : personnelList) {
            // deletePerson is evaluated before returnResult, so the short-circuit never skips a
            // deletion once an earlier one has succeeded.
            if (deletePerson(personnel) || returnResult) {
                returnResult = true;
            }
            // The profile id is collected even when the deletion failed. A HashSet keeps each id
            // once if the same person appears twice in the list.
            personnelIds.add(String.valueOf(personnel.getUserProfile().getId()));
        }
        if (returnResult) {
            RedundantDataEliminator.eliminate(mContextRef.get(),
                    "personnel",
                    personnelIds.toArray(new String[0]));
        }
        return returnResult;
    }

    /**
     * Empties every personnel-related table and both recognizers' in-memory templates, then clears
     * the biometric image directory and all "personnel" data through RedundantDataEliminator. The
     * return value is the result of deleting the personnel rows. It returns false on SQLException.
     */
    @Override
    public boolean deleteAllPersons() {
        checkDaoInitialized();


       // The stop-loading broadcast and the 500 ms pause both happen before the in-memory
       // templates are cleared below.
       mContextRef.get().sendBroadcast(new Intent("com.quanetia.android.biometric.recognizer.action.STOP_LOADING_BIOMETRIC_TEMPLATE"));
       ThreadHelper.sleep(500L);

        FaceAnalyzer.getInstance().clearTemplates();
        FingerprintRecognizer.getInstance().clearTemplates();

        try {
            // Images, templates and photo rows are deleted before the personnel rows. Only the
            // personnel deletion result decides the return value and whether files are cleaned up.
            mBiometricImageDao.deleteAll();
            mBiometricTemplateDao.deleteAll();
            mPersonPhotoDao.deleteAll();
            boolean result = mPersonDao.deleteAll();
            // Directory and "personnel" cleanup run only when the personnel table deletion reports
            // success. A null key array is passed here, where bulk deletion passes explicit ids.
            if (result) {
                RedundantDataEliminator.eliminate(mContextRef.get(),
                        SettingManager.BIOMETRIC_IMAGE_DIRECTORY);
                RedundantDataEliminator.eliminate(mContextRef.get(),
                        "personnel", null);
            }
            return result;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes the person's templates from both recognizers, deletes the files named by their
     * biometric image rows, then deletes the personnel entity. Only that last step decides the
     * result, and an SQLException yields false.
     */
    @Override
    public boolean deletePerson(Personnel personnel) {
        checkDaoInitialized();

        FaceAnalyzer.getInstance().deleteTemplates(personnel.getPin());
        FingerprintRecognizer.getInstance().deleteTemplates(personnel.getPin());

        try {

            // Each BiometricImage's data field holds a file path. Those files are removed before
            // the personnel row goes, while the image rows can still be queried by PIN.
            List<BiometricImage> biometricImageList = mBiometricImageDao.queryByPin(personnel.getPin());
            if(!ListUtils.isEmpty(biometricImageList)) {
                for(BiometricImage biometricImage : biometricImageList) {
                    FileUtils.deleteFile(biometricImage.getData());
                }
            }
            return mPersonDao.deleteTarget(personnel);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds a sheet from every personnel row through extractUserAsSheet, then hands it to
     * UserExcelProcessor for writing to the file. The method's result is the processor's result.
     */
    @Override
    public boolean exportUser(File file) {
        checkDaoInitialized();
        UserSheet userSheet = extractUserAsSheet();
        return UserExcelProcessor.writeUser(mContextRef.get(), file, userSheet);
    }

    /**
     * Imports people from a sheet file. For each row it validates the PIN, creates or updates the
     * person, then rebuilds that person's face templates, face images, fingerprints and avatar.
     * successful and failed are incremented once per row when given. It returns false when the
     * sheet is empty or unreadable, when a count query throws, or when no row succeeded.
     */
    @Override
    public boolean importUser(File file, AtomicInteger successful, AtomicInteger failed) {
        checkDaoInitialized();

        UserSheet userSheet = UserExcelProcessor.readUsers(file);
        // A null or empty sheet aborts before anything is written or counted.
        if(userSheet == null || userSheet.isEmpty()) {
            return false;
        }
        Personnel personnel = null;
        Context context = mContextRef.get();
        // These localized strings fill blank name and nationality cells, so an imported person
        // never ends up with an empty name or nationality.
        String unknownNationName = context.getString(R.string.unnamed);
        String unknownNation = context.getString(R.string.unknown);

        // Version strings are read once per import and stored on every template this import
        // creates.
        String faceVersion = FaceAnalyzer.getInstance().version();
        String fingerprintVersion = FingerprintRecognizer.getInstance().version();

        List<UserSheet.UserBean> userBeanList = userSheet.getUserBeanList();
        for(UserSheet.UserBean userBean : userBeanList) {

            // A PIN must pass both validatePin and validateAlphanumeric. Failing either counts the
            // row as failed without touching the database.
            if(!ValidationUtils.validatePin(userBean.getPin())) {
                if(failed != null) {
                    failed.incrementAndGet();
                }
                continue;
            }
            if (!ValidationUtils.validateAlphanumeric(userBean.getPin())) {
                if (failed != null) {
                    failed.incrementAndGet();
                }
                continue;
            }
            try {
                // An SQLException here fails only this row, and the import continues with the next
                // one.
                personnel = mPersonDao.queryByPin(userBean.getPin());
            } catch (SQLException e) {
                e.printStackTrace();
                if (failed != null) {
                    failed.incrementAndGet();
                }
                continue;
            }
            boolean isNew = false;
            if(personnel == null) {
                try {
                    // A new person is refused once the personnel table already holds 10000 rows.
                    // Updates to existing people are not limited. The count is re-read for each
                    // new row, so people added earlier in the same import are counted.
                    if (mPersonDao.count() >= 10000) {
                        if (failed != null) {
                            failed.incrementAndGet();
                        }
                        continue;
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    // A count failure ends the whole import with false, unlike the lookup failure
                    // above, which only skips the row.
                    return false;
                }
                personnel = new Personnel();
                personnel.setPin(userBean.getPin());
                UserProfile userProfile = new UserProfile();
                userProfile.setPin(userBean.getPin());
                personnel.setUserProfile(userProfile);
                isNew = true;
            } else {
                // For an existing person, the PIN stored in the database replaces the sheet's PIN,
                // and every later step keys on it.
                userBean.setPin(personnel.getPin());
            }
            // Gender text is turned into the stored code by EntityUtils.parseGender. The phone
            // number is copied as given, even when blank.
            personnel.getUserProfile().setName(TextUtils.isEmpty(userBean.getName()) ? unknownNationName : userBean.getName());
            personnel.getUserProfile().setGender(EntityUtils.parseGender(userBean.getGender()));
            if (!TextUtils.isEmpty(userBean.getCardNo())) {
                // A card number already owned by a different PIN is left off this person. The row
                // still imports, and any card number the person already had is kept.
                if (!isCardNoEnrolled(userBean.getPin(), userBean.getCardNo())) {
                    personnel.getUserProfile().setCardNo(userBean.getCardNo());
                }
            }
            personnel.getUserProfile().setPhone(userBean.getPhoneNumber());
            String nation = TextUtils.isEmpty(userBean.getNation()) ? unknownNation : userBean.getNation();
            personnel.getUserProfile().setNationality(nation);

            // An identity number is stored only when it passes strict validation and no other PIN
            // holds it. Otherwise the existing value stays.
            if (ValidationUtils.validateIdentityNumberStrict(userBean.getIdentityNumber(), false)) {
                if (!isIdentityNumberEnrolled(userBean.getPin(), userBean.getIdentityNumber())) {
                    personnel.getUserProfile().setIdentityNumber(userBean.getIdentityNumber());
                }
            }

            // Change notification is switched off for this single write and switched back on right
            // after it. The row is saved as STATE_PROCESSED here and set to STATE_PENDING later by
            // importPersonnel.
            mPersonDao.notifyChanges(false);
            boolean result = insertOrUpdatePersonnel(personnel, BaseEntity.STATE_PROCESSED);
            mPersonDao.notifyChanges(true);

            if(!result) {
                if(failed != null) {
                    failed.incrementAndGet();
                }
            } else {
                if(successful != null) {
                    successful.incrementAndGet();
                }
                // All existing images, image files and templates for the PIN are removed before
                // the sheet's data is inserted. A re-import therefore replaces a person's
                // biometrics instead of adding to them.
                deleteBiometricImageData(userBean.getPin());
                deleteBiometricTemplate(userBean.getPin());
                // face image
                List<BiometricImage> biometricImageList = new ArrayList<>();
                // biometricImageList and srcFacePhotoList are built in step, so entry i of one
                // pairs with entry i of the other. importFacePhoto relies on this pairing when it
                // copies files.
                List<String> srcFacePhotoList = new ArrayList<>();
                if(!userBean.isFaceTemplateEmpty()) {
                    List<String> faceTemplates = userBean.getFaceTemplates();
                    int faceTemplateSize = faceTemplates.size();
                    BiometricTemplate biometricTemplate;
                    for(int i = 0; i < faceTemplateSize; i++) {
                        // The face template total is re-queried for every image. Example: with
                        // 9999 face templates stored and three images in a row, the first image is
                        // processed. If its template insert succeeds, the total reaches 10000 and
                        // the other two images are skipped entirely, including their image
                        // records.
                        if(getFaceCount() >= 10000L) {
                            continue;
                        }
                        // Each face cell is turned into a bitmap by BitmapHelper.asBitmap. A cell
                        // that yields no bitmap is skipped without counting a failure.
                        Bitmap bitmap = BitmapHelper.asBitmap(faceTemplates.get(i));
                        if(bitmap == null) {
                            continue;
                        }
                        byte[] faceTemplate = FaceAnalyzer.getInstance().extractTemplate(bitmap, bitmap.getWidth(), bitmap.getHeight(), null);
                        // The bitmap is recycled straight after extraction, because only the
                        // template bytes are needed from here on.
                        bitmap.recycle();
                        // When no template can be extracted, the image is still recorded, but its
                        // BiometricImage links to a null template.
                        if(faceTemplate != null) {
                            biometricTemplate = insertFaceTemplate(personnel, i, faceTemplate, faceVersion);
                        } else {
                            biometricTemplate = null;
                        }

                        // The destination path is derived from the PIN, the face type and the
                        // index i. Index i is the position in the sheet's face list, and export
                        // reads indices 0 to 2 back into the three face columns.
                        String imagePath = SettingManager.getDefault().createBiometricImagePath
                                (
                                        mContextRef.get(),
                                        userBean.getPin(),
                                        BiometricTemplate.TYPE_FACE,
                                        i
                                );
                        if(!TextUtils.isEmpty(imagePath)) {
                            BiometricImage biometricImage = new BiometricImage(userBean.getPin(),
                                    personnel, BiometricTemplate.TYPE_FACE, i,
                                    imagePath, BiometricImage.FORMAT_PATH, biometricTemplate, FaceAnalyzer.getInstance().isAuthorized());

                            // The image entity is only prepared here. Its file copy and database
                            // insert happen later in importFacePhoto.
                            biometricImage.updateChanges();
                            biometricImageList.add(biometricImage);
                            srcFacePhotoList.add(faceTemplates.get(i));
                        }
                    }
                }
                // fingerprint
                if(!userBean.isFingerprintTemplateEmpty()) {
                    // Up to ten fingerprint columns are decoded and stored per row, subject to the
                    // global fingerprint limit.
                    insertFingerprintTemplate(personnel, userBean, fingerprintVersion);
                }

                // The person is written a second time, as STATE_PENDING, with a row-change
                // notification. The photo and face-image steps that follow do not affect whether
                // this row counted as successful.
                importPersonnel(personnel, BaseEntity.STATE_PENDING, isNew);
                importPersonnelPhoto(mContextRef.get(), userBean, personnel);
                importFacePhoto(biometricImageList, srcFacePhotoList);
            }
        }

        // Clears the sheet's row list after the loop.
        userBeanList.clear();
        if (successful.get() == 0) {
            return false;
        }
        // An explicit garbage collection and finalization run after a successful import.
        Runtime.getRuntime().gc();
        System.runFinalization();
        return true;
    }

    /**
     * Brings the person's avatar in line with the sheet. A row without a photo deletes any
     * existing avatar. Otherwise the photo file is copied to the existing avatar path, or to a
     * newly created one, and the photo and avatar rows are inserted or updated with a change
     * notification.
     */
    private void importPersonnelPhoto(Context context, UserSheet.UserBean userBean, Personnel personnel) {
        // An empty photo cell removes the stored avatar instead of keeping the old one.
        if(userBean.isPhotoEmpty()) {
            deletePersonnelPhoto(personnel);
            return;
        }
        String destAvatarPath = null;
        try {
            // The existing avatar path is reused, so a re-import overwrites the same file instead
            // of leaving an orphaned copy.
            PersonnelPhoto personnelPhoto = mPersonPhotoDao.queryByPin(userBean.getPin());
            if(personnelPhoto != null && personnelPhoto.getUserAvatar() != null) {
                destAvatarPath = personnelPhoto.getUserAvatar().getData();
            }
            if (TextUtils.isEmpty(destAvatarPath)) {
                destAvatarPath = SettingManager.getDefault().createUserAvatarPath(context,
                        personnel.getPin(), personnel.getUserProfile().getId());
            }
            // When no path can be made or the copy fails, the person's photo and avatar records
            // are removed, along with the file at that path.
            if(TextUtils.isEmpty(destAvatarPath)
                    || !FileUtils.copyFile2(userBean.getPhotoPath(), destAvatarPath)) {
                deletePersonnelPhoto(personnel, destAvatarPath);
                return;
            }
            // A new photo record gets an avatar row and a photo row, with notification code 0. An
            // existing record is only updated, with code 1, because its avatar path and file were
            // reused above.
            if(personnelPhoto == null) {
                personnelPhoto = new PersonnelPhoto();
                personnelPhoto.setPin(userBean.getPin());
                personnelPhoto.setPersonnel(personnel);
                UserAvatar avatar = new UserAvatar(personnel.getUserProfile(),
                        destAvatarPath, UserAvatar.FORMAT_PATH);
                mUserAvatarDao.insertOrUpdateTarget(avatar);
                personnelPhoto.setUserAvatar(avatar);
                mPersonPhotoDao.insertIfNotExists(personnelPhoto);
                DataProvider.getDefault().notifyTableRowChangedAsync("personnel_photo",
                        0, personnelPhoto.getPin(), personnelPhoto.getId());
            } else {
                personnelPhoto.updateChanges();
                mPersonPhotoDao.update(personnelPhoto);
                DataProvider.getDefault().notifyTableRowChangedAsync("personnel_photo",
                        1, personnelPhoto.getPin(), personnelPhoto.getId());
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(TAG, "Save person photo error:" +e.getMessage() );
        }
    }

    /**
     * Reports whether the identity number belongs to a different person. The PIN comparison
     * ignores case, so a holder stored as "A1" is treated as the same person as "a1". A query
     * failure reports not enrolled.
     */
    private boolean isIdentityNumberEnrolled(String pin, String identityNumber) {
        try {
            Personnel personnel = mPersonDao.queryByIdentityNumber(
                    mContextRef.get(), identityNumber);
            return personnel != null && !personnel.getPin().equalsIgnoreCase(pin);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reports whether the card number belongs to a different person. Unlike the identity check,
     * the PIN comparison here is case-sensitive. A query failure reports not enrolled.
     */
    private boolean isCardNoEnrolled(String pin, String cardNo) {
        try {
            Personnel personnel = mPersonDao.queryByCardNo(mContextRef.get(), cardNo);
            return personnel != null && !personnel.getPin().equals(pin);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Counts one person's face templates, or returns 0 if the query throws.
     */
    private long getFaceCountForPin(String pin) {
        try {
            return mBiometricTemplateDao.countByPinAndType(pin, BiometricTemplate.TYPE_FACE);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Counts one person's fingerprint templates, or returns 0 if the query throws.
     */
    private long getFingerprintCountForPin(String pin) {
        try {
            return mBiometricTemplateDao.countByPinAndType(pin, BiometricTemplate.TYPE_FINGERPRINT);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Total fingerprint templates across all people. insertFingerprintTemplate compares it with
     * its 30000 limit, and a query failure reads as 0.
     */
    public long getFingerprintCount() {
        try {
            return mBiometricTemplateDao.countByType(BiometricTemplate.TYPE_FINGERPRINT);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Total face templates across all people. importUser compares it with its 10000 limit, and a
     * query failure reads as 0, which lets inserts proceed.
     */
    public long getFaceCount() {
        try {
            return mBiometricTemplateDao.countByType(BiometricTemplate.TYPE_FACE);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The rows are read before they are deleted because their data field holds the file paths. The
     * files are removed after the rows, and true means no SQLException occurred.
     */
    private boolean deleteBiometricImageData(String pin) {
        try {
            List<BiometricImage> biometricImageList = mBiometricImageDao.queryDataByPin(pin);
            mBiometricImageDao.deleteByPin(pin);
            if(!ListUtils.isEmpty(biometricImageList)) {
                for(BiometricImage biometricImage : biometricImageList) {
                    FileUtils.deleteFile(biometricImage.getData());
                }
            }
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * In-memory templates in both recognizers are dropped first and the database rows after. The
     * result is the DAO's delete result, or false on SQLException.
     */
    private boolean deleteBiometricTemplate(String pin) {
        FaceAnalyzer.getInstance().deleteTemplates(pin);
        FingerprintRecognizer.getInstance().deleteTemplates(pin);
        try {
            return mBiometricTemplateDao.deleteByPin(pin);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Delete current personnel avatar
     */
    public boolean deletePersonnelPhoto(Personnel personnel, String avatarPath) {
        try {
            // The avatar rows and file are touched only if the photo row deletion reports success
            // and the person has a profile. The file is removed only after its avatar rows are
            // gone. The return value is the result of the last step that ran.
            boolean returnResult = mPersonPhotoDao.deleteByPin(personnel.getPin());
            if(returnResult && personnel.getUserProfile() != null) {
                returnResult = mUserAvatarDao.deleteUserProfileId(personnel.getUserProfile().getId());
                if(returnResult) {
                    FileUtils.deleteFile(avatarPath);
                }
            }
            return returnResult;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Delete current personnel avatar
     */
    public boolean deletePersonnelPhoto(Personnel personnel) {
        try {
            // The avatar path is read before any row is deleted, because once the avatar rows go
            // the path can no longer be looked up.
            UserAvatar userAvatar = mUserAvatarDao.queryData(personnel.getUserProfile().getId());
            String avatarPath = null;
            if(userAvatar != null) {
                avatarPath = userAvatar.getData();
            }
            boolean returnResult = mPersonPhotoDao.deleteByPin(personnel.getPin());
            if(returnResult && personnel.getUserProfile() != null) {
                returnResult = mUserAvatarDao.deleteUserProfileId(personnel.getUserProfile().getId());
                if(returnResult) {
                    FileUtils.deleteFile(avatarPath);
                }
            }
            return returnResult;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Encodes a template as Base64 without line breaks, so it fits in a single sheet cell. It
     * returns null for a null template or when encoding runs out of memory.
     */
    private String encodeBiometricTemplate(byte[] template){
        if(template == null) {
            return null;
        }
        try {
            return Base64.encodeToString(template, Base64.NO_WRAP);
        } catch (OutOfMemoryError error) {
            return null;
        }
    }

    /**
     * Maps the stored gender code to display text: 2 gives female, 1 gives male, and any other
     * value, such as 0, gives unknown.
     */
    public String asGenderString(int gender) {
        final String gender_string;
        if(gender == 2) {
            gender_string = mContextRef.get().getString(com.quanetia.android.common.R.string.female);
        } else if(gender == 1) {
            gender_string = mContextRef.get().getString(com.quanetia.android.common.R.string.male);
        } else {
            gender_string = mContextRef.get().getString(com.quanetia.android.common.R.string.unknown);
        }
        return gender_string;
    }

    /**
     * Builds the export sheet. Each personnel row contributes its profile fields, the avatar path
     * when the file exists, up to ten Base64 fingerprint templates, up to three face image paths
     * and a formatted creation time. An SQLException stops the walk and returns the rows gathered
     * so far.
     */
    private UserSheet extractUserAsSheet() {
        UserSheet userSheet = new UserSheet();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                mContextRef.get().getString(R.string.date_time_format), Locale.getDefault());
        mContextRef.get().getString(R.string.unknown);
        Date now = new Date();
        try {
            List<Personnel> personnelList = mPersonDao.queryForAll();
            if(personnelList != null && !personnelList.isEmpty()) {
                for(Personnel personnel : personnelList) {
                    UserSheet.UserBean userBean = new UserSheet.UserBean();
                    // Personnel rows get an empty parent folder name, while the whitelist and
                    // blacklist exports use named folders.
                    userBean.setParentFileFolder("");
                    userBean.setName(personnel.getUserProfile().getName());
                    userBean.setPin(personnel.getUserProfile().getPin());
                    userBean.setIdentityNumber(personnel.getUserProfile().getIdentityNumber());
                    userBean.setGender(asGenderString(personnel.getUserProfile().getGender()));
                    userBean.setNation(personnel.getUserProfile().getNationality());
                    userBean.setCardNo(personnel.getUserProfile().getCardNo());
                    userBean.setPhoneNumber(personnel.getUserProfile().getPhone());
                    // Photo
                    PersonnelPhoto personnelPhoto = mPersonPhotoDao.queryByPin(personnel.getPin());
                    // A photo path is exported only when the avatar file is actually on disk.
                    String filePath = null;
                    if(personnelPhoto != null && personnelPhoto.getUserAvatar() != null) {
                        filePath = personnelPhoto.getUserAvatar().getData();
                    }
                    if (!TextUtils.isEmpty(filePath)) {
                        File photoFile = new File(filePath);
                        if (photoFile.exists()) {
                            userBean.setPhotoPath(filePath);
                        }
                    }
                    List<BiometricTemplate> biometricTemplateList =
                            mBiometricTemplateDao.queryByPin(personnel.getPin());
                    if(biometricTemplateList != null) {
                        for (BiometricTemplate biometricTemplate : biometricTemplateList) {
                            int type = biometricTemplate.getType();
                            int index = biometricTemplate.getIndex();
                            // type 1: fingerprint
                            if (type == BiometricTemplate.TYPE_FINGERPRINT) {
                                // Each finger index fills its own column, and the continue moves
                                // on to the next template. An index outside the ten finger
                                // constants is silently dropped.
                                switch (index) {
                                    case IFingerprintRecognizer.LEFT_THUMB_FINGER:
                                        userBean.setLeftThumbFingerprintTemplate
                                                (encodeBiometricTemplate(biometricTemplate.getData()));
                                        continue;
                                    case IFingerprintRecognizer.LEFT_INDEX_FINGER:
                                        userBean.setLeftIndexFingerprintTemplate
                                                (encodeBiometricTemplate(biometricTemplate.getData()));
                                        continue;
                                    case IFingerprintRecognizer.LEFT_MIDDLE_FINGER:
                                        userBean.setLeftMiddleFingerprintTemplate
                                                (encodeBiometricTemplate(biometricTemplate.getData()));
                                        continue;
                                    case IFingerprintRecognizer.LEFT_RING_FINGER:
                                        userBean.setLeftRingFingerprintTemplate
                                                (encodeBiometricTemplate(biometricTemplate.getData()));
                                        continue;
                                    case IFingerprintRecognizer.LEFT_LITTLE_FINGER:
                                        userBean.setLeftLittleFingerprintTemplate
                                                (encodeBiometricTemplate(biometricTemplate.getData()));
                                        continue;
                                    case IFingerprintRecognizer.RIGHT_THUMB_FINGER:
                                        userBean.setRightThumbFingerprintTemplate
                                                (encodeBiometricTemplate(biometricTemplate.getData()));
                                        continue;
                                    case IFingerprintRecognizer.RIGHT_INDEX_FINGER:
                                        userBean.setRightIndexFingerprintTemplate
                                                (encodeBiometricTemplate(biometricTemplate.getData()));
                                        continue;
                                    case IFingerprintRecognizer.RIGHT_MIDDLE_FINGER:
                                        userBean.setRightMiddleFingerprintTemplate
                                                (encodeBiometricTemplate(biometricTemplate.getData()));
                                        continue;
                                    case IFingerprintRecognizer.RIGHT_RING_FINGER:
                                        userBean.setRightRingFingerprintTemplate
                                                (encodeBiometricTemplate(biometricTemplate.getData()));
                                        continue;
                                    case IFingerprintRecognizer.RIGHT_LITTLE_FINGER:
                                        userBean.setRightLittleFingerprintTemplate
                                                (encodeBiometricTemplate(biometricTemplate.getData()));
                                        continue;
                                }
                            }
                        }
                    }

                    // Face columns come from image rows, which hold file paths, not from template
                    // rows.
                    List<BiometricImage> biometricImageList =
                            mBiometricImageDao.queryByPin(personnel.getPin());
                    if(biometricImageList != null) {
                        for (BiometricImage biometricImage : biometricImageList) {
                            int type = biometricImage.getType();
                            int index = biometricImage.getIndex();
                            // type 2: face
                            if (type == BiometricTemplate.TYPE_FACE) {
                                // Only face indices 0, 1 and 2 fill the three face columns; any
                                // higher index is dropped.
                                switch (index) {
                                    case 0:
                                        userBean.setFaceTemplate1(biometricImage.getData());
                                        continue;
                                    case 1:
                                        userBean.setFaceTemplate2(biometricImage.getData());
                                        continue;
                                    case 2:
                                        userBean.setFaceTemplate3(biometricImage.getData());
                                        continue;
                                }
                            }
                        }
                    }

                    // The stored create time is parsed with the event format and re-formatted with
                    // the localized date_time_format. When parsing fails, the export time is used
                    // instead, so the cell is never empty.
                    String createdTime = null;
                    try {
                        createdTime = simpleDateFormat.format(
                                SettingManager.sEventDateTimeFormat.parse(personnel.getCreateTime()));
                    } catch (Exception e) {
                        Log.e(TAG, "Parse create time error:" + e.getMessage());
                    }
                    if (createdTime == null) {
                        createdTime = simpleDateFormat.format(now);
                    }
                    userBean.setCreateTime(createdTime);
                    userSheet.addUserBean(userBean);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return userSheet;
    }


    /**
     * Builds a valid face template entity, upserts it, then gives it to FaceAnalyzer. It returns
     * the entity for linking to its image, or null if the database write failed, in which case the
     * analyzer is not updated.
     */
    private BiometricTemplate insertFaceTemplate(Personnel personnel, int faceIndex,
                                                 byte[] faceTemplate, String version) {
        BiometricTemplate facialTemplate = new BiometricTemplate(
                personnel.getPin(),
                personnel,
                faceIndex,
                version,
                BiometricTemplate.TYPE_FACE,
                faceTemplate,
                null,
                BiometricTemplate.VALID, 0
        );

        try {
            // The database write comes first, so an SQLException skips the analyzer save and keeps
            // memory and storage consistent.
            mBiometricTemplateDao.insertOrUpdateTarget(facialTemplate);
            if(faceTemplate != null) {
                FaceAnalyzer.getInstance().saveTemplate(personnel.getPin(), faceIndex, faceTemplate);
            }
            return facialTemplate;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Copies each source face image to its prepared path and inserts the image row, with
     * notification code 0. The lists are read by the same index. A failed copy skips that row's
     * insert, and the result is true if at least one row was inserted.
     */
    private boolean importFacePhoto(List<BiometricImage> biometricImageList, List<String> srcFacePhotoList) {
        boolean returnResult = false;
        if (ListUtils.isEmpty(biometricImageList))
            return returnResult;
        BiometricImage biometricImage;
        int size = biometricImageList.size();
        for (int i = 0; i < size; i++) {
            try {
                biometricImage = biometricImageList.get(i);
                // The row is inserted only after the copy succeeds, so a stored image row always
                // had its file written.
                if (FileUtils.copyFile2(srcFacePhotoList.get(i), biometricImage.getData())) {
                    if (mBiometricImageDao.insertIfNotExists(biometricImage) != null) {
                        returnResult = true;
                        DataProvider.getDefault().notifyTableRowChangedAsync("biometric_image",
                                0, biometricImage.getPin(),
                                biometricImage.getId());
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return returnResult;
    }

    /**
     * Stores one finger's template unless 30000 fingerprint templates already exist. The limit is
     * re-read on every call, so it can stop partway through a person's fingers.
     */
    private void insertFingerprintTemplate(Personnel personnel, int fingerIndex,
                                                       byte[] fingerprintTemplate, String version) {
        if(getFingerprintCount() >= 30000L) {
            return;
        }
        BiometricTemplate fingerprint =
                new BiometricTemplate(
                personnel.getPin(),
                personnel,
                fingerIndex,
                version,
                BiometricTemplate.TYPE_FINGERPRINT,
                fingerprintTemplate,
                null,
                BiometricTemplate.VALID, 0
        );

        try {
            // The database upsert runs before the recognizer save. An SQLException leaves the
            // recognizer unchanged, and it is logged only, so callers never see it.
            mBiometricTemplateDao.insertOrUpdateTarget(fingerprint);
            FingerprintRecognizer.getInstance().saveTemplate(personnel.getPin(), fingerIndex, fingerprintTemplate);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the ten finger columns in a fixed order from left thumb to right little finger. Each
     * non-null result is stored under its finger constant, and an empty or undecodable cell is
     * skipped.
     */
    private void insertFingerprintTemplate(Personnel personnel, UserSheet.UserBean userBean, String version) {
        byte[] decodeTemplate = userBean.decodeLeftThumbFingerprint();
        if(decodeTemplate != null) {
            insertFingerprintTemplate(personnel,
                    IFingerprintRecognizer.LEFT_THUMB_FINGER, decodeTemplate,
                    version);
        }

        decodeTemplate = userBean.decodeLeftIndexFingerprint();
        if(decodeTemplate != null) {
            insertFingerprintTemplate(personnel,
                    IFingerprintRecognizer.LEFT_INDEX_FINGER, decodeTemplate,
                    version);
        }

        decodeTemplate = userBean.decodeLeftMiddleFingerprint();
        if(decodeTemplate != null) {
            insertFingerprintTemplate(personnel,
                    IFingerprintRecognizer.LEFT_MIDDLE_FINGER, decodeTemplate,
                    version);
        }

        decodeTemplate = userBean.decodeLeftRingFingerprint();
        if(decodeTemplate != null) {
            insertFingerprintTemplate(personnel,
                    IFingerprintRecognizer.LEFT_RING_FINGER, decodeTemplate,
                    version);
        }

        decodeTemplate = userBean.decodeLeftLittleFingerprint();
        if(decodeTemplate != null) {
            insertFingerprintTemplate(personnel,
                    IFingerprintRecognizer.LEFT_LITTLE_FINGER, decodeTemplate,
                    version);
        }

        decodeTemplate = userBean.decodeRightThumbFingerprint();
        if(decodeTemplate != null) {
            insertFingerprintTemplate(personnel,
                    IFingerprintRecognizer.RIGHT_THUMB_FINGER, decodeTemplate,
                    version);
        }

        decodeTemplate = userBean.decodeRightIndexFingerprint();
        if(decodeTemplate != null) {
            insertFingerprintTemplate(personnel,
                    IFingerprintRecognizer.RIGHT_INDEX_FINGER, decodeTemplate,
                    version);
        }

        decodeTemplate = userBean.decodeRightMiddleFingerprint();
        if(decodeTemplate != null) {
            insertFingerprintTemplate(personnel,
                    IFingerprintRecognizer.RIGHT_MIDDLE_FINGER, decodeTemplate,
                    version);
        }

        decodeTemplate = userBean.decodeRightRingFingerprint();
        if(decodeTemplate != null) {
            insertFingerprintTemplate(personnel,
                    IFingerprintRecognizer.RIGHT_RING_FINGER, decodeTemplate,
                    version);
        }

        decodeTemplate = userBean.decodeRightLittleFingerprint();
        if(decodeTemplate != null) {
            insertFingerprintTemplate(personnel,
                    IFingerprintRecognizer.RIGHT_LITTLE_FINGER, decodeTemplate,
                    version);
        }
    }

    /**
     * Stamps the resolve state and a fresh create time, then saves the profile and the personnel
     * row. A person with an id is inserted directly, and one without uses insertIfNotExists. It
     * returns false on SQLException.
     */
    public boolean insertOrUpdatePersonnel(Personnel personnel,
                                           int resolveState) {
        if(personnel != null) {
            personnel.setResolveState(resolveState);
            Date now = new Date();
            // The create time is overwritten on every call, so updating an existing person also
            // resets its creation time to now.
            personnel.setCreateTime(SettingManager.sCreateTimeFormat.format(now));
        }
        try {
            // An id of 0 is treated as not yet persisted.
            if(personnel.getId() != 0) {
                mUserProfileDao.insert(personnel.getUserProfile());
                return mPersonDao.insert(personnel) > 0;
            } else {
                mUserProfileDao.insertIfNotExists(personnel.getUserProfile());
                return mPersonDao.insertIfNotExists(personnel) != null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Sets the resolve state and updates the personnel row. On success it sends a personnel change
     * notification with code 0 for a newly created person or 1 for an existing one. It returns
     * false on SQLException.
     */
    private boolean importPersonnel(Personnel personnel, int resolveState, boolean isNew) {
        if(personnel != null) {
            personnel.setResolveState(resolveState);
        }
        try {
            boolean returnResult = mPersonDao.updateTarget(personnel);
            if(returnResult) {
                if(isNew) {
                    DataProvider.getDefault().notifyTableRowChangedAsync
                            ("personnel", 0, personnel.getPin(),
                                    personnel.getId());
                } else {
                    DataProvider.getDefault().notifyTableRowChangedAsync
                            ("personnel", 1, personnel.getPin(),
                                    personnel.getId());
                }

            }
            return returnResult;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets the six personnel-related DAOs to null. The next method that calls checkDaoInitialized
     * rebuilds them while the context is still reachable.
     */
    @Override
    public void releaseDao() {
        mUserProfileDao = null;
        mUserAvatarDao = null;
        mPersonDao = null;
        mPersonPhotoDao = null;
        mBiometricTemplateDao = null;
        mBiometricImageDao = null;
    }

    /**
     * Number of personnel rows, or 0 when the count query throws.
     */
    @Override
    public long getPersonTotalCount() {
        checkDaoInitialized();
        try {
            return mPersonDao.count();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Wraps every whitelist row in a bean and marks it expired through checkWhitelistExpired. It
     * returns an empty list when the DAO is missing, the table is empty, or the query throws.
     */
    @Override
    public List<WhitelistBean> queryWhiteList() {
        checkDaoInitialized();
        List<WhitelistBean> whitelistBeanList = new ArrayList<>();
        try {
            if(mWhitelistDao == null) {
                return whitelistBeanList;
            }
            List<Whitelist> whitelistList = mWhitelistDao.queryForAll();
            if(!ListUtils.isEmpty(whitelistList)) {
                // The current time is read once, so every row in one call is judged against the
                // same instant.
                long now = System.currentTimeMillis();
                for (Whitelist whitelist : whitelistList) {
                    WhitelistBean bean = new WhitelistBean(whitelist);
                    bean.setExpired(checkWhitelistExpired(whitelist.getUsageCount(),
                            now, whitelist.getStartDate(), whitelist.getEndDate()));
                    whitelistBeanList.add(bean);
                }
                return whitelistBeanList;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return whitelistBeanList;
    }

    /**
     * Same as queryWhiteList, but only for rows whose identity number or name matches the keyword.
     */
    @Override
    public List<WhitelistBean> filterWhiteList(String keyword) {
        checkDaoInitialized();

        List<WhitelistBean> whitelistBeanList = new ArrayList<>();

        try {
            if(mWhitelistDao == null) {
                return whitelistBeanList;
            }
            List<Whitelist> whitelistList = mWhitelistDao.filterByIdentityNumberOrName(keyword);
            if(!ListUtils.isEmpty(whitelistList)) {
                long now = System.currentTimeMillis();
                for (Whitelist whitelist : whitelistList) {
                    WhitelistBean bean = new WhitelistBean(whitelist);
                    bean.setExpired(checkWhitelistExpired(whitelist.getUsageCount(),
                            now, whitelist.getStartDate(), whitelist.getEndDate()));
                    whitelistBeanList.add(bean);
                }
                return whitelistBeanList;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return whitelistBeanList;
    }

    /**
     * Deletes each whitelist entry and returns true if at least one deletion succeeded. The
     * identity numbers of all given entries are then passed to RedundantDataEliminator under the
     * "whitelist" key.
     */
    @Override
    public boolean deleteWhiteLists(List<Whitelist> whitelistList) {
        checkDaoInitialized();
        boolean returnResult = false;
        Set<String> identityNumbers = new HashSet<>();
        for (Whitelist whitelist : whitelistList) {
            if (deleteWhitelist(whitelist) || returnResult) {
                returnResult = true;
            }
            // String.valueOf turns a null identity number into the text "null" instead of
            // throwing.
            identityNumbers.add(String.valueOf(whitelist.getIdentityNumber()));
        }
        if (returnResult) {
            RedundantDataEliminator.eliminate(mContextRef.get(), "whitelist",
                    identityNumbers.toArray(new String[0]));
        }
        return returnResult;
    }

    /**
     * Deletes every whitelist row. Only if that succeeds, all "whitelist" data is cleared through
     * RedundantDataEliminator with a null key list.
     */
    @Override
    public boolean deleteAllWhitelists() {
        checkDaoInitialized();
        try {
            boolean result = mWhitelistDao.deleteAll();
            if (result) {
                RedundantDataEliminator.eliminate(mContextRef.get(),
                        "whitelist", null);
            }
            return result;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only when the DAO reports at least one row deleted.
     */
    @Override
    public boolean deleteWhitelist(Whitelist whitelist) {
        checkDaoInitialized();
        try {
            return mWhitelistDao.delete(whitelist) > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the whitelist export sheet with 1-based row numbers. Start and end dates are written
     * as "yyyy-MM-dd HH:mm:ss" and the create time as "yyyy/MM/dd HH:mm:ss", the same patterns
     * importWhitelist reads back. A date that fails to parse leaves its cell unset.
     */
    private WhiteListSheet extractWhiteListAsSheet() {
        WhiteListSheet whiteListSheet = new WhiteListSheet();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat timeSimpleDateFormat = new SimpleDateFormat(
                "yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        try {
            List<Whitelist> whitelistList = mWhitelistDao.queryForAll();
            if (whitelistList == null || whitelistList.isEmpty()) {
                return whiteListSheet;
            }
            WhiteListSheet.WhiteListUserBean whiteListUserBean;
            for (int i = 0; i < whitelistList.size(); i++) {
                whiteListUserBean = new WhiteListSheet.WhiteListUserBean();
                whiteListUserBean.setParentFileFolder("Whitelist");
                // Row numbers start at 1: the first entry gets "1".
                whiteListUserBean.setIndex(String.valueOf(i + 1));
                whiteListUserBean.setIdentityNumber(whitelistList.get(i).getIdentityNumber());
                whiteListUserBean.setName(whitelistList.get(i).getName());
                whiteListUserBean.setGender(EntityUtils.asGenderString(whitelistList.get(i).getGender()));
                whiteListUserBean.setNationality(whitelistList.get(i).getNationality());
                if (!TextUtils.isEmpty(whitelistList.get(i).getStartDate())) {
                    try {
                        whiteListUserBean.setStart_date(simpleDateFormat.format(
                                SettingManager.sWhitelistDateFormat.parse2(whitelistList.get(i).getStartDate())));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                if (!TextUtils.isEmpty(whitelistList.get(i).getEndDate())) {
                    try {
                        whiteListUserBean.setEnd_date(simpleDateFormat.format(
                                SettingManager.sWhitelistDateFormat.parse2(whitelistList.get(i).getEndDate())));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                if (!TextUtils.isEmpty(whitelistList.get(i).getCreateTime())) {
                    try {
                        whiteListUserBean.setCreateTime(timeSimpleDateFormat.format(
                                SettingManager.sWhitelistDateFormat.parse2(whitelistList.get(i).getCreateTime())));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                whiteListUserBean.setUsage_count(String.valueOf(whitelistList.get(i).getUsageCount()));
                whiteListSheet.addUserBean(whiteListUserBean);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return whiteListSheet;
    }

    /**
     * Writes the sheet built by extractWhiteListAsSheet through WhiteListExcelProcessor and
     * returns the processor's result. Unlike personnel export, this path does not call
     * checkDaoInitialized.
     */
    @Override
    public boolean exportWhitelist(File file) {
        WhiteListSheet whiteListSheet = extractWhiteListAsSheet();
        return WhiteListExcelProcessor.writeUser(mContextRef.get(), file, whiteListSheet);
    }

    /**
     * Imports whitelist rows from a sheet file. It checks the 10000-row limit and strict identity
     * validation per row, converts the dates into sWhitelistDateFormat, and writes through
     * whitelistSource. It returns true if at least one row succeeded, and false for an empty sheet
     * or when a count query throws.
     */
    @Override
    public boolean importWhitelist(File file, AtomicInteger successful, AtomicInteger failed) {
        WhiteListSheet whiteListSheet = WhiteListExcelProcessor.readUsers(file);
        if (whiteListSheet == null || whiteListSheet.isEmpty()) {
            return false;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat timeSimpleDateFormat = new SimpleDateFormat(
                "yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        List<WhiteListSheet.WhiteListUserBean> whiteListUserBeanList = whiteListSheet.getUserBeanList();
        Whitelist whitelist;
        for (WhiteListSheet.WhiteListUserBean whiteListUserBean : whiteListUserBeanList) {
            try {
                // The row count is re-read before every sheet row, so rows added earlier in this
                // import count toward the 10000 limit.
                if (mWhitelistDao.count() >= 10000) {
                    if (failed != null) {
                        failed.incrementAndGet();
                    }
                    continue;
                }
            } catch (SQLException e) {
                e.printStackTrace();
                return false;
            }

            // Rows without a strictly valid identity number are counted as failed before any
            // entity is built.
            if(!ValidationUtils.validateIdentityNumberStrict(whiteListUserBean.getIdentityNumber(), false)) {
                if(failed != null) {
                    failed.incrementAndGet();
                }
                continue;
            }

            whitelist = new Whitelist();
            whitelist.setIdentityNumber(whiteListUserBean.getIdentityNumber());
            whitelist.setName(whiteListUserBean.getName());
            whitelist.setGender(EntityUtils.parseGender(whiteListUserBean.getGender()));
            whitelist.setNationality(whiteListUserBean.getNationality());
            // The start and end cells are read with "yyyy-MM-dd HH:mm:ss", matching what the
            // export writes. A cell that does not parse leaves that date unset, and the row is
            // still imported.
            if (!TextUtils.isEmpty(whiteListUserBean.getStart_date())) {
                try {
                    String startDateStr = SettingManager.sWhitelistDateFormat.format(
                            simpleDateFormat.parse2(whiteListUserBean.getStart_date()));
                    whitelist.setStartDate(startDateStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(whiteListUserBean.getEnd_date())) {
                try {
                    String endDateStr = SettingManager.sWhitelistDateFormat.format(
                            simpleDateFormat.parse2(whiteListUserBean.getEnd_date()));
                    whitelist.setEndDate(endDateStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // The create time uses the slash pattern "yyyy/MM/dd HH:mm:ss", again matching the
            // export.
            if (!TextUtils.isEmpty(whiteListUserBean.getCreateTime())) {
                try {
                    String createStr = SettingManager.sWhitelistDateFormat.format(
                            timeSimpleDateFormat.parse2(whiteListUserBean.getCreateTime()));
                    whitelist.setCreateTime(createStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // "12" becomes 12. A non-numeric, blank or missing cell raises NumberFormatException
            // and falls back to 0.
            try {
                whitelist.setUsageCount(Integer.valueOf(whiteListUserBean.getUsage_count()));
            } catch (NumberFormatException e) {
                whitelist.setUsageCount(0);
            }

            // Whether this counts as an insert or an update is decided by whitelistSource.
            if (!whitelistSource.insertOrUpdateWhitelist(whitelist)) {
                if (failed != null) {
                    failed.incrementAndGet();
                }
            } else {
                if (successful != null) {
                    successful.incrementAndGet();
                }
            }
        }
        return successful.get() != 0;
    }

    /**
     * Number of whitelist rows, or 0 when the count query throws.
     */
    @Override
    public long getWhitelistTotalCount() {
        checkDaoInitialized();
        try {
            return mWhitelistDao.count();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Wraps every blacklist row in a bean, without any expiry check. It returns an empty list when
     * the DAO is missing, the table is empty, or the query throws.
     */
    @Override
    public List<BlacklistBean> queryBlackList() {
        checkDaoInitialized();
        List<BlacklistBean> blacklistBeanList = new ArrayList<>();
        try {
            if(mBlacklistDao == null) {
                return blacklistBeanList;
            }
            List<Blacklist> blacklistList = mBlacklistDao.queryForAll();
            if(!ListUtils.isEmpty(blacklistList)) {
                for (Blacklist blacklist : blacklistList) {
                    BlacklistBean bean = new BlacklistBean(blacklist);
                    blacklistBeanList.add(bean);
                }
                return blacklistBeanList;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return blacklistBeanList;
    }

    /**
     * Same as queryBlackList, but only for rows whose identity number or name matches the keyword.
     */
    @Override
    public List<BlacklistBean> filterBlackList(String keyword) {
        checkDaoInitialized();

        List<BlacklistBean> blacklistBeanList = new ArrayList<>();
        try {
            if(mBlacklistDao == null) {
                return blacklistBeanList;
            }
            List<Blacklist> blacklistList = mBlacklistDao.filterByIdentityNumberOrName(keyword);
            if(!ListUtils.isEmpty(blacklistList)) {
                for (Blacklist blacklist : blacklistList) {
                    BlacklistBean bean = new BlacklistBean(blacklist);
                    blacklistBeanList.add(bean);
                }
                return blacklistBeanList;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return blacklistBeanList;
    }

    /**
     * Deletes each blacklist entry, returns true if at least one succeeded, and then passes all
     * given identity numbers to RedundantDataEliminator under "blacklist".
     */
    @Override
    public boolean deleteBlackLists(List<Blacklist> blacklistList) {
        checkDaoInitialized();
        boolean returnResult = false;
        Set<String> identityNumbers = new HashSet<>();
        for (Blacklist blacklist : blacklistList) {
            if (deleteBlacklist(blacklist) || returnResult) {
                returnResult = true;
            }
            identityNumbers.add(String.valueOf(blacklist.getIdentityNumber()));
        }
        if (returnResult) {
            RedundantDataEliminator.eliminate(mContextRef.get(), "blacklist",
                    identityNumbers.toArray(new String[0]));
        }
        return returnResult;
    }

    /**
     * Deletes every blacklist row. On success, all "blacklist" data is cleared through
     * RedundantDataEliminator with a null key list.
     */
    @Override
    public boolean deleteAllBlacklists() {
        checkDaoInitialized();
        try {
            boolean result = mBlacklistDao.deleteAll();
            if (result) {
                RedundantDataEliminator.eliminate(mContextRef.get(),
                        "blacklist", null);
            }
            return result;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only when the DAO reports at least one row deleted.
     */
    @Override
    public boolean deleteBlacklist(Blacklist blacklist) {
        checkDaoInitialized();
        try {
            return mBlacklistDao.delete(blacklist) > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the blacklist export sheet with 1-based row numbers, writing the create time as
     * "yyyy/MM/dd HH:mm:ss". A create time that fails to parse leaves its cell unset.
     */
    private BlackListSheet extractBlackListAsSheet() {
        BlackListSheet blackListSheet = new BlackListSheet();
        try {
            List<Blacklist> blacklistList = mBlacklistDao.queryForAll();
            if (blacklistList == null || blacklistList.isEmpty()) {
                return blackListSheet;
            }
            // The parse side uses sWhitelistDateFormat for blacklist rows too, so both lists share
            // one stored date format.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy/MM/dd HH:mm:ss", Locale.getDefault());
            BlackListSheet.BlackListUserBean blackListUserBean;
            for (int i = 0; i < blacklistList.size(); i++) {
                blackListUserBean = new BlackListSheet.BlackListUserBean();
                blackListUserBean.setParentFileFolder("Blacklist");
                blackListUserBean.setIndex(String.valueOf(i + 1));
                blackListUserBean.setIdentityNumber(blacklistList.get(i).getIdentityNumber());
                blackListUserBean.setName(blacklistList.get(i).getName());
                blackListUserBean.setGender(EntityUtils.asGenderString(blacklistList.get(i).getGender()));
                blackListUserBean.setNationality(blacklistList.get(i).getNationality());
                if (!TextUtils.isEmpty(blacklistList.get(i).getCreateTime())) {
                    try {
                        blackListUserBean.setCreateTime(simpleDateFormat.format(
                                SettingManager.sWhitelistDateFormat.parse2(blacklistList.get(i).getCreateTime())));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                blackListSheet.addUserBean(blackListUserBean);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return blackListSheet;
    }

    /**
     * Writes the sheet built by extractBlackListAsSheet through BlackListExcelProcessor and
     * returns the processor's result.
     */
    @Override
    public boolean exportBlacklist(File file) {
        BlackListSheet blackListSheet = extractBlackListAsSheet();
        return BlackListExcelProcessor.writeUser(mContextRef.get(), file, blackListSheet);
    }

    /**
     * Imports blacklist rows with the same per-row 10000-row limit and strict identity validation
     * as the whitelist import. The create time is converted from "yyyy/MM/dd HH:mm:ss", and each
     * row is written with blacklistSource.insertBlacklist. It returns true if at least one row
     * succeeded.
     */
    @Override
    public boolean importBlacklist(File file, AtomicInteger successful, AtomicInteger failed) {
        BlackListSheet blackListSheet = BlackListExcelProcessor.readUsers(file);
        if(blackListSheet == null || blackListSheet.isEmpty()) {
            return false;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        List<BlackListSheet.BlackListUserBean> blackListUserBeanList = blackListSheet.getUserBeanList();
        Blacklist blacklist;
        for(BlackListSheet.BlackListUserBean blackListUserBean : blackListUserBeanList) {
            try {
                // A count failure aborts the whole import with false. Rows already written stay in
                // place.
                if(mBlacklistDao.count() >= 10000) {
                    if(failed != null) {
                        failed.incrementAndGet();
                    }
                    continue;
                }
            } catch (SQLException e) {
                e.printStackTrace();
                return false;
            }
            if(!ValidationUtils.validateIdentityNumberStrict(blackListUserBean.getIdentityNumber(), false)) {
                if(failed != null) {
                    failed.incrementAndGet();
                }
                continue;
            }

            blacklist = new Blacklist();
            blacklist.setIdentityNumber(blackListUserBean.getIdentityNumber());
            blacklist.setName(blackListUserBean.getName());
            blacklist.setGender(EntityUtils.parseGender(blackListUserBean.getGender()));
            blacklist.setNationality(blackListUserBean.getNationality());
            // An unparsable create time is logged and left unset. The row is still imported.
            if (!TextUtils.isEmpty(blackListUserBean.getCreateTime())) {
                try {
                    String createStr = SettingManager.sWhitelistDateFormat.format(
                            simpleDateFormat.parse2(blackListUserBean.getCreateTime()));
                    blacklist.setCreateTime(createStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            if(!blacklistSource.insertBlacklist(blacklist)) {
                if(failed != null) {
                    failed.incrementAndGet();
                }
            } else {
                if(successful != null) {
                    successful.incrementAndGet();
                }
            }
        }
        return successful.get() != 0;
    }

    /**
     * Number of blacklist rows, or 0 when the count query throws.
     */
    @Override
    public long getBlacklisttTotalCount() {
        checkDaoInitialized();
        try {
            return mBlacklistDao.count();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Decides expiry from the end date alone. A blank end date means the entry never expires. When
     * the end date parses to time T, the entry is expired only if now is strictly after T: now
     * equal to T is not expired, and T plus one millisecond is. A parse failure is logged and
     * reported as not expired.
     */
    private boolean checkWhitelistExpired(int usageCount, long now, String startDate, String endDate) {
        if(TextUtils.isEmpty(endDate)) {
            return false;
        }
        try {
            // The end date is read with sWhitelistDateFormat.parse, the same format the import
            // writes end dates in.
            long end = SettingManager.sWhitelistDateFormat.parse(endDate).getTime();
            if(now > end) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
