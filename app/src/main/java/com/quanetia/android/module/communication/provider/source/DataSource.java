/*
 * Base class for the table-backed sources used by the communication provider. It holds the
 * application context weakly and declares the clear, silent-sync and foreign-item hooks that each
 * source implements, typically by forwarding to its DAO.
 */
package com.quanetia.android.module.communication.provider.source;

import android.content.Context;

import com.quanetia.android.db.entity.SilentMessageQueue;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class DataSource {

    /** The reference to application context. */
    private WeakReference<Context> mContextRef;

    /**
     * Constructor.
     *
     * @param context the application context.
     */
    public DataSource(Context context) {

        // A weak reference means this source does not keep the context alive on its own.
        mContextRef = new WeakReference<Context>(context);
    }

    public Context getContext() {
        if (mContextRef == null) {
            throw new IllegalStateException("The context is not initialized");
        }
        // This may return null once the context has been collected. Subclasses such as the
        // template and blacklist sources pass the result on without checking it.
        return mContextRef.get();
    }

    public abstract boolean clearAll();

    public abstract List<Long> getSilentSyncingIds(long fromRowId, long toRowId,
                                                   int limit);

    public abstract boolean isForeignItemSynced(long rowId);

    public abstract SilentMessageQueue getSyncInfo();

    public abstract SilentMessageQueue getSyncInfoForPin(String pin);

    public abstract boolean isForeignItemExisted(long rowId);

    public abstract boolean updateSyncFlagAsSilent(long fromRowId, long toRowId);

    public abstract boolean resetSyncFlagAsSilent(long fromRowId, long toRowId);

}
