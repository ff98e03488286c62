/*
 * Uploads verification pictures one at a time, holding a picture back while its foreign item
 * exists but is unsynced, and skipping pictures whose foreign item is gone. allowSubscribe picks
 * the id: the named row for an active sync, or one id from the silent range. That silent id is
 * dropped, with state AWAIT, while its foreign item is still pending. buildRequestPayload removes
 * ids whose foreign item no longer exists, marks the first such id synced, and loads the first
 * remaining picture. newRequest sends it encoded with a file name, and process marks that first id
 * synced.
 */
package com.quanetia.android.module.communication.best.transaction.data;

import com.quanetia.android.communication.LogTag;
import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.db.entity.VerificationPicture;
import com.quanetia.android.module.communication.DataTranslator;
import com.quanetia.android.module.communication.best.TransactionState;
import com.quanetia.android.module.communication.best.transaction.ErrorCodes;
import com.quanetia.android.module.communication.best.transaction.Transaction;
import com.quanetia.android.module.communication.best.transaction.strategy.ActiveDataSyncJobInfo;
import com.quanetia.android.module.communication.best.transaction.strategy.JobInfo;
import com.quanetia.android.module.communication.best.transaction.strategy.SilentDataSyncJobInfo;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;
import com.quanetia.android.module.communication.provider.source.VerificationPictureSource;
import com.quanetia.android.util.ListUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Transaction for uploading verification pictures
 */
public class UploadVerificationPictureTransaction extends DataTransaction<VerificationPicture, Void> {
    /**
     * Prunes the id list and loads a single picture. Returns null, after setting state 6, when no
     * id was left.
     */
    @Override
    public VerificationPicture buildRequestPayload() {
        VerificationPictureSource verificationPictureSource = new VerificationPictureSource(getContext());

        List<Long> notExistedIds = new ArrayList<>();
        // Walks the id list through its iterator so ids can be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<Long> it = getIdList().iterator();
        while (it.hasNext()) {
            Long verId = it.next();
            // Unboxes the id for the source query; the boxed value is the one collected below.
            long id = verId;
            if (!verificationPictureSource.isForeignItemExisted(id)) {
                it.remove();
                notExistedIds.add(verId);
            }
        }

        // Only the first missing id is marked synced here, even when several are missing.
        if (!ListUtils.isEmpty(notExistedIds)) {
            verificationPictureSource.markVerificationPictureAsSynced(notExistedIds.get(0));
        }

        // The snapshot is taken after pruning, so the picture below is loaded from the same first
        // id that process marks as synced.
        List<Long> copyIdList = copyIdList();
        if (ListUtils.isEmpty(copyIdList)) {
            // With every id pruned there is nothing to send, so the state becomes IGNORE. The null
            // payload then makes newRequest return a null body.
            updateTransactionState(TransactionState.IGNORE);
            return null;
        }

        // Only the first id is loaded; allowSubscribe supplies a single id for either job kind.
        return verificationPictureSource.loadVerificationPicture(copyIdList.get(0));
    }

    @Override
    public GenericMessageBody newRequest(VerificationPicture verificationPicture) {
        GenericMessageBody requestBody;
        if (verificationPicture == null) {
            LogTag.info("zkbest", "No event pictures to be uploaded");
            requestBody = null;
        } else {
            requestBody = new GenericMessageBody(getId());
            String base64Pic = DataTranslator.encodePicture(verificationPicture.getData());
            // An encoding that yields null is sent as an empty string, so the "picture" parameter
            // is always present.
            if (base64Pic == null) {
                base64Pic = "";
            }
            requestBody.addPayloadParam("picture", base64Pic);
            // The name joins pin and date with a hyphen and adds ".jpg"; for example a pin of 12
            // gives a name that starts with "12-" and ends in ".jpg".
            requestBody.addPayloadParam("fileName", verificationPicture.getPin() + "-" + verificationPicture.getDate() + ".jpg");
        }
        return requestBody;
    }

    @Override
    public boolean allowSubscribe() {
        JobInfo jobInfo = getJobInfo();
        if (jobInfo instanceof ActiveDataSyncJobInfo) {
            ActiveDataSyncJobInfo activeDataSyncJobInfo = (ActiveDataSyncJobInfo) jobInfo;
            long rowId = activeDataSyncJobInfo.getRowId();
            withId(rowId);
        }

        if (jobInfo instanceof SilentDataSyncJobInfo) {
            SilentDataSyncJobInfo silentDataSyncJobInfo = (SilentDataSyncJobInfo) jobInfo;
            silentDataSyncJobInfo.getStartKey();
            long endKey = silentDataSyncJobInfo.getEndKey();
            long syncKey = silentDataSyncJobInfo.getSyncKey();

            if (syncKey == endKey) {
                updateTransactionState(TransactionState.DONE);
                return false;
            }
            VerificationPictureSource verificationPictureSource = new VerificationPictureSource(getContext());
            // A batch count of 1 keeps each picture in its own request.
            List<Long> ids = verificationPictureSource.getSilentSyncingIds(syncKey, endKey, 1);
            if (!ListUtils.isEmpty(ids)) {
                Iterator<Long> it = ids.iterator();
                while (it.hasNext()) {
                    long id = it.next();
                    // An id is removed while its foreign item exists and is not yet synced. For
                    // example, id 42 with an existing unsynced foreign item is removed, leaving an
                    // empty list. Id 42 with no foreign item stays, and buildRequestPayload later
                    // prunes it and marks it synced.
                    if (!verificationPictureSource.isForeignItemSynced(id) && verificationPictureSource.isForeignItemExisted(id)) {
                        it.remove();
                    }
                }

                if (ListUtils.isEmpty(ids)) {
                    LogTag.info("zkbest", "No verification picture to upload");
                    // AWAIT rather than DONE: the range is not finished, and the current picture
                    // is only waiting on its foreign item.
                    updateTransactionState(TransactionState.AWAIT);
                    return false;
                }
            }
            // An empty list from the source skips the filter and reaches here as is, ending as
            // DONE through the check below.
            withIds(ids);
        }

        boolean allow = !isPinAndIdListEmpty();
        if (!allow) {
            updateTransactionState(TransactionState.DONE);
        }
        return allow;
    }

    @Override
    public Transaction.Result process(GenericMessageBody responseBody) throws ProtocolException {
        if (ErrorCodes.isError(responseBody.getCode())) {
            LogTag.info("zkbest", "Error of uploading verification picture:" + responseBody.getCode());
            return Transaction.Result.FAILED;
        }
        VerificationPictureSource verificationPictureSource = new VerificationPictureSource(getContext());
        // Only the first id is marked, matching the single picture loaded in buildRequestPayload.
        verificationPictureSource.markVerificationPictureAsSynced(getIdList().get(0));
        return Transaction.Result.SUCCEEDED;
    }

    @Override
    public String getId() {
        return "device.data.upload.checkPicture";
    }

    @Override
    public int getType() {
        return DATA_TRANSACTION;
    }

    @Override
    public Void buildResponsePayload() {
        return null;
    }

    @Override
    public GenericMessageBody newResponse(Void payload) {
        return null;
    }
}
