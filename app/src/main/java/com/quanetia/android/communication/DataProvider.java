/*
 * Forwards database row changes and device serial-number changes to a content provider through
 * ContentProviderClient.call, so another component can react to them. One lazily created instance
 * holds a weak reference to the application context, which is refilled from AppUtils whenever it
 * is missing or has been collected. The row-change path builds a TableRowChangedMetadata and
 * serializes it with fastjson. It either runs on the caller's thread or is queued on a one-thread
 * executor, so queued notifications run one at a time in submission order.
 */
package com.quanetia.android.communication;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.quanetia.android.util.AppUtils;
import com.quanetia.android.util.ThreadFactory;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DataProvider {
    private static final String TAG = DataProvider.class.getSimpleName();
    /**
     * Authority of the content provider that every call targets; if no provider is registered
     * under it, acquiring a client returns null.
     */
    private static final String AUTHORITY = "com.quanetia.android.module.communication.provider";
    /**
     * One worker thread shared by all callers, so asynchronous notifications never overlap and are
     * delivered in the order they were submitted.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(1, ThreadFactory
            .myThreadFactory(DataProvider.class.getSimpleName()));
    private static volatile DataProvider sInstance = null;
    /**
     * Weak, so the singleton does not keep a Context alive; when it is null or cleared, each
     * notify method falls back to AppUtils.getApplicationContext().
     */
    private WeakReference<Context> mApplicationContextRef = null;

    private DataProvider() {
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the lock ensures only one is created.
     */
    public static DataProvider getDefault() {
        if (sInstance == null) {
            synchronized (DataProvider.class) {
                if (sInstance == null) {
                    sInstance = new DataProvider();
                }
            }
        }
        return sInstance;
    }

    /**
     * 初始化时传入context
     *
     * @param context
     */
    public void attachApplicationContext(final Context context) {
        mApplicationContextRef = new WeakReference<>(context);
    }

    /**
     * 同步通知表数据变化
     *
     * @param tableName        表名
     * @param statementType    SQL statement type
     * @param primaryKeyValue  主键值
     * @param rowId            sqlite rowid
     */
    public void notifyTableRowChangedSync(String tableName, int statementType, String primaryKeyValue, long rowId) {
        // Resolve a context lazily; if neither the stored one nor AppUtils has one, the
        // notification is dropped with only a log entry and no exception.
        if (mApplicationContextRef == null || mApplicationContextRef.get() == null) {
            Context context = AppUtils.getApplicationContext();
            if (context == null) {
                Log.e(TAG, "No application ocntext initialized");
                return;
            }
            mApplicationContextRef = new WeakReference<>(context);
        }

        ContentResolver resolver = mApplicationContextRef.get().getContentResolver();
        // An unstable client lets a crash of the provider's process surface here as a
        // RemoteException instead of taking this process down with it.
        ContentProviderClient client = resolver.acquireUnstableContentProviderClient(AUTHORITY);
        if (client == null) {
            // This is thrown rather than logged. On the async path it is caught and logged by the
            // worker task.
            throw new IllegalArgumentException("Unknown authority " + AUTHORITY);
        }
        try {
            TableRowChangedMetadata metadata = new TableRowChangedMetadata();
            metadata.setTableName(tableName);
            metadata.setStatementType(statementType);
            metadata.setPrimaryKeyValue(primaryKeyValue);
            metadata.setRowId(rowId);

            // The method name and the JSON body are the whole contract with the provider; a
            // RemoteException is swallowed below, so the caller cannot tell a delivered
            // notification from a failed one.
            client.call("notifyTableRowChanged", JSON.toJSONString(metadata), null);
        } catch (RemoteException e) {
            // ignore
        } finally {
            // 使用后及时释放
            client.release();
        }
    }

    /**
     * 异步通知表数据变化
     *
     * @param tableName     表名
     * @param statementType SQL statement type
     * @param primaryKeyValue 主键值
     * @param rowId           sqlite rowid
     */
    public void notifyTableRowChangedAsync(final String tableName, final int statementType, final String
            primaryKeyValue, final long rowId) {
        // Returns at once. Any failure, including the IllegalArgumentException above, is logged by
        // the worker task.
        sExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Without this catch an exception would be captured silently in the discarded
                // Future; catching it here makes every failure reach the log.
                try {
                    notifyTableRowChangedSync(tableName, statementType, primaryKeyValue, rowId);
                } catch (RuntimeException e) {
                    Log.e(TAG, "notifyTableRowChanged failed", e);
                }
            }
        });
    }

    /**
     * Uses the same context and client handling as the row-change path, but the serial number is
     * passed as the raw string argument with no JSON wrapping. It runs only on the caller's thread
     * and throws IllegalArgumentException when no provider answers to the authority.
     */
    public void notifyDeviceSerialNoChanged(String serialNo) {
        if (mApplicationContextRef == null || mApplicationContextRef.get() == null) {
            Context context = AppUtils.getApplicationContext();
            if (context == null) {
                Log.e(TAG, "No application ocntext initialized");
                return;
            }
            mApplicationContextRef = new WeakReference<>(context);
        }

        ContentResolver resolver = mApplicationContextRef.get().getContentResolver();
        ContentProviderClient client = resolver.acquireUnstableContentProviderClient(AUTHORITY);
        if (client == null) {
            throw new IllegalArgumentException("Unknown authority " + AUTHORITY);
        }
        try {
            client.call("notifyDeviceSerialNoChanged", serialNo, null);
        } catch (RemoteException e) {
            // ignore
        } finally {
            // 使用后及时释放
            client.release();
        }
    }
}
