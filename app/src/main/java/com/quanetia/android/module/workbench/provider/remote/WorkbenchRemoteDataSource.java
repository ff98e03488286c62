/*
 * Implements the workbench data source contract without reaching any store: every query reports
 * nothing found, every check reports a negative, every save reports false, and every delete or
 * update returns without effect. Code written against WorkbenchDataSource can hold this object in
 * place of another implementation and will see an empty data set that never matches.
 */
package com.quanetia.android.module.workbench.provider.remote;

import android.content.Context;

import com.quanetia.android.db.entity.CitizenIdentityCard;
import com.quanetia.android.db.entity.IDPhoto;
import com.quanetia.android.db.entity.IDVerifyLog;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.db.entity.VerificationLog;
import com.quanetia.android.db.entity.VerificationPicture;
import com.quanetia.android.db.entity.Whitelist;
import com.quanetia.android.module.workbench.provider.WorkbenchDataSource;

public class WorkbenchRemoteDataSource implements WorkbenchDataSource {
    /**
     * Returning false tells callers the event log is under its limit, so no trimming is triggered
     * through this object.
     */
    @Override
    public boolean isEventLogLimitExceeded(Context context) {
        return false;
    }

    @Override
    public boolean deleteEarliestEventLog(Context context) {
        return false;
    }

    /**
     * Null here means no personnel record for the id; callers must handle null from each lookup in
     * this class, including photo path, face template, card lookup, whitelist and ID photo.
     */
    @Override
    public Personnel loadUserInfo(Context context, String id) {
        return null;
    }

    @Override
    public String getFacePhotoPath(Context context, String userId) {
        return null;
    }

    @Override
    public boolean hasFingerprintEnrolled(Context context, String userId) {
        return false;
    }

    @Override
    public byte[] getFaceTemplate(Context context, String userId) {
        return null;
    }

    @Override
    public Personnel getPersonnelByCardNo(Context context, String cardNo) {
        return null;
    }

    /**
     * Both overloads answer false, so a verification is never treated as redundant and is not
     * filtered out on that ground.
     */
    @Override
    public boolean isRedundantAuthentication(Context context, VerificationLog log) {
        return false;
    }

    @Override
    public boolean isRedundantAuthentication(Context context, IDVerifyLog log) {
        return false;
    }

    /**
     * Blacklist and whitelist checks both return false, so a number is neither barred nor exempted
     * by this source.
     */
    @Override
    public boolean isBlacklist(Context context, String identityNumber) {
        return false;
    }

    @Override
    public boolean isWhitelist(Context context, String identityNumber) {
        return false;
    }

    @Override
    public Whitelist getWhitelistByIdentityNumber(Context context, String identityNumber) {
        return null;
    }

    @Override
    public void updateWhitelistUsageCount(Context context, String id) {

    }

    @Override
    public boolean hasIDCardExisted(Context context, String certNumber) {
        return false;
    }

    @Override
    public IDPhoto getIdPhoto(Context context, String identityNumber) {
        return null;
    }

    /**
     * Both duplicate checks ignore the interval and return false, so repeated authentications
     * inside any window pass.
     */
    @Override
    public boolean isDuplicatedAuthentication(Context context, String userId, int interval) {
        return false;
    }

    @Override
    public boolean isDuplicatedAuthentication(Context context, long cardTime, int interval) {
        return false;
    }

    /**
     * Each save returns false, which callers see as a failed write; nothing is kept.
     */
    @Override
    public boolean saveIDCard(Context context, CitizenIdentityCard entity) {
        return false;
    }

    @Override
    public boolean saveIDPhoto(Context context, IDPhoto entity) {
        return false;
    }

    @Override
    public boolean saveIDVerifyLog(Context context, IDVerifyLog entity) {
        return false;
    }

    @Override
    public boolean saveVerificationLog(Context context, VerificationLog entity) {
        return false;
    }

    @Override
    public boolean saveVerificationPicture(Context context, VerificationPicture entity) {
        return false;
    }

    /**
     * The delete and update methods ignore their arguments, including numToDelete and id, and
     * change nothing.
     */
    @Override
    public void deleteOldestIdVerifyPicture(Context context, int numToDelete) {

    }

    @Override
    public void deleteOldestVerificationPicture(Context context, int numToDelete) {

    }

    @Override
    public void deleteVerificationLog(Context context, long id) {

    }
}
