/*
 * Uploads locally stored personnel, together with their biometric templates, and marks them synced
 * once the server accepts them. allowSubscribe first fills the id list from the job info and
 * settles the DONE state when nothing is left. For an active sync that is the one row the job
 * names; for a silent sync it is a batch from the sync-key range. buildRequestPayload then loads
 * those ids, newRequest wraps them as a "users" list, and process marks the same id list as synced
 * on a non-error reply. The response-side methods return null, so this transaction only sends
 * requests.
 */
package com.quanetia.android.module.communication.best.transaction.data;

import com.quanetia.android.communication.LogTag;
import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.db.entity.BiometricTemplate;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.module.communication.DataTranslator;
import com.quanetia.android.module.communication.best.TransactionState;
import com.quanetia.android.module.communication.best.transaction.ErrorCodes;
import com.quanetia.android.module.communication.best.transaction.Transaction;
import com.quanetia.android.module.communication.best.transaction.strategy.ActiveDataSyncJobInfo;
import com.quanetia.android.module.communication.best.transaction.strategy.JobInfo;
import com.quanetia.android.module.communication.best.transaction.strategy.SilentDataSyncJobInfo;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;
import com.quanetia.android.module.communication.provider.source.PersonnelSource;
import com.quanetia.android.util.MapUtils;

import java.util.List;
import java.util.Map;

/**
 * Transaction for uploading users
 */
public class UploadUserTransaction extends DataTransaction<Map<Personnel, List<BiometricTemplate>>, Void> {
    /**
     * Batch count passed to getSilentSyncingIds for each silent-sync round.
     */
    private static final int DEFAULT_BATCH_SUBSCRIBE_COUNT = 5;

    @Override
    public Map<Personnel, List<BiometricTemplate>> buildRequestPayload() {
        // Reads getIdList, so it depends on allowSubscribe having set the ids first; a fresh
        // PersonnelSource is built on each call.
        return new PersonnelSource(getContext()).loadPersonnel(getIdList());
    }

    @Override
    public GenericMessageBody newRequest(Map<Personnel, List<BiometricTemplate>> payload) {
        GenericMessageBody requestBody;
        // A null or empty map yields a null body instead of a request carrying an empty user list.
        if (MapUtils.isEmpty(payload)) {
            LogTag.info("zkbest", "No persons to be uploaded");
            requestBody = null;
        } else {
            requestBody = new GenericMessageBody(getId());
            requestBody.addPayloadParam("users", DataTranslator.asUserBeanList(getContext(), payload));
        }
        return requestBody;
    }

    @Override
    public boolean allowSubscribe() {
        JobInfo jobInfo = getJobInfo();
        // For an active sync the job names one row, and that row id is passed to withId.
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

            // Equal sync and end keys mean the silent range is exhausted, so the transaction is
            // finished before any source query is made.
            if (syncKey == endKey) {
                updateTransactionState(TransactionState.DONE);
                return false;
            }
            PersonnelSource userSource = new PersonnelSource(getContext());
            List<Long> ids = userSource.getSilentSyncingIds(syncKey, endKey, DEFAULT_BATCH_SUBSCRIBE_COUNT);
            withIds(ids);
        }

        // Reached for both job kinds and for any other JobInfo. When isPinAndIdListEmpty is true,
        // the transaction closes as DONE instead of subscribing.
        boolean allow = !isPinAndIdListEmpty();
        if (!allow) {
            updateTransactionState(TransactionState.DONE);
        }
        return allow;
    }

    @Override
    public Transaction.Result process(GenericMessageBody responseBody) throws ProtocolException {
        // On an error code nothing is marked, so the same personnel stay unsynced.
        if (ErrorCodes.isError(responseBody.getCode())) {
            LogTag.info("zkbest", "Error of uploading user:" + responseBody.getCode());
            return Transaction.Result.FAILED;
        }
        PersonnelSource userSource = new PersonnelSource(getContext());
        // Marks every id in getIdList, the list chosen in allowSubscribe, rather than deriving ids
        // from the uploaded map.
        userSource.markPersonnelAsSynced(getIdList());
        return Transaction.Result.SUCCEEDED;
    }

    @Override
    public String getId() {
        // This value is also used as the message id of the request body built in newRequest.
        return "device.data.upload.user";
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
