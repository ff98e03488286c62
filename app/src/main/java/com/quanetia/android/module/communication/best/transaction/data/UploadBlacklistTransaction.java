/*
 * Uploads locally stored blacklist rows to the server. allowSubscribe picks the row ids: the
 * single row of an active sync job, or the next batch of up to ten between the sync key and the
 * end key of a silent sync job. When there is nothing to send, it marks the transaction DONE.
 * buildRequestPayload loads the rows for those ids, newRequest wraps them under "users", and
 * process marks the same ids as synced when the response code is not an error.
 */
package com.quanetia.android.module.communication.best.transaction.data;

import com.quanetia.android.communication.LogTag;
import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.db.entity.Blacklist;
import com.quanetia.android.module.communication.DataTranslator;
import com.quanetia.android.module.communication.best.TransactionState;
import com.quanetia.android.module.communication.best.transaction.ErrorCodes;
import com.quanetia.android.module.communication.best.transaction.Transaction;
import com.quanetia.android.module.communication.best.transaction.strategy.ActiveDataSyncJobInfo;
import com.quanetia.android.module.communication.best.transaction.strategy.JobInfo;
import com.quanetia.android.module.communication.best.transaction.strategy.SilentDataSyncJobInfo;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;
import com.quanetia.android.module.communication.provider.source.BlacklistSource;
import com.quanetia.android.util.ListUtils;

import java.util.List;

/**
 * 上传黑名单交易
 *
 */
public class UploadBlacklistTransaction extends DataTransaction<List<Blacklist>, Void> {

    // 默认的批处理用户数
    private static final int DEFAULT_BATCH_SUBSCRIBE_COUNT = 10;

    /**
     * 创建请求的消息体
     *
     * @param payload 请求中的业务数据，由buildRequestPayload方法构建
     */
    @Override
    public GenericMessageBody newRequest(List<Blacklist> payload) {
        // A null or empty payload yields no request message.
        if (ListUtils.isEmpty(payload)) {
            LogTag.info("zkbest", "No blacklist to be uploaded");
            return null;
        }

        GenericMessageBody ret = new GenericMessageBody(getId());
        // Rows are attached in the bean form produced by DataTranslator, not as database entities.
        ret.addPayloadParam("users", DataTranslator.asBlacklistBeen(getContext(), payload));

        return ret;
    }

    /**
     * 决定此次交易是否要推送数据
     */
    @Override
    public boolean allowSubscribe() {
        JobInfo jobInfo = getJobInfo();
        if (jobInfo instanceof ActiveDataSyncJobInfo) {
            ActiveDataSyncJobInfo activeJobInfo = (ActiveDataSyncJobInfo) jobInfo;
            // An active job contributes exactly the one row that triggered it.
            withId(activeJobInfo.getRowId());
        }

        if (jobInfo instanceof SilentDataSyncJobInfo) {
            SilentDataSyncJobInfo silentSyncJobInfo = (SilentDataSyncJobInfo) jobInfo;
            silentSyncJobInfo.getStartKey();
            long endRowId = silentSyncJobInfo.getEndKey();
            long syncRowId = silentSyncJobInfo.getSyncKey();

            // A sync key equal to the end key means the silent range is used up, so the state
            // becomes DONE and nothing is sent.
            if (syncRowId == endRowId) {
                updateTransactionState(TransactionState.DONE);
                return false;
            }

            BlacklistSource blacklistSource = new BlacklistSource(getContext());
            // Fetches at most DEFAULT_BATCH_SUBSCRIBE_COUNT ids from the range. For example, 25
            // pending rows take at least three batches of 10.
            List<Long> ids = blacklistSource.getSilentSyncingIds(
                    syncRowId,
                    endRowId,
                    DEFAULT_BATCH_SUBSCRIBE_COUNT);
            withIds(ids);
        }

        // This check applies to either job type and to any other JobInfo: if no pin or id was
        // collected, the state becomes DONE and false is returned.
        final boolean shouldSubscribe = !isPinAndIdListEmpty();
        if (!shouldSubscribe) { // 无数据需要推送
            updateTransactionState(TransactionState.DONE);
        }

        return shouldSubscribe;
    }

    /**
     * 无数据需要构建，只需检查错误码即可
     */
    @Override
    public Void buildResponsePayload() {
        return null;
    }

    /**
     * 用户的处理逻辑
     */
    @Override
    public Transaction.Result process(GenericMessageBody response) throws ProtocolException {
        String code = response.getCode();
        if (!ErrorCodes.isError(code)) {
            // 数据上传成功，标记为已同步
            BlacklistSource blacklistSource = new BlacklistSource(getContext());
            // Marks the ids collected in allowSubscribe, which are the ones loaded for the
            // request.
            blacklistSource.markBlacklistsAsSynced(getIdList());

            return Result.SUCCEEDED;
        }

        LogTag.info("zkbest", "Error of uploading blacklists:" + code);
        // On an error code, no row is marked synced.
        return Result.FAILED;
    }

    @Override
    public List<Blacklist> buildRequestPayload() {
        // Reads the id list that allowSubscribe filled, so allowSubscribe has to run first.
        BlacklistSource blacklistSource = new BlacklistSource(getContext());

        // 构建blacklist
        return blacklistSource.loadBlacklists(getIdList());
    }

    @Override
    public String getId() {
        return "device.data.upload.blacklist";
    }

    @Override
    public int getType() {
        return DATA_TRANSACTION;
    }

    @Override
    public GenericMessageBody newResponse(Void payload) {
        return null;
    }
}
