/*
 * Re-sends verification log rows, and their pictures when a picture range is pending, by queuing
 * one group of silent sync jobs. exec reads the pending range (table name, start key, end key)
 * from the log source, resets the sync flag on that key range and wraps the range in a job. It
 * then reads the picture source the same way and adds that job to the same group. The group is
 * handed to the shared DataSyncManager, so the upload happens later and exec reports ENQUEUED
 * rather than SUCCEEDED.
 */
package com.quanetia.android.module.communication.best.transaction.command;

import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.db.entity.SilentMessageQueue;
import com.quanetia.android.module.communication.best.transaction.DataSyncManager;
import com.quanetia.android.module.communication.best.transaction.strategy.SilentDataSyncJob;
import com.quanetia.android.module.communication.best.transaction.strategy.SilentDataSyncJobGroup;
import com.quanetia.android.module.communication.best.transaction.strategy.SilentDataSyncJobInfo;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;
import com.quanetia.android.module.communication.provider.source.VerificationLogSource;
import com.quanetia.android.module.communication.provider.source.VerificationPictureSource;

public class  ReUploadEventLogCmd extends Command<Void, Void> {

    /**
     * The command takes no arguments, so the request payload is not read.
     */
    @Override
    public Void parseArgs(GenericMessageBody request) throws ProtocolException {
        return null;
    }

    @Override
    public Result exec(Void args) throws ProtocolException {
        VerificationLogSource verificationLogSource = new VerificationLogSource(getContext());
        SilentMessageQueue queue = verificationLogSource.getSyncInfo();

        // With no pending log range there is nothing to re-upload, and returning SUCCEEDED here
        // also skips the picture lookup below.
        if (queue == null) {
            return Result.SUCCEEDED;
        }

        SilentDataSyncJobGroup group = new SilentDataSyncJobGroup(this);

        SilentDataSyncJobInfo jobInfo = new SilentDataSyncJobInfo();
        jobInfo.setTableName(queue.getTableName());
        jobInfo.setStartKey(queue.getTableStartKey());
        jobInfo.setEndKey(queue.getTableEndKey());
        // An end key of zero or less is treated as an empty range: success is reported without
        // resetting any flags or queuing anything, pictures included.
        if (queue.getTableEndKey() <= 0) {
            return Result.SUCCEEDED;
        }

        // Flags are reset on exactly the key range the job carries; for example, keys 5 to 20 are
        // reset and then synced as one job.
        verificationLogSource.resetSyncFlagAsSilent(queue.getTableStartKey(), queue.getTableEndKey());

        group.enqueue(new SilentDataSyncJob(this, jobInfo));

        VerificationPictureSource pictureSource = new VerificationPictureSource(getContext());
        SilentMessageQueue pictureQueue = pictureSource.getSyncInfo();
        // Pictures are optional: a null picture range leaves the group with only the log job, and
        // this branch does not check the end key.
        if (pictureQueue != null) {
            jobInfo = new SilentDataSyncJobInfo();
            jobInfo.setTableName(pictureQueue.getTableName());
            jobInfo.setStartKey(pictureQueue.getTableStartKey());
            jobInfo.setEndKey(pictureQueue.getTableEndKey());

            pictureSource.resetSyncFlagAsSilent(pictureQueue.getTableStartKey(), pictureQueue.getTableEndKey());

            group.enqueue(new SilentDataSyncJob(this, jobInfo));
        }

        // Returns ENQUEUED as soon as the group is queued, before any job has run.
        DataSyncManager.getInstance().enqueueJob(group);
        return Result.ENQUEUED;
    }
}
