/*
 * Groups the user, user-photo and face-photo upload transactions into one unit and forwards each
 * transaction's result to an optional callback. build enqueues them in that order. The group
 * itself always permits subscription, leaving each member to decide in its own allowSubscribe.
 */
package com.quanetia.android.module.communication.best.transaction.data;

import com.quanetia.android.module.communication.best.transaction.ResultCallback;
import com.quanetia.android.module.communication.best.transaction.Transaction;
import com.quanetia.android.module.communication.best.transaction.TransactionGroup;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;

public class UploadUserTransactionGroup extends TransactionGroup {
    /**
     * May be null; result then drops results without reporting them.
     */
    private ResultCallback mCallback;

    public UploadUserTransactionGroup(ResultCallback callback) {
        mCallback = callback;
    }

    @Override
    public void result(GenericMessageBody request, Transaction.Result result) {
        if (mCallback != null) {
            mCallback.onNext(result);
        }
    }

    @Override
    public void build() {
        // Personnel are queued ahead of both photo uploads.
        enqueue(new UploadUserTransaction());
        enqueue(new UploadUserPhotoTransaction());
        enqueue(new UploadFacePhotoTransaction());
    }

    @Override
    public boolean allowSubscribe() {
        return true;
    }

    @Override
    public int getType() {
        return DATA_TRANSACTION;
    }
}
