/*
 * Defines the data operations the workbench needs for identity-card and personnel verification:
 * lookups of personnel, ID photos, biometric templates and whitelist or blacklist entries, plus
 * saving and pruning verification logs and their pictures. Every method takes an Android Context
 * so an implementation can open its storage per call. WorkbenchRepository keeps one local and one
 * remote implementation behind this interface.
 */
package com.quanetia.android.module.workbench.provider;

import android.content.Context;

import com.quanetia.android.db.entity.CitizenIdentityCard;
import com.quanetia.android.db.entity.IDPhoto;
import com.quanetia.android.db.entity.IDVerifyLog;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.db.entity.VerificationLog;
import com.quanetia.android.db.entity.VerificationPicture;
import com.quanetia.android.db.entity.Whitelist;

public interface WorkbenchDataSource {

    Personnel getPersonnelByCardNo(Context context, String cardNo);

    IDPhoto getIdPhoto(Context context, String identityNumber);

    boolean isWhitelist(Context context, String identityNumber);

    boolean isBlacklist(Context context, String identityNumber);

    Personnel loadUserInfo(Context context, String pin);

    boolean saveIDCard(Context context, CitizenIdentityCard ic);

    /**
     * The local implementation returns true when the latest status-0 ID verify log for this
     * identity lies within interval of the current time, in either direction.
     */
    boolean isDuplicatedAuthentication(Context context, String identityNumber, int interval);

    boolean isDuplicatedAuthentication(Context context, long userProfileId, int interval);

    boolean saveIDPhoto(Context context, IDPhoto idPhoto);

    /**
     * Removes one oldest log row per call and reports whether anything was deleted.
     */
    boolean deleteEarliestEventLog(Context context);

    boolean isEventLogLimitExceeded(Context context);

    boolean saveIDVerifyLog(Context context, IDVerifyLog log);

    boolean saveVerificationLog(Context context, VerificationLog log);

    boolean saveVerificationPicture(Context context, VerificationPicture vp);

    boolean hasFingerprintEnrolled(Context context, String pin);

    byte[] getFaceTemplate(Context context, String pin);

    void deleteOldestIdVerifyPicture(Context context, int numToDelete);

    void deleteOldestVerificationPicture(Context context, int numToDelete);

    String getFacePhotoPath(Context context, String pin);

    void deleteVerificationLog(Context context, long logId);

    boolean isRedundantAuthentication(Context context, VerificationLog log);

    boolean isRedundantAuthentication(Context context, IDVerifyLog log);

    Whitelist getWhitelistByIdentityNumber(Context context, String identityNumber);

    void updateWhitelistUsageCount(Context context, String identityNumber);

    boolean hasIDCardExisted(Context context, String identityNumber);

}
