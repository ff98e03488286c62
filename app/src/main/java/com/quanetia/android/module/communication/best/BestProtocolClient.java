/*
 * Implements IProtocol for the WebSocket transport by driving a BestProtocolRunner through the
 * BestProtocolProvider interface. init and update only store the config. connect validates the
 * config, reuses or creates a runner, registers for login events and starts the runner. Login
 * changes reported by TransactionManager start or stop DataSyncManager, which receives this object
 * back as its channel source. disconnect and release undo connect, and release also clears the
 * config.
 */
package com.quanetia.android.module.communication.best;

import com.quanetia.android.communication.IProtocol;
import com.quanetia.android.communication.LogTag;
import com.quanetia.android.communication.ProtocolConfig;
import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.communication.exception.UnknownHostException;
import com.quanetia.android.module.communication.best.transaction.ChannelProvider;
import com.quanetia.android.module.communication.best.transaction.DataSyncManager;
import com.quanetia.android.module.communication.best.transaction.TransactionManager;

import io.netty.channel.Channel;

import java.net.ConnectException;

public class BestProtocolClient implements IProtocol, LoginStateListener, ChannelProvider {

    /**
     * connect casts this to BestProtocolConfig, so it has to come from BestProtocolConfig.Builder.
     */
    private ProtocolConfig mConfig;

    private BestProtocolProvider mProvider;

    /**
     * Used by connect and disconnect; throws IllegalStateException rather than ProtocolException
     * when init has supplied no config.
     */
    private void checkConfig() {
        if (mConfig == null) {
            throw new IllegalStateException("The protocol config isn't initialized");
        }
    }

    @Override
    public void init(ProtocolConfig config) throws ProtocolException {
        mConfig = config;
    }

    @Override
    public boolean connect() throws ProtocolException {
        checkConfig();
        LogTag.debug("zkbest", "Remote url for best protocol:" + mConfig.getUrl());
        if (mConfig.isIllegal()) {
            throw new UnknownHostException("Invalid host:" + mConfig.getUrl());
        }
        // A runner that exists and has not terminated is reused; after disconnect the field is
        // null, so a new runner is built.
        if (mProvider == null || mProvider.isTerminated()) {
            mProvider = new BestProtocolRunner((BestProtocolConfig) mConfig);
        }
        TransactionManager.getInstance().addLoginStateListener(this);
        mProvider.execute();
        // Returns true once the runner has been started; whether the link is actually up is
        // reported by isConnected.
        return true;
    }

    @Override
    public void update(ProtocolConfig config) {
        this.mConfig = config;
    }

    @Override
    public void disconnect() throws ProtocolException {
        checkConfig();
        TransactionManager.getInstance().removeLoginStateListener(this);
        // Called directly with false so DataSyncManager stops even though the listener was just
        // removed.
        onLoginStateChanged(false);
        if (mProvider != null) {
            try {
                mProvider.shutdown();
            } catch (ConnectException e) {
                LogTag.error("zkbest", "Disconnect from remote server error:" + e.getMessage());
                throw new ProtocolException(e);
            } finally {
                // Cleared even when shutdown fails, so the next connect builds a new runner.
                mProvider = null;
            }
        }
    }

    @Override
    public boolean isDirectConnectionOn() {
        return (mConfig != null && mConfig.isDirectConnectionOn());
    }

    @Override
    public boolean isDataEncryption() {
        return (mConfig != null && mConfig.isDataEncryptionOn());
    }

    @Override
    public boolean isConnected() {
        if (mProvider == null || mProvider.getChannel() == null) {
            return false;
        }
        // Connected means the runner has a channel that is both open and active.
        return mProvider.getChannel().isOpen() && mProvider.getChannel().isActive();

    }

    @Override
    public boolean isInvalid() {
        return (mConfig == null || mConfig.isIllegal());
    }

    @Override
    public void refreshDeviceOptions() {
        if (mConfig == null || mConfig.getContext() == null) {
            return;
        }
        if (mProvider == null || mProvider.getChannel() == null) {
            return;
        }
        TransactionManager.getInstance().uploadDeviceOptions(mConfig.getContext(), mProvider.getChannel());
    }

    @Override
    public void updateDeviceSerialNo(String serialNo) {
        BestProtocolHelper.updateDeviceId(serialNo);
    }


    @Override
    public String getDeviceSerialNo() {
        return BestProtocolHelper.getDeviceId();
    }

    @Override
    public void release() {
        // disconnect runs only when both a config and a runner exist; its failure is only logged,
        // so the config is still cleared.
        if (mConfig != null && mProvider != null) {
            try {
                disconnect();
            } catch (ProtocolException e) {
                LogTag.error("zkbest", "Disconnect on release error:" + e.getMessage());
            }
        }
        mConfig = null;
    }

    @Override
    public void onLoginStateChanged(boolean isLogin) {
        if (isLogin) {
            DataSyncManager.getInstance().start(mConfig.getContext(), this);
        } else {
            DataSyncManager.getInstance().stop(mConfig.getContext());
        }
    }

    @Override
    public void onDataSyncRestart() {
        DataSyncManager.getInstance().forceRestartDataSync(mConfig.getContext(), this);
    }

    @Override
    public Channel getChannel() {
        // Expects connect to have created the runner; after disconnect mProvider is null.
        return mProvider.getChannel();
    }
}
