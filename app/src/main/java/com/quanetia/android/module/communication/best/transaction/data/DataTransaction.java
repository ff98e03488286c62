/*
 * Base class for transactions that upload local rows. Subclasses collect the pins and row ids to
 * send through the with methods, and read them back through the getters or copyIdList.
 * isPinAndIdListEmpty tells them whether anything remains to upload. Both lists are created lazily
 * on the first add, so the getters return null until then. resolve publishes the id list as extra
 * info before the base resolve runs.
 */
package com.quanetia.android.module.communication.best.transaction.data;

import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.module.communication.best.transaction.Transaction;
import com.quanetia.android.module.communication.best.transaction.TransactionCallback;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;
import com.quanetia.android.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据交易
 *
 */
public abstract class DataTransaction<K, V> extends Transaction<K, V> {
    private List<String> mPinList;
    private List<Long> mIdList;

    @Override
    public boolean isIssued() {
        return false;
    }

    public void withPins(List<String> pinList) {
        if (mPinList == null) {
            mPinList = new ArrayList<>();
        }
        // A null argument adds nothing, but it still leaves an empty list behind, so getPinList
        // then returns an empty list instead of null.
        if (pinList != null) mPinList.addAll(pinList);
    }

    public void withPin(String pin) {
        if (mPinList == null) {
            mPinList = new ArrayList<>();
        }
        mPinList.add(pin);
    }

    public void withIds(List<Long> idList) {
        if (mIdList == null) {
            mIdList = new ArrayList<>();
        }
        if (idList != null) mIdList.addAll(idList);
    }

    public void withId(long id) {
        if (mIdList == null) {
            mIdList = new ArrayList<>();
        }
        mIdList.add(id);
    }

    public List<String> getPinList() {
        return mPinList;
    }

    public List<Long> getIdList() {
        return mIdList;
    }

    /**
     * Returns a separate list that callers may change without touching mIdList. The list is empty,
     * not null, when no id was added.
     */
    public List<Long> copyIdList() {
        List<Long> copy = new ArrayList<>();
        if (mIdList != null) {
            copy.addAll(mIdList);
        }

        return copy;
    }

    public boolean isPinAndIdListEmpty() {
        // True only when both lists are absent or empty.
        return ListUtils.isEmpty(mPinList) && ListUtils.isEmpty(mIdList);
    }

    @Override
    public Transaction.Result resolve(GenericMessageBody payload, TransactionCallback callback) throws ProtocolException {
        // Passes the id list as it stands at resolve time.
        setExtraInfo(mIdList);
        return super.resolve(payload, callback);
    }

    @Override
    public void finalize() {
        // Drops both lists when the object is finalized. Any throwable, including one from the
        // superclass finalize, is printed and swallowed.
        try {
            if (mPinList != null) {
                mPinList.clear();
                mPinList = null;
            }

            if (mIdList != null) {
                mIdList.clear();
                mIdList = null;
            }
            super.finalize();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
