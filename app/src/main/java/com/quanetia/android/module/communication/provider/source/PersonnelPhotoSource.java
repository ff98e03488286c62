/*
 * Manages personnel photos for sync and storage, pairing photo rows with the image files they
 * point to. The sync hooks pass row-id ranges to PersonnelPhotoDao, and loadPersonnelPhotos and
 * markPersonnelPhotoAsSynced fetch and then flag a batch of ids. insertOrReplacePhoto takes an
 * image file already on disk. It either moves the file onto an existing photo's path, or renames
 * it to a pin-based name and inserts avatar and photo rows, creating a placeholder person and
 * profile when the pin is unknown. Its failure paths delete the incoming or renamed file.
 */
package com.quanetia.android.module.communication.provider.source;

import android.content.Context;

import com.quanetia.android.db.entity.BaseEntity;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.db.entity.PersonnelPhoto;
import com.quanetia.android.db.entity.SilentMessageQueue;
import com.quanetia.android.db.entity.UserAvatar;
import com.quanetia.android.db.entity.UserProfile;
import com.quanetia.android.io.FileUtils;
import com.quanetia.android.module.communication.provider.dao.PersonnelDao;
import com.quanetia.android.module.communication.provider.dao.PersonnelPhotoDao;
import com.quanetia.android.module.communication.provider.dao.UserAvatarDao;
import com.quanetia.android.module.communication.provider.dao.UserProfileDao;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

public class PersonnelPhotoSource extends DataSource {
    /**
     * Each DAO is built once from the constructor's context and reused for every call.
     */
    private PersonnelPhotoDao mPersonnelPhotoDao;
    private PersonnelDao mPersonnelDao;
    private UserProfileDao mUserProfileDao;
    private UserAvatarDao mUserAvatarDao;

    public PersonnelPhotoSource(Context context) {
        super(context);

        mPersonnelDao = new PersonnelDao(context);
        mPersonnelPhotoDao = new PersonnelPhotoDao(context);
        mUserProfileDao = new UserProfileDao(context);
        mUserAvatarDao = new UserAvatarDao(context);
    }

    @Override
    public SilentMessageQueue getSyncInfo() {
        return mPersonnelPhotoDao.querySyncInfo();
    }

    @Override
    public SilentMessageQueue getSyncInfoForPin(String pin) {
        return mPersonnelPhotoDao.querySyncInfoByPin(pin);
    }

    @Override
    public boolean updateSyncFlagAsSilent(long fromRowId, long toRowId) {
        return mPersonnelPhotoDao.updateSyncFlagAsSilent(fromRowId, toRowId);
    }

    @Override
    public boolean resetSyncFlagAsSilent(long fromRowId, long toRowId) {
        return mPersonnelPhotoDao.resetSyncFlagAsSilent(fromRowId, toRowId);
    }

    @Override
    public List<Long> getSilentSyncingIds(long fromRowId, long toRowId, int limit) {
        // Returns at most limit ids per call.
        return mPersonnelPhotoDao.queryIdsBySyncFlag(fromRowId, toRowId, limit, BaseEntity.FLAG_SILENT_SYNCING);
    }

    @Override
    public boolean isForeignItemSynced(long rowId) {
        return mPersonnelPhotoDao.isForeignItemSyncedForId(rowId);
    }

    @Override
    public boolean isForeignItemExisted(long rowId) {
        return mPersonnelPhotoDao.isForeignItemExistedForId(rowId);
    }

    public List<PersonnelPhoto> loadPersonnelPhotos(List<Long> idList) {
        return mPersonnelPhotoDao.queryUnsyncItemByIds(idList);
    }

    /**
     * Sets FLAG_SYNCED on exactly the listed ids; giving it the list used for loadPersonnelPhotos
     * flags only the rows that were loaded.
     */
    public boolean markPersonnelPhotoAsSynced(List<Long> idList) {
        return mPersonnelPhotoDao.updateSyncFlagByIds(idList, BaseEntity.FLAG_SYNCED);
    }

    /**
     * Works on the file named by the avatar's data path. On success the file ends up at the
     * existing photo's path or at a new pin-based path; on a handled failure it is deleted.
     * Returns true on success, false on a file or database failure, and throws
     * LimitExceededException when a cap is reached.
     */
    public boolean insertOrReplacePhoto(PersonnelPhoto personnelPhoto) throws LimitExceededException {
        // An existing row for this photo means only its file is replaced: no rows are inserted and
        // no limits are counted.
        PersonnelPhoto existedItem = mPersonnelPhotoDao.queryItem(personnelPhoto);
        if (existedItem != null) {
            // The new file is renamed to the existing photo's path, so the stored row's path still
            // names the file and no database write is needed.
            if (FileUtils.renameFile(personnelPhoto.getUserAvatar().getData(),
                    existedItem.getUserAvatar().getData()))
                return true;

            FileUtils.deleteFile(personnelPhoto.getUserAvatar().getData());
            return false;
        }

        // Only new photos are checked against the cap: with 10000 rows already stored, count 10000
        // >= 10000 throws, so the 10001st new photo is refused and its file deleted.
        long count = getPhotoCount();
        if (count >= 10000L) {
            FileUtils.deleteFile(personnelPhoto.getUserAvatar().getData());
            throw new LimitExceededException("-11", "The photo limit has exceeded");
        }

        // A photo for an unknown pin also creates the person, which is checked first against a
        // separate 10000-person cap.
        Personnel personnel = mPersonnelDao.queryByPin(personnelPhoto.getPin());
        if (personnel == null) {
            count = mPersonnelDao.getPersonCount();
            if (count >= 10000L) {
                FileUtils.deleteFile(personnelPhoto.getUserAvatar().getData());
                throw new LimitExceededException("-7", "The user limit has exceeded");
            }

            // The placeholder profile is named "Unnamed" and is inserted before the personnel row;
            // if either insert fails, the file is deleted and false returned.
            personnel = new Personnel();
            personnel.setPin(personnelPhoto.getPin());

            UserProfile userProfile = new UserProfile();
            userProfile.setPin(personnelPhoto.getPin());
            userProfile.setName("Unnamed");
            personnel.setUserProfile(userProfile);

            if (mUserProfileDao.insertItem(personnel.getUserProfile())
                    && mPersonnelDao.insertItem(personnel)) {
                personnelPhoto.setPersonnel(personnel);
            } else {
                FileUtils.deleteFile(personnelPhoto.getUserAvatar().getData());
                return false;
            }
        }

        String fileName = personnelPhoto.getUserAvatar().getData();
        // The target keeps the file's directory and takes its name from the pin and profile id;
        // with pin 42 and profile id 7, a file /x/tmp.jpg becomes /x/42_7.
        String target = constructPersonnelPhotoFileName(fileName, personnel.getPin(), personnel.getUserProfile().getId());
        if (!FileUtils.renameFile(fileName, target)) {
            FileUtils.deleteFile(personnelPhoto.getUserAvatar().getData());
            return false;
        }

        // Links the photo and avatar to the person and points the avatar at the renamed path
        // before any row is written, so the stored path matches the file on disk.
        personnelPhoto.setPersonnel(personnel);
        personnelPhoto.getUserAvatar().setUserProfile(personnel.getUserProfile());
        personnelPhoto.getUserAvatar().setData(target);

        // The avatar row goes in first and the photo row only if that succeeds; if either fails,
        // the already renamed file at target is deleted.
        if (mUserAvatarDao.insertItem(personnelPhoto.getUserAvatar())
                && mPersonnelPhotoDao.insertItem(personnelPhoto)) {
            return true;
        }

        FileUtils.deleteFile(target);
        return false;
    }

    // Builds "<parent dir>/<pin>_<userProfileId>" next to the current file
    private String constructPersonnelPhotoFileName(String current, String pin, long userProfileId) {
        if (current == null) {
            return null;
        }

        File file = new File(current);
        String result = pin + "_" + userProfileId;
        return file.getParent() + "/" + result;
    }

    /**
     * Copies src to dst, and only if the copy succeeds records an avatar pointing at dst with a
     * profile for the pin flagged FLAG_SYNCED, then inserts or updates the photo row. A
     * SQLException from the avatar insert is printed and the photo row is still written, so true
     * means the copy succeeded, not that every row was stored.
     */
    public boolean savePhoto(String pin, String src, String dst) {
        if (FileUtils.copyFile2(src, dst)) {
            UserAvatar userAvatar = new UserAvatar();
            userAvatar.setData(dst);
            UserProfile userProfile = new UserProfile();
            userProfile.setPin(pin);
            userProfile.setSyncFlag(BaseEntity.FLAG_SYNCED);
            userAvatar.setUserProfile(userProfile);

            try {
                mUserAvatarDao.insertIfNotExists(userAvatar);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            PersonnelPhoto personnelPhoto = new PersonnelPhoto(pin, null, userAvatar);
            mPersonnelPhotoDao.insertOrUpdateItem(personnelPhoto);
            return true;
        }

        return false;
    }

    /**
     * Returns 0 when counting throws, which insertOrReplacePhoto then treats as being below the
     * 10000 cap.
     */
    public long getPhotoCount() {
        try {
            return mPersonnelPhotoDao.count();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns false and deletes nothing.
     */
    @Override
    public boolean clearAll() {
        return false;
    }
}
