/*
 * Finds, opens and talks to a USB mass-storage device listed in DeviceTable, keeping all
 * connection state in one static handle shared by every instance. UsbOpenDevice and
 * UsbOpenDeviceReset scan for a matching device with permission. They then run enumerateDevice,
 * findInterface, openDeviceEx and assignEndpoint in that order, since each step fills a handle
 * field the next one reads. sentData and receiveData then do bulk transfers on the assigned
 * endpoints until UsbCloseDevice releases the connection. A non-null hConn is what marks the
 * device as open.
 */
package com.quanetia.android.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.quanetia.android.constant.SdkException;
import com.quanetia.android.jni.UsbReset;

import java.util.HashMap;
import java.util.Iterator;

public class UsbHost {
	private static Context appContextTmp;
	/**
	 * Static, so every UsbHost and SCSI instance shares one device, interface, connection and
	 * endpoint pair.
	 */
	private static final UsbHandle usbHandle = new UsbHandle();
	private static final String ACTION_USB_PERMISSION = "com.zk.android.usb.USB_PERMISSION";
	private static final String TAG = "USB_HOST";
	private static final int USB_RECEIVE_TIMEOUT = 10 * 1000;
	private static final int USB_BULK_TIMEOUT = 0x64;
	
	public boolean UsbOpenDevice(Context context) throws SdkException
	{
		// Already open: returns true without rescanning, so a different context passed here is
		// ignored.
		if (usbHandle.hConn != null) {
			return true;
		}
		appContextTmp = context;
		
		usbHandle.mUsbManager = (UsbManager) appContextTmp.getSystemService(Context.USB_SERVICE);
		
		Iterator<UsbDevice> deviceIterator = usbHandle.mUsbManager.getDeviceList().values().iterator();
		boolean devicefind = false;
		
		// The same intent is used for any permission request below; the grant arrives later as a
		// broadcast, not during this call.
		PendingIntent mPermissionIntent = PendingIntent.getBroadcast(appContextTmp, 0, new Intent(ACTION_USB_PERMISSION), 0);		
		while(deviceIterator.hasNext()) {
			usbHandle.device = deviceIterator.next();
			for (int i = 0; i < DeviceTable.VendorID.length; i++) {				
				// VendorID and ProductID are parallel arrays: entry i matches only when both ids
				// equal their values at index i.
				if ((usbHandle.device.getVendorId() == DeviceTable.VendorID[i]) && (usbHandle.device.getProductId() == DeviceTable.ProductID[i])) {
					if(!usbHandle.mUsbManager.hasPermission(usbHandle.device)){  
						usbHandle.mUsbManager.requestPermission(usbHandle.device, mPermissionIntent); 
						// Throws -1001 right after asking for permission, so the caller must call
						// again once the user has granted it; -1000 below means no listed device
						// is attached.
						throw new SdkException(-1001);
					}
					devicefind = true;
					break;
				}
			}
			if (devicefind) {
				break;
			}
		}
		
		if (!devicefind) {
			throw new SdkException(-1000);
		}
		
		// enumerateDevice picks the device again, matching any DeviceTable entry, and replaces
		// usbHandle.device.
		if(!enumerateDevice()) {
			return false;
		}
		
		if(!findInterface()) {
			return false;
		}
		
		if(!openDeviceEx(context)) {
			return false;
		}
		 
		// Must follow findInterface, because the endpoints are read from usbHandle.usbInterface.
		assignEndpoint();
		
		return true;
	}
	
	public boolean UsbOpenDeviceReset(Context context) throws SdkException{
		if (usbHandle.hConn != null) {
			return true;
		}
		appContextTmp = context;
		
		usbHandle.mUsbManager = (UsbManager) appContextTmp.getSystemService(Context.USB_SERVICE);
		
		Iterator<UsbDevice> deviceIterator = usbHandle.mUsbManager.getDeviceList().values().iterator();
		boolean devicefind = false;
		
		PendingIntent mPermissionIntent = PendingIntent.getBroadcast(appContextTmp, 0, new Intent(ACTION_USB_PERMISSION), 0);		
		while(deviceIterator.hasNext()) {
			usbHandle.device = deviceIterator.next();
			for (int i = 0; i < DeviceTable.VendorID.length; i++) {				
				if ((usbHandle.device.getVendorId() == DeviceTable.VendorID[i]) && (usbHandle.device.getProductId() == DeviceTable.ProductID[i])) {
					if(!usbHandle.mUsbManager.hasPermission(usbHandle.device)){  
						usbHandle.mUsbManager.requestPermission(usbHandle.device, mPermissionIntent); 
						throw new SdkException(-1001);
					}
					devicefind = true;
					break;
				}
			}
			if (devicefind) {
				break;
			}
		}
		
		if (!devicefind) {
			throw new SdkException(-1000);
		}
		
		if(!enumerateDevice()) {
			return false;
		}
		
		if(!findInterface()) {
			return false;
		}
		
		if(!openDeviceEx(context)) {
			return false;
		}
		 
		assignEndpoint();
		try {
			// Runs only after the connection and endpoints are set; the native reset works on the
			// connection's file descriptor, and its return value is only logged.
			int ret = UsbReset.reset(usbHandle.hConn.getFileDescriptor());
			SdkException.LOGE(TAG, "device reset="+ret);
			return true;
		} catch (Throwable e) {
			SdkException.LOGE(TAG, "libusbReset.so does not exist.");
			return false;
		}
	}

    public void UsbCloseDevice ()  
    {  
        // Releases the claimed interface before closing; clearing hConn makes the next open repeat
        // the full search.
        if (usbHandle.hConn != null)  
        {  
        	usbHandle.hConn.releaseInterface(usbHandle.usbInterface);  
        	usbHandle.hConn.close();  
        	usbHandle.hConn = null;  
        }  
        
    } 
    
    public boolean sentData(byte[] data, int timeout) throws SdkException
    {
		// Locks UsbHost.class so transfers from different callers do not interleave on the shared
		// endpoints.
		synchronized (UsbHost.class) {
			if(usbHandle.hConn == null){
				throw new SdkException(-1500);
			}
			// Only -1 counts as failure; a partial transfer with a smaller positive count still
			// returns true.
			int sendCount = usbHandle.hConn.bulkTransfer(usbHandle.EP_bulk_out, data, data.length, timeout);  
			if (sendCount == -1) {
				SdkException.LOGE(TAG, "sentData return count="+sendCount);
				return false;
			}
			return true;
		}
	}
	
	public boolean receiveData (byte[] rev_data, int timeOutMillis) throws SdkException  
	{  
		synchronized (UsbHost.class) {
			if(usbHandle.hConn == null){
				throw new SdkException(-1500);
			}
			// Fills rev_data up to its length. As with sentData, only -1 means failure, so a short
			// read returns true.
			int cnt = usbHandle.hConn.bulkTransfer(usbHandle.EP_bulk_in, rev_data, rev_data.length, timeOutMillis);
			SdkException.LOGD(TAG,"reciveData count="+cnt);
			if (cnt == -1) {
				return false;
			}
			else {
				return true;
			}
		}
	} 
   
	private static void assignEndpoint() {
		if (null != usbHandle.usbInterface) {			
		
			UsbEndpoint ep;
			
			int epCount = usbHandle.usbInterface.getEndpointCount();
			SdkException.LOGD(TAG,"usbHandle.usbInterface.getEndpointCount()="+epCount);
			// Every bulk endpoint is sorted by direction, and a later one overwrites an earlier
			// one, so the last OUT and last IN endpoints win. If none exist, the fields keep their
			// previous values.
			for( int i = 0; i < usbHandle.usbInterface.getEndpointCount(); i++) {
				
				ep = usbHandle.usbInterface.getEndpoint(i);
				SdkException.LOGD(TAG,"ep.getEndpointNumber()="+ep.getEndpointNumber()+"  ep.getType()="+ep.getType()+"   ep.getDirection()="+ep.getDirection()+"   ep.getMaxPacketSize()="+ep.getMaxPacketSize());
				if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
					if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
						usbHandle.EP_bulk_out = ep;
					} else {
						usbHandle.EP_bulk_in = ep;
					}
				}
			}
		}
	}
	
	private static boolean openDeviceEx(Context context)
	{
		SdkException.LOGD(TAG,"openDeviceEx 1");
		if (null != usbHandle.mUsbManager) {			
			PendingIntent mPermissionIntent = null;
			
			UsbDeviceConnection connTmp = null;
			
			SdkException.LOGD(TAG,"openDeviceEx 2");
			// Without permission it only requests it, leaves connTmp null and returns false.
			if(usbHandle.mUsbManager.hasPermission(usbHandle.device)) {
				connTmp = usbHandle.mUsbManager.openDevice(usbHandle.device);
			} else {
				mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION),	0);
				usbHandle.mUsbManager.requestPermission(usbHandle.device, mPermissionIntent);
			}
			SdkException.LOGD(TAG,"openDeviceEx 3");
			if(connTmp != null) {
				// force = true lets the claim detach a kernel driver bound to the interface. On
				// failure the opened connection is closed so it is not left held.
				if(connTmp.claimInterface(usbHandle.usbInterface, true)) {
					usbHandle.hConn = connTmp;
					SdkException.LOGD(TAG,"openDeviceEx success");
					return true;
					
				} else {
					SdkException.LOGE(TAG,"openDeviceEx false");
					connTmp.close();
					return false;
				}
			}
		}
		return false;
	}
	
	private static boolean findInterface()
	{
		UsbInterface mInterface = null;
		
		if (null != usbHandle.device) {
			int count = usbHandle.device.getInterfaceCount();
			SdkException.LOGD(TAG,"interfaceCounts : " + count);
			for (int i = 0; i < count; i++) {
				mInterface = usbHandle.device.getInterface(i);
				SdkException.LOGD(TAG,"mInterface.getInterfaceClass(): "+mInterface.getInterfaceClass()+ "  mInterface.getInterfaceSubclass():"+mInterface.getInterfaceSubclass()+ "   mInterface.getInterfaceProtocol():"+ mInterface.getInterfaceProtocol());
				// Accepts the first interface of mass-storage class with subclass 0x06 and
				// protocol 0x50. Otherwise usbInterface keeps its previous value and false is
				// returned.
				if (mInterface.getInterfaceClass() == UsbConstants.USB_CLASS_MASS_STORAGE) {
						
					if (mInterface.getInterfaceSubclass() == 0x06) {
							
						if (mInterface.getInterfaceProtocol() == 0x50) {
							usbHandle.usbInterface = mInterface;
							return true;
						}
					}
					
				}
			}
		} else {
			return false;
		}
		
		return false;
	}
	
	/**
	 * Returns false when the manager is unset, the list is empty, or no table entry is
	 * attached.
	 */
	private static boolean enumerateDevice()
	{
		if (null == usbHandle.mUsbManager) {
            return false;
        }
		HashMap<String, UsbDevice> deviceList = usbHandle.mUsbManager.getDeviceList();
		if (!deviceList.isEmpty()) {
			// The first device in the map's order that matches any table pair replaces
			// usbHandle.device; on false, the device chosen by the caller's scan is kept.
			for (UsbDevice device : deviceList.values()) {
				SdkException.LOGD(TAG,"DeviceInfo: "+device.getVendorId()+" , "+device.getProductId());
				for (int i = 0; i < DeviceTable.VendorID.length; i++) {
					if ((device.getVendorId() == DeviceTable.VendorID[i]) && (device.getProductId() == DeviceTable.ProductID[i])) {
						usbHandle.device = device;
						SdkException.LOGD(TAG,"Enumerate device success.");
						return true;
					}
				}
			}
		}
		return false;
	}
	
}
