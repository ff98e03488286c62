/*
 * Reads barcodes from a USB scanner and hands each finished barcode to registered listeners as a
 * BarcodeEvent. init chooses vendor and product IDs from a device filter resource, keeping the
 * LV4200 defaults if no device matches. open gets permission, opens the first interface and picks
 * interrupt endpoints. doRun polls the IN endpoint and collects payload text until a read returns
 * nothing, then dispatches it. One semaphore permit makes open, close and doRun exclusive, and the
 * expected order is init, open, reads, close, then free.
 */
package com.quanetia.android.device.peripheral.barcodescanner;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.quanetia.android.device.AbstractRunnableDevice;
import com.quanetia.android.device.BiometricDeviceType;
import com.quanetia.android.device.DeviceEventListener;
import com.quanetia.android.device.exception.DeviceException;
import com.quanetia.android.device.metadata.BarcodeEvent;
import com.quanetia.android.device.peripheral.R;
import com.quanetia.android.device.usb.UsbDeviceFilter;
import com.quanetia.android.device.usb.UsbDeviceManager;
import com.quanetia.android.device.usb.UsbDeviceMonitor;
import com.quanetia.android.device.usb.UsbDevicePermission;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * 具有条码扫描处理功能
 *
 */

public class BarcodeScanner extends AbstractRunnableDevice implements UsbDeviceMonitor.OnDeviceConnectListener {
    private static final String TAG = BarcodeScanner.class.getSimpleName();
    /**
     * Vendor and product IDs start from these values; init replaces them when a connected device
     * matches the filter resource.
     */
    static final int LV4200_VID = 7851;
    static final int LV4200_PID = 4880;
    static final int LV4200_PID2 = 6672;
    private UsbDeviceMonitor mUsbMonitor = null;/*要监控的设备*/
    /**
     * A single permit, so a connection cannot be closed or replaced while doRun is inside a read
     * loop.
     */
    private Semaphore mLock = new Semaphore(1);
    private int mVendorId = LV4200_VID;
    private int mProductId = LV4200_PID;
    private UsbDeviceConnection mConnection;
    private UsbInterface mIntf;
    private UsbEndpoint mEndPointRead, mEndPointWrite;
    /**
     * Taken from the IN endpoint's max packet size in open; zero means unset and doRun then uses
     * 512.
     */
    private int mPacketSize;
    private byte[] mPacketBuffer;
    /**
     * Holds payload text across packets until a read returns nothing; set to null by free.
     */
    private StringBuilder mReadBuffer = new StringBuilder();
    protected BarcodeEvent mBarcodeEvent;
    private boolean mOpened = false;
    /**
     * Held weakly so the scanner does not keep the Context alive.
     */
    private final WeakReference<Context> mContextRef;
    private UsbDevice mUsbDevice;

    public BarcodeScanner(Context context) {
        mContextRef = new WeakReference<Context>(context);
    }

    /**
     * Every dispatch passes the same mBarcodeEvent instance, whose barcode is overwritten by the
     * next scan, so a listener that keeps a barcode should copy the string.
     */
    protected void dispatchEvent(BarcodeEvent event) {
        if (mListeners == null || mListeners.isEmpty())
            return;
        synchronized (mListeners) {
            for (DeviceEventListener listener : mListeners) {
                listener.onEventDispatched(event);
            }
        }
    }

    @Override
    public void onAttach(UsbDevice usbDevice) {
        // A DeviceException from reboot is only printed, so attach handling never throws to the
        // USB monitor.
        try {
            reboot();//先启动USB设备，再进行工作
        } catch (DeviceException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDetach(UsbDevice usbDevice) {
    }


    @Override
    public int doRun() {
        // Records whether acquire succeeded, so finally releases only a permit this call actually
        // holds.
        boolean locked = false;
        try {
            mLock.acquire();
            locked = true;
            //忽略读取但线程保持active状态
            if (mConnection == null || mEndPointRead == null) {
                return RESULT_SUCCESS;
            }
            // For example, a 64-byte endpoint gives a 64-byte buffer; a size of 0 becomes 512
            // first.
            if (mPacketBuffer == null || mPacketBuffer.length != mPacketSize) {
                if (mPacketSize <= 0)
                    mPacketSize = 512;
                mPacketBuffer = new byte[mPacketSize];
            }

            // After free, this returns RESULT_IGNORE instead of reading.
            if (mReadBuffer == null) {
                return RESULT_IGNORE;
            }
            //一直读取数据，一旦读不到数据，就回调一次条码信息
            while (true) {
                //从读端点批量读取一个数据包，超时100毫秒
                int size = mConnection.bulkTransfer(mEndPointRead, mPacketBuffer, mPacketSize, 100);
                // A timeout or empty read marks the end of one barcode. For example, packets
                // carrying "123" then "45", followed by 100 ms of silence, dispatch one barcode
                // "12345".
                if (size <= 0) {  //超时数据读完
                    final int count = mReadBuffer.length();
                    if (count > 0) {
                        if (mBarcodeEvent == null) {
                            mBarcodeEvent = new BarcodeEvent(BiometricDeviceType.BARCODE_SCANNER);
                        }
                        mBarcodeEvent.setBarcode(mReadBuffer.toString());
                        // The buffer is cleared before dispatch, so the next scan starts empty
                        // even if a listener is slow.
                        mReadBuffer.delete(0, count);
                        dispatchEvent(mBarcodeEvent);
                    }
                    // Leaving the loop returns and releases the lock, so close can run between
                    // polls.
                    break;
                }
                //返回到的数据长度
                if (size > 2) {//第一个字节为：STX ASCII 扫描头响应标志，一般用固定值 0x02；第二个字节表示长度；其他是协议返回的数据信息

                    // For example, a length byte of 0xC8 reads as -56 when signed; masking with
                    // 0xFF gives 200.
                    int payloadSize = ((int) mPacketBuffer[1]) & 0xFF;//将有符号的1字节-128~127，变成0~255
                    if (payloadSize > 0) {
                        //跳过前两个字节（标志和长度），取其后的数据
                        mReadBuffer.append(new String(mPacketBuffer, 2, payloadSize));
                    }
                }
                //释放锁之前，如果设备终结，或者暂停，直接break出去，退出读取
                if (isTerminated() || isPaused()) {
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in receive thread", e);
        } finally {
            if (locked)
                mLock.release();
        }
        return RESULT_SUCCESS;
    }

    @Override
    public void init(int index, Map<String, String> params) {
        super.init(index, params);
        // A fresh event is created on each init; any params are handled only by super.init.
        mBarcodeEvent = new BarcodeEvent(BiometricDeviceType.BARCODE_SCANNER);

        //确定当前要使用的vid、pid
        List<UsbDeviceFilter> filters = UsbDeviceFilter.getDeviceFilters(mContextRef.get(), R.xml.barcode_scanner_device_filter, -1);
        UsbDevice usbDevice = UsbDeviceManager.findUsbDevice(mContextRef.get(), filters);
        if (null != usbDevice) {
            mVendorId = usbDevice.getVendorId();
            mProductId = usbDevice.getProductId();
        }
    }

    @Override
    public boolean open() throws DeviceException {
        boolean result;
        boolean locked = false;
        try {
            mLock.acquire();
            locked = true;
            // An existing connection means the scanner is already open, so the call returns true
            // without touching the USB state again.
            if (mConnection != null) {
                //只负责读数据
                return true;
            }
            //先对当前的设备授权
            new UsbDevicePermission(mContextRef.get(), TAG).request(mVendorId, mProductId);

            //授权成功，再进行操作，一旦授权成功，之后的调用就不需要弹出对话框了，授权后再打开设备
            mUsbDevice = UsbDeviceManager.findUsbDevice(mContextRef.get(), mVendorId, mProductId);
            UsbManager usbManager = (UsbManager) mContextRef.get().getSystemService(Context.USB_SERVICE);
            // Success depends on the device being present and permission being granted after the
            // request; otherwise nothing is opened and false is returned.
            result = mUsbDevice != null && usbManager.hasPermission(mUsbDevice);
            if (result) {
                mConnection = usbManager.openDevice(mUsbDevice);
                mIntf = mUsbDevice.getInterface(0);//使用当前设备的第一个接口
                if (mConnection == null) {
                    Log.e(TAG, "unable to establish connection");
                    result = false;
                } else {
                    mConnection.claimInterface(mIntf, true);
                    result = true;
                }
                //获得了接口就可以用它获得端点endpoint
                //LV4200:设备只有1个接口,这里分别获得读(In)、写(Out)端

                if (result) {
                    // Only interrupt-type endpoints are kept; if several share a direction, the
                    // last one wins. If no IN endpoint is found, open still succeeds and doRun
                    // reads nothing.
                    for (int i = 0; i < mIntf.getEndpointCount(); i++) {
                        UsbEndpoint endpoint = mIntf.getEndpoint(i);
                        if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_INT)
                            continue;

                        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                            mEndPointWrite = endpoint;
                        } else if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                            try {
                                mEndPointRead = endpoint;
                                mPacketSize = mEndPointRead.getMaxPacketSize();
                            } catch (Exception e) {
                                Log.e(TAG, "Device have no endPointRead", e);
                                result = false;
                                break;
                            }
                        }
                    }
                }
            }
            if (result) {
                // The monitor is registered only after a successful open, so onAttach callbacks
                // happen only while the scanner is open.
                mUsbMonitor = new UsbDeviceMonitor(mVendorId, mProductId, this);
                mUsbMonitor.register(mContextRef.get());   //动态注册广播监听器
            }
            mOpened = result;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (locked)
                mLock.release();
        }
        return result;
    }

    @Override
    public void close() {
        boolean locked = false;
        try {
            mLock.acquire();
            locked = true;
            // Cleared first, so isActive reports false even if releasing the connection fails.
            mOpened = false;
            if (mUsbMonitor != null) {
                mUsbMonitor.unregister(mContextRef.get());  //动态反注册广播监听器
                mUsbMonitor = null;
            }
            // The interface is released before the connection is closed. Endpoints and buffers are
            // left for free to clear.
            if (mConnection != null) {
                if (mIntf != null) {
                    mConnection.releaseInterface(mIntf);
                    mIntf = null;
                }
                mConnection.close();
                mConnection = null;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (locked)
                mLock.release();
        }
    }

    @Override
    public void free() {
        mBarcodeEvent = null;
        mPacketBuffer = null;
        mPacketSize = 0;
        mConnection = null;
        mIntf = null;
        mEndPointRead = mEndPointWrite = null;
        mUsbDevice = null;
        if (mReadBuffer != null) {
            mReadBuffer.delete(0, mReadBuffer.length());
            mReadBuffer = null;
        }
        super.free();
    }

    @Override
    public boolean isActive() {
        return mOpened;
    }

    @Override
    public long getWaitInterval() {
        // A fixed 300 is returned to the base class.
        return 300;
    }

}
