/*
 * Re-sends personnel records, together with personnel photos and biometric images, as one group of
 * silent sync jobs. When the request carries a pin, each of the three sources is asked for the
 * sync range of that one person; otherwise each returns its whole pending range. Every usable
 * range has its sync flag reset and becomes a job in the shared group. The group is then handed to
 * DataSyncManager, so exec returns ENQUEUED and the upload runs later.
 */
package com.quanetia.android.module.communication.best.transaction.command;

import android.text.TextUtils;

import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.db.entity.SilentMessageQueue;
import com.quanetia.android.module.communication.best.transaction.DataSyncManager;
import com.quanetia.android.module.communication.best.transaction.strategy.SilentDataSyncJob;
import com.quanetia.android.module.communication.best.transaction.strategy.SilentDataSyncJobGroup;
import com.quanetia.android.module.communication.best.transaction.strategy.SilentDataSyncJobInfo;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;
import com.quanetia.android.module.communication.provider.source.BiometricImageSource;
import com.quanetia.android.module.communication.provider.source.PersonnelPhotoSource;
import com.quanetia.android.module.communication.provider.source.PersonnelSource;

public class ReUploadUserCmd extends Command<Void, String> {
    /**
     * The pin is optional, and a missing or empty value selects all personnel instead of one
     * person.
     */
    @Override
    public String parseArgs(GenericMessageBody request) throws ProtocolException {
        return (String) request.obtainPayloadParam("pin");
    }

    @Override
    public Result exec(String pin) throws ProtocolException {
    	PersonnelSource personnelSource = new PersonnelSource(getContext());
    	SilentMessageQueue queue;
    	// TextUtils.isEmpty treats both null and "" as empty, so either one means a full
    	// re-upload.
    	if(!TextUtils.isEmpty(pin)) {
            queue = personnelSource.getSyncInfoForPin(pin);
        } else {
            queue = personnelSource.getSyncInfo();
        }

        // The personnel range gates the whole command: if it is null here, or has an end key of
        // zero or less below, no photo or biometric jobs are queued either and SUCCEEDED is
        // returned.
        if (queue == null) {
            return Result.SUCCEEDED;
        }

        SilentDataSyncJobGroup group = new SilentDataSyncJobGroup(this);

        SilentDataSyncJobInfo jobInfo = new SilentDataSyncJobInfo();
        jobInfo.setTableName(queue.getTableName());
        jobInfo.setStartKey(queue.getTableStartKey());
        jobInfo.setEndKey(queue.getTableEndKey());
        if(queue.getTableEndKey() <= 0) {
            return Result.SUCCEEDED;
        }

        // Flags are reset on the same start-to-end key range the job carries, before that job
        // joins the group.
        personnelSource.resetSyncFlagAsSilent(queue.getTableStartKey(), queue.getTableEndKey());

        group.enqueue(new SilentDataSyncJob(this, jobInfo));

        PersonnelPhotoSource photoSource = new PersonnelPhotoSource(getContext());

        // The photo range follows the same pin-or-all choice as the personnel range.
        if(!TextUtils.isEmpty(pin)) {
            queue = photoSource.getSyncInfoForPin(pin);
        } else {
            queue = photoSource.getSyncInfo();
        }
        // Photos and biometric images are optional: unlike the personnel range, a null or
        // non-positive range here only skips that one job.
        if(queue != null && queue.getTableEndKey() > 0) {
            jobInfo = new SilentDataSyncJobInfo();
            jobInfo.setTableName(queue.getTableName());
            jobInfo.setStartKey(queue.getTableStartKey());
            jobInfo.setEndKey(queue.getTableEndKey());

            photoSource.resetSyncFlagAsSilent(queue.getTableStartKey(), queue.getTableEndKey());

            group.enqueue(new SilentDataSyncJob(this, jobInfo));
        }

        BiometricImageSource faceSource = new BiometricImageSource(getContext());
        if(!TextUtils.isEmpty(pin)) {
            queue = faceSource.getSyncInfoForPin(pin);
        } else {
            queue = faceSource.getSyncInfo();
        }
        if(queue != null && queue.getTableEndKey() > 0) {
            jobInfo = new SilentDataSyncJobInfo();
            jobInfo.setTableName(queue.getTableName());
            jobInfo.setStartKey(queue.getTableStartKey());
            jobInfo.setEndKey(queue.getTableEndKey());

            faceSource.resetSyncFlagAsSilent(queue.getTableStartKey(), queue.getTableEndKey());

            group.enqueue(new SilentDataSyncJob(this, jobInfo));
        }

        // The group holds one to three jobs at this point, with the personnel job always first.
        DataSyncManager.getInstance().enqueueJob(group);
        return Result.ENQUEUED;
    }
}
