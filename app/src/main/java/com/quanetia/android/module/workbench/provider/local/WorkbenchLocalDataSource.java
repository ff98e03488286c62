/*
 * Implements the workbench data operations against the on-device database and the image files its
 * rows point to. Each method builds a fresh data access object, runs one query or write, and turns
 * a SQLException into a neutral result (false, null or nothing) after printing or logging it, so
 * callers never receive a SQLException. Successful inserts of verification logs, verification
 * pictures and ID verify logs are announced through DataProvider change notifications. Log growth
 * is handled in steps: isEventLogLimitExceeded checks the combined row count,
 * deleteEarliestEventLog removes whole rows one at a time, and the deleteOldest methods strip
 * image files while keeping their rows.
 */
package com.quanetia.android.module.workbench.provider.local;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.data.dao.BiometricImageDao;
import com.quanetia.android.common.data.dao.BiometricTemplateDao;
import com.quanetia.android.common.data.dao.BlacklistDao;
import com.quanetia.android.common.data.dao.CitizenIdentityCardDao;
import com.quanetia.android.common.data.dao.IDPhotoDao;
import com.quanetia.android.common.data.dao.IDVerifyLogDao;
import com.quanetia.android.common.data.dao.PersonnelDao;
import com.quanetia.android.common.data.dao.VerificationLogDao;
import com.quanetia.android.common.data.dao.VerificationPictureDao;
import com.quanetia.android.common.data.dao.WhitelistDao;
import com.quanetia.android.communication.DataProvider;
import com.quanetia.android.db.entity.BiometricImage;
import com.quanetia.android.db.entity.BiometricTemplate;
import com.quanetia.android.db.entity.CitizenIdentityCard;
import com.quanetia.android.db.entity.IDPhoto;
import com.quanetia.android.db.entity.IDVerifyLog;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.db.entity.VerificationLog;
import com.quanetia.android.db.entity.VerificationPicture;
import com.quanetia.android.db.entity.Whitelist;
import com.quanetia.android.io.FileUtils;
import com.quanetia.android.module.workbench.provider.WorkbenchDataSource;
import com.quanetia.android.util.Date;
import com.quanetia.android.util.ListUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * Holds no state between calls; the only field is the log tag, so one instance can be shared.
 */
public class WorkbenchLocalDataSource implements WorkbenchDataSource {

    private static final String TAG = "WorkbenchLocalDataSource";

    @Override
    public boolean isWhitelist(Context context, String identity) {
        try {
            WhitelistDao dao = new WhitelistDao(context);
            Whitelist whitelist = dao.queryByIdentityNumber(identity);
            return whitelist != null;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isBlacklist(Context context, String identity) {
        try {
            BlacklistDao dao = new BlacklistDao(context);
            return dao.queryByIdentityNumber(identity) != null;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public Personnel loadUserInfo(Context context, String pin) {
        PersonnelDao pd = new PersonnelDao(context);
        try {
            return pd.queryByPin(pin);
        } catch (SQLException e) {
            Log.e(TAG, "Failed to load  user info:" + e.getMessage());
        }
        return null;
    }

    @Override
    public boolean isDuplicatedAuthentication(Context context, String identity, int interval) {
        IDVerifyLogDao dao = new IDVerifyLogDao(context);
        try {//check whether the event log is recording quickly
            IDVerifyLog lastEventLog = dao.queryLastByIdentityNumberAndStatus(identity, 0);
            if (lastEventLog == null) return false;
            Date date = SettingManager.sEventDateTimeFormat.parse(lastEventLog.getDate());
            if (date != null) {
                long nowTime = System.currentTimeMillis();
                long eventTime = date.getTime();
                // Math.abs also treats a log stamped ahead of the current clock as recent.
                return Math.abs(nowTime - eventTime) <= interval;
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to query the last event log:" + e.getMessage());
        }
        return false;
    }

    @Override
    public boolean isDuplicatedAuthentication(Context context, long userProfileId, int interval) {
        VerificationLogDao dao = new VerificationLogDao(context);
        try {//check whether the event log is recording quickly
            VerificationLog lastEventLog = dao.queryLastByUserProfileIdAndStatus(userProfileId, 0);
            if (lastEventLog == null) return false;
            Date date = SettingManager.sEventDateTimeFormat.parse(lastEventLog.getDate());
            if (date != null) {
                long nowTime = System.currentTimeMillis();
                long eventTime = date.getTime();
                return Math.abs(nowTime - eventTime) <= interval;
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to query the last event log:" + e.getMessage());
        }
        return false;
    }

    @Override
    public boolean saveVerificationLog(Context context, VerificationLog log) {
        VerificationLogDao vvo = new VerificationLogDao(context);
        try {
            boolean success = vvo.insertIfNotExists(log) != null;
            if (success)
                DataProvider.getDefault().notifyTableRowChangedAsync("verification_log", 0, log.getPin(), log.getId());
            return success;
        } catch (SQLException e) {
            Log.e(TAG, "Failed to save verify log:" + e.getMessage());
        }
        return false;
    }

    @Override
    public boolean saveVerificationPicture(Context context, VerificationPicture vp) {
        VerificationPictureDao vpo = new VerificationPictureDao(context);
        try {
            boolean success = vpo.insertIfNotExists(vp) != null;
            if (success)
                DataProvider.getDefault().notifyTableRowChangedAsync("verification_picture", 0, vp.getPin(), vp.getId());
            return success;
        } catch (SQLException e) {
            Log.e(TAG, "Failed to save verify picture:" + e.getMessage());
        }
        return false;
    }

    @Override
    public boolean saveIDCard(Context context, CitizenIdentityCard ic) {
        CitizenIdentityCardDao interlockingRecordDao = new CitizenIdentityCardDao(context);
        try {
            return interlockingRecordDao.insert(ic) > 0;
        } catch (SQLException e) {
            Log.e(TAG, "Failed to insert the user info:" + e.getMessage());
        }
        return false;
    }

    @Override
    public IDPhoto getIdPhoto(Context context, String identity) {
        IDPhotoDao dao = new IDPhotoDao(context);
        try {
            return dao.queryByIdentityNumber(identity);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public boolean saveIDPhoto(Context context, IDPhoto idPhoto) {
        try {
            IDPhotoDao dao = new IDPhotoDao(context);
            // A non-zero id is taken as an existing row and updated; id 0 means a new photo,
            // inserted only if no matching row exists, so callers must leave the id at 0 for new
            // photos.
            if (idPhoto.getId() != 0)
                return dao.update(idPhoto) > 0;
            else
                return dao.insertIfNotExists(idPhoto) != null;

        } catch (SQLException e) {
            Log.e(TAG, "Failed to save user photo:" + e.getMessage());
        }
        return false;
    }

    @Override
    public boolean saveIDVerifyLog(Context context, IDVerifyLog log) {
        IDVerifyLogDao dao = new IDVerifyLogDao(context);
        try {
            boolean success = dao.insertIfNotExists(log) != null;
            if (success)
                DataProvider.getDefault().notifyTableRowChangedAsync("id_verify_log", 0, log.getCitizenIdentityCard().getIdentityNumber(), log.getId());
            return success;
        } catch (SQLException e) {
            Log.e(TAG, "Failed to save event id check log:" + e.getMessage());
        }
        return false;
    }

    @Override
    public boolean deleteEarliestEventLog(Context context) {
        try {
            IDVerifyLogDao idVerifyLogDao = new IDVerifyLogDao(context);
            IDVerifyLog last = idVerifyLogDao.queryFirst();
            if (last != null) {
                idVerifyLogDao.deleteTarget(last);
                FileUtils.deleteFile(last.getScenePicture());
                return true;
            } else {//If there is no record in the original ID comparison table. Then deleting information from the user records table
                VerificationLogDao vvo = new VerificationLogDao(context);
                VerificationLog log = vvo.queryFirst();
                if (log != null) {
                    VerificationPictureDao vpo = new VerificationPictureDao(context);
                    // The picture is matched by the log's pin, user profile id and date, so the
                    // log must have a user profile; this method deletes that picture's file but
                    // not its row.
                    VerificationPicture pt = vpo.queryData(log.getPin(), log.getUserProfile().getId(), log.getDate());
                    vvo.deleteTarget(log);
                    if (pt != null) {
                        FileUtils.deleteFile(pt.getData());
                    } else {
                        FileUtils.deleteFile(null);
                    }
                    return true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean isEventLogLimitExceeded(Context context) {
        IDVerifyLogDao dao = new IDVerifyLogDao(context);
        VerificationLogDao vv = new VerificationLogDao(context);
        try {
            // Counts both log tables together against a fixed cap of 200000 rows: 150000 ID verify
            // logs plus 50000 verification logs gives 200000 and already counts as exceeded. A
            // query failure reports false.
            return dao.countById() + vv.countById() >= 200000;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    public void deleteOldestVerificationPicture(Context context, int numToDelete) {
        VerificationPictureDao vpo = new VerificationPictureDao(context);
        try {
            List<VerificationPicture> vps = vpo.queryByData(numToDelete, true);
            if (ListUtils.isEmpty(vps)) return;
            for (VerificationPicture item : vps) {
                String imagePath = item.getData();
                // Entries without a path are skipped but still go into the batch update unchanged.
                if (TextUtils.isEmpty(imagePath)) continue;
                FileUtils.deleteFile(imagePath);
                item.setData(null);
            }
            vpo.update(vps);//update path
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteOldestIdVerifyPicture(Context context, int numToDelete) {
        IDVerifyLogDao idVerifyLogDao = new IDVerifyLogDao(context);
        try {
            List<IDVerifyLog> logs = idVerifyLogDao.queryByScenePicture(numToDelete, true);
            if (ListUtils.isEmpty(logs)) return;
            for (IDVerifyLog item : logs) {
                String imagePath = item.getScenePicture();
                if (TextUtils.isEmpty(imagePath)) continue;
                FileUtils.deleteFile(imagePath);
                item.setScenePicture(null);
            }
            idVerifyLogDao.update(logs);//update path
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getFacePhotoPath(Context context, String pin) {
        String imagePath = null;
        BiometricImageDao bio = new BiometricImageDao(context);
        try {
            // biometric type 2: face
            BiometricImage image = bio.queryData(pin, 2, 0);
            if (image != null) {
                return image.getData();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return imagePath;
    }

    @Override
    public void deleteVerificationLog(Context context, long logId) {
        VerificationLogDao vpo = new VerificationLogDao(context);
        try {
            vpo.deleteByKey(logId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isRedundantAuthentication(Context context, VerificationLog log) {
        VerificationLogDao vpo = new VerificationLogDao(context);
        try {
            return vpo.isExists(log);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean isRedundantAuthentication(Context context, IDVerifyLog log) {
        IDVerifyLogDao dao = new IDVerifyLogDao(context);
        try {
            return dao.isExists(log);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public Personnel getPersonnelByCardNo(Context context, String cardNo) {
        PersonnelDao dao = new PersonnelDao(context);
        try {
            return dao.queryByCardNo(context, cardNo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public byte[] getFaceTemplate(Context context, String pin) {
        BiometricTemplateDao dao = new BiometricTemplateDao(context);
        try {
            // biometric type 2: face
            List<BiometricTemplate> templates = dao.query(pin, 2);
            if (!ListUtils.isEmpty(templates))
                return templates.get(0).getData();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean hasFingerprintEnrolled(Context context, String pin) {
        BiometricTemplateDao biometricTemplateDao = new BiometricTemplateDao(context);
        try {
            // biometric type 1: fingerprint
            return biometricTemplateDao.countByPinAndType(pin, 1) > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public Whitelist getWhitelistByIdentityNumber(Context context, String identityNumber) {
        try {
            WhitelistDao dao = new WhitelistDao(context);
            return dao.queryByIdentityNumber(identityNumber);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void updateWhitelistUsageCount(Context context, String identityNumber) {
        try {
            WhitelistDao dao = new WhitelistDao(context);
            Whitelist whitelist = dao.queryByIdentityNumber(identityNumber);
            if (whitelist != null && whitelist.getUsageCount() > 0) {
                int count = whitelist.getUsageCount();
                whitelist.setUsageCount(--count);
                dao.update(whitelist);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean hasIDCardExisted(Context context, String identityNumber) {
        CitizenIdentityCardDao dao = new CitizenIdentityCardDao(context);
        try {
            return dao.countByIdentityNumber(identityNumber) > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

}
