package com.quanetia.android.common.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CoreBridge {

	public interface Callback {
        /**
         * Callback method to be invoked when the service is connected.
         */
        void onServiceConnected(ICoreService coreService);

        /**
         * Callback method to be invoked when the service is disconnected.
         */
        void onServiceDisconnected(ICoreService coreService);
    }

	private volatile ICoreService mCoreService = null;
	private volatile CountDownLatch mConnectLatch;
	private volatile boolean mBound = false;
	private Callback mCallback;
	private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mCoreService = ((CoreService.IServiceBinder) service).getIService();
            if (mCallback != null) {
                mCallback.onServiceConnected(mCoreService);
            }

            if (mConnectLatch != null && mConnectLatch.getCount() > 0) {
                mConnectLatch.countDown();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

	public CoreBridge() {

	}

    /**
     * Connects to core service asynchronously.
     *
     * @param context the context to bind this service.
     * @param callback the callback when core service is connected or disconnected.
     */
	public void connectServiceAynsc(Context context, Callback callback) {
	    mCallback = callback;

        Intent i_data = new Intent();
        i_data.setClass(context, CoreService.class);

        context.startService(i_data);
        context.bindService(i_data, mServiceConnection, Context.BIND_AUTO_CREATE);
        mBound = true;
    }

    /**
     * Connects to core service synchronously.
     *
     * @param context the context to bind the service.
     * @return the ICoreService or null if failed to connect.
     */
    public ICoreService connectServiceSync(Context context) {
        Intent i_data = new Intent();
        i_data.setClass(context, CoreService.class);

        context.startService(i_data);
        mConnectLatch = new CountDownLatch(1);
        context.bindService(i_data, mServiceConnection, Context.BIND_AUTO_CREATE);
        mBound = true;

        try {
            mConnectLatch.await(5*1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            Thread.currentThread().interrupt();
        }

        return mCoreService;
    }

    public void disconnectService(Context context) {
	    if (mConnectLatch != null && mConnectLatch.getCount() > 0) {
            mConnectLatch.countDown();
        }

        if (mCoreService == null) {
            if (mBound) {
                context.unbindService(mServiceConnection);
                mBound = false;
            }
            return;
        }

        if (mServiceConnection != null) {
            context.unbindService(mServiceConnection);
            mBound = false;
        }

        if (mCallback != null) {
            mCallback.onServiceDisconnected(mCoreService);
        }

        mCoreService = null;
        mCallback = null;
    }

}
