/*
 * Uploads personnel photos one per transaction. allowSubscribe chooses the photo id,
 * buildRequestPayload loads the photo, newRequest wraps it under "photos", and process marks it
 * synced on a non-error response code. A silent-sync photo is held back, with the state set to
 * AWAIT, while its person exists but is not yet synced. A photo whose person is gone is marked
 * synced without being sent. Both filters act on the shared id list of DataTransaction, so
 * allowSubscribe must run before buildRequestPayload, and process sees only the ids that were
 * sent.
 */
package com.quanetia.android.module.communication.best.transaction.data;

import com.quanetia.android.communication.LogTag;
import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.db.entity.PersonnelPhoto;
import com.quanetia.android.module.communication.DataTranslator;
import com.quanetia.android.module.communication.best.TransactionState;
import com.quanetia.android.module.communication.best.transaction.ErrorCodes;
import com.quanetia.android.module.communication.best.transaction.Transaction;
import com.quanetia.android.module.communication.best.transaction.strategy.ActiveDataSyncJobInfo;
import com.quanetia.android.module.communication.best.transaction.strategy.JobInfo;
import com.quanetia.android.module.communication.best.transaction.strategy.SilentDataSyncJobInfo;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;
import com.quanetia.android.module.communication.provider.source.PersonnelPhotoSource;
import com.quanetia.android.util.ListUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 上传人员图片交易
 *
 */
public class UploadUserPhotoTransaction extends DataTransaction<List<PersonnelPhoto>, Void> {

    /**
     * One photo per batch, so each silent-sync round considers a single row.
     */
    private static final int DEFAULT_BATCH_SUBSCRIBE_COUNT = 1;

    /**
     * 创建请求的消息体
     *
     * @param payload 请求中的业务数据，由buildRequestPayload方法构建
     */
    @Override
    public GenericMessageBody newRequest(List<PersonnelPhoto> payload) {
        if (ListUtils.isEmpty(payload)) {
            LogTag.info("zkbest", "No person photos to be uploaded");
            return null;
        }

        GenericMessageBody ret = new GenericMessageBody(getId());
        // Photos are sent as beans from DataTranslator.asUserPhotoBeanList.
        ret.addPayloadParam("photos", DataTranslator.asUserPhotoBeanList(getContext(), payload));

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
            // An active job adds its one row id with no check on the person.
            withId(activeJobInfo.getRowId());
        }

        if (jobInfo instanceof SilentDataSyncJobInfo) {
            SilentDataSyncJobInfo silentJobInfo = (SilentDataSyncJobInfo) jobInfo;
            silentJobInfo.getStartKey();
            long endRowId = silentJobInfo.getEndKey();
            long syncRowId = silentJobInfo.getSyncKey();

            // Equal sync and end keys end the silent range: the state becomes DONE and false is
            // returned.
            if (syncRowId == endRowId) {
                updateTransactionState(TransactionState.DONE);
                return false;
            }

            PersonnelPhotoSource personnelPhotoSource = new PersonnelPhotoSource(getContext());

            // Fetches the next id between the sync key and the end key, capped at one.
            List<Long> ids = personnelPhotoSource.getSilentSyncingIds(syncRowId, endRowId, DEFAULT_BATCH_SUBSCRIBE_COUNT);
            if (!ListUtils.isEmpty(ids)) {
                Iterator<Long> iterator = ids.iterator();
                while (iterator.hasNext()) {
                    long id = iterator.next();
                    // An id is dropped only when its person is present but unsynced. Synced
                    // persons pass, and missing persons pass here so that buildRequestPayload can
                    // retire their photos.
                    if (!personnelPhotoSource.isForeignItemSynced(id) &&
                            personnelPhotoSource.isForeignItemExisted(id)) {
                        iterator.remove();
                    }
                }

                // 关联人员存在但尚未同步的用户照片，本次不上传
                if (ListUtils.isEmpty(ids)) {
                    // For example, a batch [7] whose person is present but unsynced empties, so
                    // the state becomes AWAIT rather than DONE and no upload happens.
                    LogTag.info("zkbest", "No user photo to upload");
                    updateTransactionState(TransactionState.AWAIT);
                    return false;
                }
            }
            // A null or empty fetch adds nothing here, which leads to DONE below.
            withIds(ids);
        }

        // With no pin or id collected, the transaction is finished: the state becomes DONE and
        // nothing is sent.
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
            PersonnelPhotoSource personnelPhotoSource = new PersonnelPhotoSource(getContext());
            // Marks the ids left after buildRequestPayload pruned the orphaned photos.
            personnelPhotoSource.markPersonnelPhotoAsSynced(getIdList());

            return Result.SUCCEEDED;
        }

        LogTag.info("zkbest", "Error of uploading user photo:" + code);
        // On an error code, no photo is marked synced.
        return Result.FAILED;
    }

    @Override
    public List<PersonnelPhoto> buildRequestPayload() {
        PersonnelPhotoSource personnelPhotoSource = new PersonnelPhotoSource(getContext());

        // This is the live list filled by allowSubscribe, so iterator removals change what process
        // later marks.
        List<Long> photoIdList = getIdList();

        List<Long> missedPhotoIdList = new ArrayList<>();
        for (Iterator<Long> iterator = photoIdList.iterator(); iterator.hasNext(); ) {
            long photoId = iterator.next();
            // A photo whose person no longer exists is removed from the upload and collected for
            // marking.
            if (!personnelPhotoSource.isForeignItemExisted(photoId)) {
                iterator.remove();
                missedPhotoIdList.add(photoId);
            }
        }

        // 关联人员不存在的用户照片标记为已同步
        if (!ListUtils.isEmpty(missedPhotoIdList)) {
            // Orphaned photos are marked synced even though they are never uploaded.
            personnelPhotoSource.markPersonnelPhotoAsSynced(missedPhotoIdList);
        }

        List<Long> copyIdList = copyIdList();
        // If every id was orphaned, the state becomes IGNORE and null is returned, and newRequest
        // turns a null payload into no message.
        if (ListUtils.isEmpty(copyIdList)) {
            updateTransactionState(TransactionState.IGNORE);
            return null;
        }

        // 加载用户照片
        return personnelPhotoSource.loadPersonnelPhotos(copyIdList);
    }

    @Override
    public String getId() {
        return "device.data.upload.photo";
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
