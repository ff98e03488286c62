/*
 * Removes user profiles and identity-card records that nothing refers to any more, together with
 * their photo files, on the IntentService worker thread. onHandleIntent picks a cleanup routine
 * from the table-name extra and passes optional ids that narrow the work. Each routine first
 * counts the tables that refer to its records and deletes everything when those tables are empty.
 * A separate file-path extra triggers deletion of every directory that RedundantDataEliminator has
 * recorded, and each record is removed after its deletion call.
 */
package com.quanetia.android.common.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.quanetia.android.common.data.dao.CitizenIdentityCardDao;
import com.quanetia.android.common.data.dao.IDPhotoDao;
import com.quanetia.android.common.data.dao.IDVerifyLogDao;
import com.quanetia.android.common.data.dao.PersonnelDao;
import com.quanetia.android.common.data.dao.UserAvatarDao;
import com.quanetia.android.common.data.dao.UserProfileDao;
import com.quanetia.android.common.data.dao.VerificationLogDao;
import com.quanetia.android.db.entity.CitizenIdentityCard;
import com.quanetia.android.db.entity.IDPhoto;
import com.quanetia.android.db.entity.UserAvatar;
import com.quanetia.android.db.entity.UserProfile;
import com.quanetia.android.gui.profile.StorageProfile;
import com.quanetia.android.gui.util.RedundantDataEliminator;
import com.quanetia.android.io.FileUtils;
import com.quanetia.android.io.FileUtils2;
import com.quanetia.android.util.ListUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EliminatorService extends IntentService {
    private static final String TAG  = EliminatorService.class.getSimpleName();
    public EliminatorService() {
        this(null);
    }

    public EliminatorService(String name) {
        super(name);
    }

    /**
     * Deletes UserProfile rows, and their avatar files, that neither Personnel nor VerificationLog
     * still needs. Which rows are checked depends on the two table counts and on ids. When ids is
     * empty and both tables have rows, no branch applies and nothing is deleted.
     */
    private void eliminatePersonnel(String[] ids) throws SQLException {
        VerificationLogDao verificationLogDao = new VerificationLogDao(this);
        PersonnelDao personnelDao = new PersonnelDao(this);
        UserProfileDao userProfileDao = new UserProfileDao(this);
        UserAvatarDao userAvatarDao = new UserAvatarDao(this);

        long personnelCount = personnelDao.count();
        long verificationLogCount = verificationLogDao.count();

        // With both referencing tables empty, every profile is orphaned, so all are deleted at
        // once and the user photo directory is swept rather than deleting avatars one by one. The
        // sweep runs only if deleteAll reported success.
        if (verificationLogCount <= 0 && personnelCount <= 0) { //no personnel and verification data
            boolean b = userProfileDao.deleteAll();
            if (b) {
                String userPhotoStorage = StorageProfile.getDirectory("/user_photo");
                RedundantDataEliminator.eliminate(this, userPhotoStorage);
            }
            return;
        }

        if (ids != null && ids.length != 0) {
            boolean success;
            for (String pid : ids) {
                // A value that is not a number leaves id at 0, so "abc" and "0" are both skipped
                // by the check below, while "12" goes on to the reference checks.
                long id = 0;
                try {
                    id = Long.parseLong(pid);
                } catch (NumberFormatException ex) {}

                if (id == 0) {
                    continue;
                }

                // A profile still referenced by any verification log is kept.
                if (verificationLogDao.countByUserProfileId(id) > 0) {
                    continue;
                }

                UserProfile userProfile = userProfileDao.queryForKey(id);
                if (userProfile == null) {
                    continue;
                }

                // The lookup uses the profile's pin, not its id, so a profile whose pin matches a
                // Personnel row is kept even though ids named it.
                if (personnelDao.queryByPin(userProfile.getPin()) != null) { //still exist in Personnel.
                    continue;
                }

                // The avatar is read before the profile row is deleted, so its file path is still
                // known. The file is removed only when the delete changed at least one row.
                UserAvatar avatar = userAvatarDao.queryData(userProfile.getId());
                success = userProfileDao.deleteByKey(id) > 0;
                if (success && avatar != null) {
                    FileUtils.deleteFile(avatar.getData());
                }
            }

        } else if (verificationLogCount <= 0) { // there are personnel data but no verification logs, delete userProfile whose id is not equal with personnel.user_profile_id
            List<UserProfile> userProfileListToDelete = userProfileDao.queryNonPersonnelUserProfile();
            if (ListUtils.isEmpty(userProfileListToDelete)) {
                return ;
            }

            List<Long> userProfileIds = new ArrayList<Long>();
            for (UserProfile userProfile : userProfileListToDelete) {
                userProfileIds.add(userProfile.getId());
            }

            // Avatar rows for the whole batch are fetched by profile id before the single batch
            // delete. Their files are deleted only if that delete changed a row.
            List<UserAvatar> userAvatarListToDelete = userAvatarDao.queryDataByUserProfileIds(userProfileIds);
            int effectedRow = userProfileDao.delete(userProfileListToDelete);
            boolean success = effectedRow > 0;
            if (success && !ListUtils.isEmpty(userAvatarListToDelete)) {
                for (UserAvatar userAvatar : userAvatarListToDelete) {
                    FileUtils.deleteFile(userAvatar.getData());
                }
            }

        } else if (personnelCount <= 0) { // there are verification logs but no personnel data, so delete userProfile if it is not referenced by verification logs.
            // Every profile is checked on its own against the verification log. Each one without a
            // log entry is deleted with its avatar file, in the same avatar-first order as the ids
            // branch.
            List<UserProfile> userProfileList = userProfileDao.queryForAll();
            if (ListUtils.isEmpty(userProfileList)) {
                return ;
            }

            boolean success;
            for (UserProfile userProfile : userProfileList) {
                if (verificationLogDao.countByUserProfileId(userProfile.getId()) > 0) {
                    continue;
                }

                UserAvatar avatar = userAvatarDao.queryData(userProfile.getId());
                success = userProfileDao.deleteByKey(userProfile.getId()) > 0;
                if (success && avatar != null) {
                    FileUtils.deleteFile(avatar.getData());
                }
            }
        }
    }

    /**
     * Deletes CitizenIdentityCard rows, keyed by identity number, that no IDVerifyLog row refers
     * to, together with the matching ID photo files.
     */
    private void eliminateCitizenIdentityCard(String[] ids) throws SQLException {
        IDVerifyLogDao idVerifyLogDao = new IDVerifyLogDao(this);
        CitizenIdentityCardDao citizenIdentityCardDao = new CitizenIdentityCardDao(this);
        IDPhotoDao idPhotoDao = new IDPhotoDao(this);

        long idLogCount = idVerifyLogDao.count();
        // With no ID verification logs, no card is referenced, so all cards are deleted and the
        // id_photo directory is swept if deleteAll succeeded.
        if (idLogCount <= 0) {
            boolean b = citizenIdentityCardDao.deleteAll();
            if (b) {
                String storage = StorageProfile.getDirectory("/id_photo");
                RedundantDataEliminator.eliminate(this, storage);
            }
            return;
        }

        if (ids != null && ids.length != 0) {
            boolean success;
            // Here ids are identity numbers used directly as keys, not parsed into numbers as in
            // eliminatePersonnel.
            for (String identityNumber : ids) {
                if (idVerifyLogDao.countByIdentityNumber(identityNumber) > 0) {
                    continue;
                }

                IDPhoto idPhoto = idPhotoDao.queryDataByIdentityNumber(identityNumber);
                success = citizenIdentityCardDao.deleteByKey(identityNumber) > 0;
                if (success && idPhoto != null) {
                    FileUtils.deleteFile(idPhoto.getData());
                }
            }
        } else {
            List<CitizenIdentityCard> citizenIdentityCardList = citizenIdentityCardDao.queryForAllByIdentityNumber();
            if (ListUtils.isEmpty(citizenIdentityCardList)) {
                return;
            }

            boolean success;
            for (CitizenIdentityCard identityCard : citizenIdentityCardList) {
                if (idVerifyLogDao.countByIdentityNumber(identityCard.getIdentityNumber()) > 0) {
                    continue;
                }

                // The photo is looked up before the row is deleted, so its file path is still
                // known. The file is deleted only if a row was deleted.
                IDPhoto idPhoto = idPhotoDao.queryDataByIdentityNumber(identityCard.getIdentityNumber());
                success = citizenIdentityCardDao.deleteByKey(identityCard.getIdentityNumber()) > 0;
                if (success && idPhoto != null) {
                    FileUtils.deleteFile(idPhoto.getData());
                }
            }
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Log.i(TAG, "###Start###");
        if (intent != null) {
            intent.getLongExtra("extra_key_request_time", -1);

            String tableName = intent.getStringExtra("extra_key_tableName");
            if (!TextUtils.isEmpty(tableName)) {
                Log.i(TAG, "Eliminate " + tableName + " table");
                String[] ids = intent.getStringArrayExtra("extra_key_ids");
                try {
                    if ("personnel".equalsIgnoreCase(tableName)) {
                        eliminatePersonnel(ids);
                    }

                    if ("verification_log".equalsIgnoreCase(tableName)) {
                        eliminatePersonnel(ids);
                    }

                    if ("id_verify_log".equalsIgnoreCase(tableName)) {
                        eliminateCitizenIdentityCard(ids);
                    }

                } catch (SQLException ex) {
                    // A SQLException ends only the table cleanup, and the file cleanup below still
                    // runs.
                    Log.e(TAG, "Eliminate " + tableName + " table failed:" + ex.getMessage());
                }
            }

            // Only whether this extra is non-empty matters. The paths deleted come from the list
            // RedundantDataEliminator has stored.
            String filePath = intent.getStringExtra("extra_key_filePath");
            if (!TextUtils.isEmpty(filePath)) {
                Log.i(TAG, "Eliminate " + filePath + " file");
                String[] paths = RedundantDataEliminator.getRedundantFilePath(this);
                if (paths != null && paths.length > 0) {
                    for (String p : paths) {
                        if (p == null)
                            continue;
                        File f = new File(p);
                        FileUtils2.deleteContentsAndDir2(f);
                        // The stored path is dropped after its deletion call. Null entries are
                        // skipped and stay in the store.
                        RedundantDataEliminator.removeRedundantFilePath(this, p);
                    }
                }
            }

        }
        Log.i(TAG, "###Stop###");
    }
}
