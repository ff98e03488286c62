/*
 * Keeps personnel records, their profiles and biometric templates in step across the database, the
 * fingerprint and face recognizers and stored image files. Sync runs over row-id ranges through
 * PersonnelDao. loadPersonnel returns each unsynced person together with that pin's templates, so
 * a batch can be sent before markPersonnelAsSynced flags it. Inserts enforce user and fingerprint
 * caps by throwing LimitExceededException. Deletions remove image files and recognizer templates
 * before the rows, then pass the removed profile ids to RedundantDataEliminator.
 */
package com.quanetia.android.module.communication.provider.source;

import android.content.Context;

import com.quanetia.android.biometric.recognizer.FaceAnalyzer;
import com.quanetia.android.communication.LogTag;
import com.quanetia.android.db.entity.BaseEntity;
import com.quanetia.android.db.entity.BiometricImage;
import com.quanetia.android.db.entity.BiometricTemplate;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.db.entity.SilentMessageQueue;
import com.quanetia.android.db.entity.UserProfile;
import com.quanetia.android.device.fpsensor.FingerprintRecognizer;
import com.quanetia.android.gui.util.RedundantDataEliminator;
import com.quanetia.android.io.FileUtils;
import com.quanetia.android.module.communication.provider.dao.BiometricImageDao;
import com.quanetia.android.module.communication.provider.dao.BiometricTemplateDao;
import com.quanetia.android.module.communication.provider.dao.PersonnelDao;
import com.quanetia.android.module.communication.provider.dao.PersonnelPhotoDao;
import com.quanetia.android.module.communication.provider.dao.UserProfileDao;
import com.quanetia.android.util.ListUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PersonnelSource extends DataSource {
    private UserProfileDao mUserProfileDao;
    private PersonnelDao mPersonnelDao;
    private BiometricTemplateDao mBiometricTemplateDao;
    private BiometricImageDao mBiometricImageDao;

    public PersonnelSource(Context context) {
        super(context);

        mUserProfileDao = new UserProfileDao(context);
        mPersonnelDao = new PersonnelDao(context);
        mBiometricTemplateDao = new BiometricTemplateDao(context);
        mBiometricImageDao = new BiometricImageDao(context);
    }

    @Override
    public SilentMessageQueue getSyncInfo() {
        return mPersonnelDao.querySyncInfo();
    }

    @Override
    public SilentMessageQueue getSyncInfoForPin(String pin) {
        return mPersonnelDao.querySyncInfoByPin(pin);
    }

    @Override
    public boolean updateSyncFlagAsSilent(long fromRowId, long toRowId) {
        return mPersonnelDao.updateSyncFlagAsSilent(fromRowId, toRowId);
    }

    @Override
    public boolean resetSyncFlagAsSilent(long fromRowId, long toRowId) {
        return mPersonnelDao.resetSyncFlagAsSilent(fromRowId, toRowId);
    }

    @Override
    public  List<Long> getSilentSyncingIds(long fromRowId, long toRowId, int limit) {
        // Returns at most limit ids per call.
        return mPersonnelDao.queryIdsBySyncFlag(fromRowId, toRowId, limit, BaseEntity.FLAG_SILENT_SYNCING);
    }

    /**
     * Personnel rows are not checked against any foreign item; both checks return true for every
     * row id.
     */
    @Override
    public boolean isForeignItemSynced(long rowId) {
        return true;
    }

    @Override
    public boolean isForeignItemExisted(long rowId) {
        return true;
    }

    /**
     * Photo rows are deleted first, and a SQLException there is ignored so the personnel table is
     * still cleared. Cleanup for the whole "personnel" category runs only when clearing personnel
     * succeeded.
     */
    @Override
    public boolean clearAll() {
        try {
            new PersonnelPhotoDao(getContext()).deleteAll();
        } catch (SQLException e) {}

        boolean result = mPersonnelDao.clearAll();
        if (result) {
            RedundantDataEliminator.eliminate(getContext(), "personnel", null);
        }
        return result;
    }

    /**
     * Returns null rather than an empty map when no person matches the ids. Templates are queried
     * once per person, so a batch of n people costs n + 1 DAO queries.
     */
    public Map<Personnel, List<BiometricTemplate>> loadPersonnel(List<Long> idList) {
        List<Personnel> personnelList = mPersonnelDao.queryUnsyncItemByIds(idList);
        if (ListUtils.isEmpty(personnelList)) {
            return null;
        }

        Map<Personnel, List<BiometricTemplate>> personnelTemplateMap = new HashMap<Personnel, List<BiometricTemplate>>();
        for (Personnel personnel : personnelList) {
            List<BiometricTemplate> templates = mBiometricTemplateDao.queryTemplateByPin(personnel.getPin());
            personnelTemplateMap.put(personnel, templates);
        }

        return personnelTemplateMap;
    }

    public boolean markPersonnelAsSynced(List<Long> idList) {
        return mPersonnelDao.updateSyncFlagByIds(idList, BaseEntity.FLAG_SYNCED);
    }

    /**
     * Matches an existing person through PersonnelDao.queryItem. On a match, the incoming
     * personnel and its profile take the stored ids, so the two updates overwrite the existing
     * rows instead of adding new ones. The cap applies only to new people: with maxCount 500 and
     * 500 stored, a new person throws while an update still succeeds.
     */
    public boolean insertOrReplaceUserInfo(Personnel personnel, long maxCount) throws LimitExceededException {
        Personnel existedItem = mPersonnelDao.queryItem(personnel);
        if (existedItem != null){
            personnel.setId(existedItem.getId());

            UserProfile userProfile = personnel.getUserProfile();
            userProfile.setId(existedItem.getUserProfile().getId());

            // The profile is written before the personnel row, and && skips the personnel write
            // when the profile write fails.
            return mUserProfileDao.updateItem(personnel.getUserProfile())
                    && mPersonnelDao.updateItem(personnel);
        } else {
            long count = getPersonnelCount();
            if (count >= maxCount) {
                throw new LimitExceededException("-7", "The user limit has exceeded");
            }

            // Inserts follow the same order: the profile row goes in first, and the personnel
            // insert runs only if that succeeded.
            return mUserProfileDao.insertItem(personnel.getUserProfile())
                    && mPersonnelDao.insertItem(personnel);
        }
    }

    public boolean insertOrReplaceBiometricTemplate(BiometricTemplate template) throws LimitExceededException {
        // Templates of unknown type, without data or marked invalid are skipped and reported as
        // success.
        if (template.getType() == BiometricTemplate.TYPE_UNKNOWN
                || template.getData() == null || template.getValid() == BiometricTemplate.INVALID) {
            return true;
        }

        // Only fingerprint templates are stored; any other valid type falls through with ret still
        // true and nothing written.
        boolean ret = true;
        if (template.getType() == BiometricTemplate.TYPE_FINGERPRINT) {
            // An existing fingerprint matched by the DAO is updated in place under its old id.
            // Only a new one is counted against the 30000 cap, so the 30001st new fingerprint
            // throws.
            BiometricTemplate firstTemplate = mBiometricTemplateDao.queryItem(template);
            if (firstTemplate != null) {
                template.setId(firstTemplate.getId());
                ret = mBiometricTemplateDao.updateItem(template);
            } else {
                long count = mBiometricTemplateDao.countByType(BiometricTemplate.TYPE_FINGERPRINT);
                if (count >= 30000L) {
                    throw new LimitExceededException("-9", "The fingerprint limit has exceeded");
                }
                ret = mBiometricTemplateDao.insertItem(template);
            }

            // After the database write, the recognizer's copy for this pin and index is deleted
            // and saved again from the template data. Its success is only logged and does not
            // change the returned value, which reflects the database write alone.
            FingerprintRecognizer.getInstance().deleteTemplate(template.getPin(), template.getIndex());
            boolean loadTemplate = FingerprintRecognizer.getInstance().saveTemplate(template.getPin(), template.getIndex(), template.getData());
            LogTag.debug("zkbest", "Save fingerprint " + (loadTemplate ? "succeeded" : "failed"));
        }

        return ret;
    }

    /**
     * Returns 0 if counting throws, so insertOrReplaceUserInfo would then admit a new person.
     */
    public long getPersonnelCount() {
        try{
            return mPersonnelDao.count();
        } catch  (SQLException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns true when none of the pins exist. For each person found, image files are deleted and
     * both recognizers drop the pin's templates before any row is removed, so those steps have
     * already run even if deleteItems later fails.
     */
    public boolean deletePersonnel(List<String> pinList) {
        List<Personnel> personnelList = mPersonnelDao.queryUserProfileIdByPin(pinList);
        if (ListUtils.isEmpty(personnelList)) {
            return true;
        }

        // Collects user profile ids as strings; the set drops duplicates if two rows share a
        // profile.
        Set<String> idList = new HashSet<String>();
        for (Personnel p : personnelList) {
            // Delete biometric image
            List<BiometricImage> images = mBiometricImageDao.queryDataByPin(p.getPin());
            if (!ListUtils.isEmpty(images)) {
                for (BiometricImage image : images) {
                    FileUtils.deleteFile(image.getData());
                }
            }

            FingerprintRecognizer.getInstance().deleteTemplates(p.getPin());
            FaceAnalyzer.getInstance().deleteTemplates(p.getPin());

            idList.add(String.valueOf(p.getUserProfile().getId()));
        }

        boolean result =  mPersonnelDao.deleteItems(personnelList);

        if (result) {
            // Cleanup for the "personnel" category is limited to the collected profile ids and
            // runs only when the row deletion succeeded.
            RedundantDataEliminator.eliminate(getContext(), "personnel", idList.toArray(new String[0]));
        }

        return result;
    }
}
