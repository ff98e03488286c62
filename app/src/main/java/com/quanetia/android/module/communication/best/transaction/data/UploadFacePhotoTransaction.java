/*
 * Uploads face images one per transaction, with rules that tie each image to its person.
 * allowSubscribe picks the id, buildRequestPayload loads the image, newRequest wraps it under
 * "photos", and process marks it synced on a non-error response. In a silent sync, an image whose
 * person exists but is not yet synced is held back and the state set to AWAIT. When the payload is
 * built, an image whose person no longer exists is marked synced without being sent.
 */
package com.quanetia.android.module.communication.best.transaction.data;

import com.quanetia.android.communication.LogTag;
import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.db.entity.BiometricImage;
import com.quanetia.android.module.communication.DataTranslator;
import com.quanetia.android.module.communication.best.TransactionState;
import com.quanetia.android.module.communication.best.transaction.ErrorCodes;
import com.quanetia.android.module.communication.best.transaction.Transaction;
import com.quanetia.android.module.communication.best.transaction.strategy.ActiveDataSyncJobInfo;
import com.quanetia.android.module.communication.best.transaction.strategy.JobInfo;
import com.quanetia.android.module.communication.best.transaction.strategy.SilentDataSyncJobInfo;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;
import com.quanetia.android.module.communication.provider.source.BiometricImageSource;
import com.quanetia.android.util.ListUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 上传人脸图片交易
 *
 */
public class UploadFacePhotoTransaction extends DataTransaction<List<BiometricImage>, Void> {

    // 批处理数为1
    private static final int DEFAULT_BATCH_SUBSCRIBE_COUNT = 1;
    private static final boolean SUPPORTED = true;

    /**
     * 创建请求的消息体
     *
     * @param payload 请求中的业务数据，由buildRequestPayload方法构建
     */
    @Override
    public GenericMessageBody newRequest(List<BiometricImage> payload) {
        if (ListUtils.isEmpty(payload)) {
            LogTag.info("zkbest", "No face photos to be uploaded");
            return null;
        }

        GenericMessageBody ret = new GenericMessageBody(getId());
        ret.addPayloadParam("photos", DataTranslator.asFacePhotoBeanList(getContext(), payload));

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
            // An active job takes its single image id without the person checks applied to silent
            // batches.
            withId(activeJobInfo.getRowId());
        }

        if (jobInfo instanceof SilentDataSyncJobInfo) {
            SilentDataSyncJobInfo silentJobInfo = (SilentDataSyncJobInfo) jobInfo;
            silentJobInfo.getStartKey();
            long endRowId = silentJobInfo.getEndKey();
            long syncRowId = silentJobInfo.getSyncKey();

            // Equal sync and end keys mean the silent range is used up, so the state becomes DONE
            // and nothing is sent.
            if (syncRowId == endRowId) {
                updateTransactionState(TransactionState.DONE);
                return false;
            }

            BiometricImageSource source = new BiometricImageSource(getContext());

            // With a batch size of 1, at most one image id is considered per transaction.
            List<Long> ids = source.getSilentSyncingIds(syncRowId, endRowId, DEFAULT_BATCH_SUBSCRIBE_COUNT);
            if (!ListUtils.isEmpty(ids)) {
                Iterator<Long> iterator = ids.iterator();
                while (iterator.hasNext()) {
                    long id = iterator.next();
                    // Removes an id whose person exists but is unsynced. The id is kept when the
                    // person is synced or missing, because missing persons are handled in
                    // buildRequestPayload.
                    if (!source.isForeignItemSynced(id) && source.isForeignItemExisted(id)) {
                        iterator.remove();
                    }
                }

                // 关联人员存在但尚未同步的人脸照片，本次不上传
                if (ListUtils.isEmpty(ids)) {
                    // For example, a batch [42] whose person exists unsynced becomes empty, so the
                    // state becomes AWAIT and false is returned, not DONE.
                    LogTag.info("zkbest", "No user face to upload");
                    updateTransactionState(TransactionState.AWAIT);
                    return false;
                }
            }

            // Also reached when the fetch returned null or empty. Then no id is added, and the
            // check below marks the transaction DONE.
            withIds(ids);
        }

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
            BiometricImageSource source = new BiometricImageSource(getContext());
            // By now the id list holds only ids that survived buildRequestPayload, because that
            // method removed orphaned ids from this same list.
            source.markBiometricImagesAsSynced(getIdList());

            return Result.SUCCEEDED;
        }

        LogTag.info("zkbest", "Error of uploading face photo:" + code);
        return Result.FAILED;
    }

    @Override
    public List<BiometricImage> buildRequestPayload() {
        BiometricImageSource source = new BiometricImageSource(getContext());

        List<Long> imageIdList = getIdList();

        List<Long> missedImageIdList = new ArrayList<>();
        for (Iterator<Long> iterator = imageIdList.iterator(); iterator.hasNext(); ) {
            long imageId = iterator.next();
            // Removing through the iterator edits the shared id list, not a copy, so process later
            // marks only the ids that were actually uploaded.
            if (!source.isForeignItemExisted(imageId)) {
                iterator.remove();
                missedImageIdList.add(imageId);
            }
        }

        // 关联人员不存在的人脸照片标记为已同步
        if (!ListUtils.isEmpty(missedImageIdList)) {
            // Orphaned images are marked synced here even though they are never sent.
            source.markBiometricImagesAsSynced(missedImageIdList);
        }

        List<Long> copyIdList = copyIdList();
        // If every id was orphaned, the state becomes IGNORE and null is returned, and newRequest
        // returns null for a null payload.
        if (ListUtils.isEmpty(copyIdList)) {
            updateTransactionState(TransactionState.IGNORE);
            return null;
        }

        // 加载人脸照片
        return source.loadBiometricImages(copyIdList);
    }

    @Override
    public String getId() {
        return "device.data.upload.faceBiodataPhoto";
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
