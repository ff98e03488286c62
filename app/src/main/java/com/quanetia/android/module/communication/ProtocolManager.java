/*
 * Process-wide singleton that forwards IProtocol calls to one delegate, which init picks from the
 * config's type. A one-permit semaphore serializes init, connect, update, disconnect, release,
 * refreshDeviceOptions and the state queries, so release cannot null the delegate while another
 * guarded call is using it. The delegate sits in a volatile field. The serial number calls skip
 * the semaphore and read that field once into a local. Before init or after release, the guarded
 * calls take their null-delegate branch and return false, null or nothing; init instead requires a
 * non-null config.
 */
package com.quanetia.android.module.communication;

import com.quanetia.android.communication.IProtocol;
import com.quanetia.android.communication.ProtocolConfig;
import com.quanetia.android.communication.exception.ProtocolException;

import java.util.concurrent.Semaphore;

public class ProtocolManager implements IProtocol {

    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the fully
     * constructed instance visible to threads that never enter the synchronized block.
     */
    private static volatile ProtocolManager sInstance;
    /**
     * A single permit makes this a non-reentrant lock: if a thread holding it calls another
     * guarded method of this class, that thread blocks forever.
     */
    private Semaphore mConnectSemaphore = new Semaphore(1);

    /**
     * Set by init and cleared by release; null means no protocol is active.
     */
    private volatile IProtocol mProtocol;

    private ProtocolManager() {
    }

    public static ProtocolManager getInstance() {
        // The first check avoids locking once the instance exists; the second check, inside the
        // lock, stops two threads that both saw null from creating two managers.
        if (sInstance == null) {
            synchronized (ProtocolManager.class) {
                if (sInstance == null) {
                    sInstance = new ProtocolManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Only drops the static reference; the next getInstance builds a new manager with no delegate.
     */
    public static void destroyInstance() {
        sInstance = null;
    }

    @Override
    public void init(ProtocolConfig config) throws ProtocolException {
        // Records whether acquire succeeded, so finally returns the permit only when this call
        // holds it; releasing after an interrupted acquire would raise the count to two and let
        // two callers in at once. The other guarded methods use the same pattern.
        boolean acquired = false;
        try {
            mConnectSemaphore.acquire();
            acquired = true;
            // The check runs after acquiring, so the finally block still returns the permit when
            // this throws.
            if (config == null) {
                throw new ProtocolException("No config was initialized.");
            }
            // The delegate is stored before its own init runs, so if init throws, that new
            // delegate stays in the field.
            mProtocol = ProtocolFactory.getProtocol(config.getType());
            mProtocol.init(config);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that acquire cleared, then reports the interruption as a
            // ProtocolException.
            Thread.currentThread().interrupt();
            throw new ProtocolException("Interrupted while waiting to initialize the protocol.");
        } finally {
            if (acquired) {
                mConnectSemaphore.release();
            }
        }
    }

    @Override
    public boolean connect() throws ProtocolException {
        boolean acquired = false;
        try {
            mConnectSemaphore.acquire();
            acquired = true;
            // Before init or after release this reports false instead of throwing.
            if (mProtocol == null) {
                return false;
            }
            return mProtocol.connect();
        } catch (InterruptedException e) {
            // An interrupt while waiting is printed and falls through to the final return false.
            e.printStackTrace();
        } finally {
            if (acquired) {
                mConnectSemaphore.release();
            }
        }
        return false;
    }

    @Override
    public void update(ProtocolConfig config) {
        boolean acquired = false;
        try {
            mConnectSemaphore.acquire();
            acquired = true;
            if (mProtocol == null) {
                return;
            }
            mProtocol.update(config);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mConnectSemaphore.release();
            }
        }
    }

    @Override
    public void disconnect() throws ProtocolException {
        boolean acquired = false;
        try {
            mConnectSemaphore.acquire();
            acquired = true;
            if (mProtocol == null) {
                return;
            }
            mProtocol.disconnect();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mConnectSemaphore.release();
            }
        }
    }

    @Override
    public boolean isDirectConnectionOn() {
        boolean acquired = false;
        try {
            mConnectSemaphore.acquire();
            acquired = true;
            if (mProtocol == null) {
                return false;
            }
            return mProtocol.isDirectConnectionOn();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mConnectSemaphore.release();
            }
        }
        return false;
    }

    @Override
    public boolean isDataEncryption() {
        boolean acquired = false;
        try {
            mConnectSemaphore.acquire();
            acquired = true;
            if (mProtocol == null) {
                return false;
            }
            return mProtocol.isDataEncryption();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mConnectSemaphore.release();
            }
        }
        return false;
    }

    @Override
    public boolean isConnected() {
        boolean acquired = false;
        try {
            mConnectSemaphore.acquire();
            acquired = true;
            if (mProtocol == null) {
                return false;
            }
            return mProtocol.isConnected();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mConnectSemaphore.release();
            }
        }
        return false;
    }

    @Override
    public boolean isInvalid() {
        boolean acquired = false;
        try {
            mConnectSemaphore.acquire();
            acquired = true;
            if (mProtocol == null) {
                return false;
            }
            return mProtocol.isInvalid();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mConnectSemaphore.release();
            }
        }
        return false;
    }

    @Override
    public void refreshDeviceOptions() {
        boolean acquired = false;
        try {
            mConnectSemaphore.acquire();
            acquired = true;
            // Calls the delegate's isConnected directly rather than this.isConnected, because that
            // would try to take the permit this thread already holds and block.
            if (mProtocol == null || !mProtocol.isConnected()) {
                return;
            }
            mProtocol.refreshDeviceOptions();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mConnectSemaphore.release();
            }
        }
    }

    @Override
    public void updateDeviceSerialNo(String serialNo) {
        // Reads the volatile field once without the semaphore, so a concurrent release that nulls
        // the field cannot cause a null dereference between the check and the call.
        IProtocol protocol = mProtocol;
        if (protocol == null) {
            return;
        }
        protocol.updateDeviceSerialNo(serialNo);
    }

    @Override
    public String getDeviceSerialNo() {
        // Uses the same single read; returns null when no delegate is set.
        IProtocol protocol = mProtocol;
        if (protocol == null) {
            return null;
        }
        return protocol.getDeviceSerialNo();
    }

    @Override
    public void release() {
        boolean acquired = false;
        try {
            mConnectSemaphore.acquire();
            acquired = true;
            if (mProtocol == null) {
                return;
            }
            mProtocol.release();
            // Clearing the field sends later calls down their null branches until init installs a
            // new delegate.
            mProtocol = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (acquired) {
                mConnectSemaphore.release();
            }
        }
    }
}
