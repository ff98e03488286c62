/*
 * Provides one process-wide holder for a local and a remote WorkbenchDataSource, both created
 * together on first use.
 */
package com.quanetia.android.module.workbench.provider;

import com.quanetia.android.module.workbench.provider.local.WorkbenchLocalDataSource;
import com.quanetia.android.module.workbench.provider.remote.WorkbenchRemoteDataSource;

public class WorkbenchRepository {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built repository.
     */
    private static volatile WorkbenchRepository sInstance;

    private final WorkbenchDataSource mRemoteDataSource;
    private final WorkbenchDataSource mLocalDataSource;

    private WorkbenchRepository() {
        this.mLocalDataSource = new WorkbenchLocalDataSource();
        this.mRemoteDataSource = new WorkbenchRemoteDataSource();
    }

    public static WorkbenchRepository getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each building one.
        if (sInstance == null) {
            synchronized (WorkbenchRepository.class) {
                if (sInstance == null) {
                    sInstance = new WorkbenchRepository();
                }
            }
        }
        return sInstance;
    }

    public WorkbenchDataSource local() {
        return mLocalDataSource;
    }

    public WorkbenchDataSource remote() {
        return mRemoteDataSource;
    }

    /**
     * Used to force {@link #getInstance()} to create a new instance
     * next time it's called.
     */
    public static void destroyInstance() {
        sInstance = null;
    }
}
