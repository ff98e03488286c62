/*
 * Wraps UsbHost to run block read and write transfers. Each transfer sends a fixed 31-byte header
 * carrying a 16-byte command, moves the data, then checks a 13-byte status reply. scsiOpen or
 * scsiOpenReset must succeed first, since UsbHost throws SdkException(-1500) without a connection.
 * Every public method locks SCSI.class, and that lock is reentrant, so scsiWrite and scsiRead can
 * call scsiTransmit while holding it. Because the lock is class-wide, all SCSI instances are
 * serialized, matching UsbHost's static shared handle.
 */
package com.quanetia.android.usb;

import android.content.Context;

import com.quanetia.android.constant.SdkException;

public class SCSI 
{
	private UsbHost usbHost = new UsbHost();
	private String TAG = "SCSI";
	
	public boolean scsiOpen(Context context) throws SdkException
	{
		synchronized (SCSI.class) {
			return usbHost.UsbOpenDevice(context);
		}
	}
	
	public boolean scsiOpenReset(Context context) throws SdkException{
		synchronized (SCSI.class) {
			return usbHost.UsbOpenDeviceReset(context);
		}
	}

	public void scsiClose()
	{
		synchronized (SCSI.class) {
			usbHost.UsbCloseDevice();
		}
	}
	
	/**
	 * With direction 0 it writes data and then reads a separate 13-byte status; any other value
	 * reads data whose status sits at bytes 512 to 524 of the same buffer. Returns false on a
	 * failed bulk transfer and throws SdkException carrying the status code when scsiParse returns
	 * non-zero.
	 */
	public boolean scsiTransmit(byte[] command, int direction, byte[] data, int timeOut) throws SdkException
	{  
		synchronized (SCSI.class) {
			boolean ret = false; 
			int len;
			byte[] scsiSent = new byte [31];
			byte[] scsi_ack = new byte [13];
			int offset;  
			
			scsiSent [0] = 0x55; 
			scsiSent [1] = 0x53; 
			scsiSent [2] = 0x42; 
			scsiSent [3] = 0x43;
			
			scsiSent [4] = 0x04;
			scsiSent [5] = (byte) 0x83; 
			scsiSent [6] = 0x57; 
			scsiSent [7] = 0x20; 
			
			scsiSent [8] = 0x00; 
			scsiSent [9] = 0x02; 
			scsiSent [10] = 0x00;
			scsiSent [11] = 0x00; 
			
			// Direction 1 sets bit 7 (0x80); direction 0 leaves the byte 0.
			scsiSent [12] = (byte) ((direction & 0x01) << 7); 
			scsiSent [13] = 0x00; 
			
			scsiSent [14] = 0x0a;
			len = command.length; 
			offset = 15; 
			// The command is copied at offset 15, so a 16-byte command fills the array exactly (15
			// + 16 = 31).
			System.arraycopy(command, 0, scsiSent, offset, len);
			SdkException.LOGD(TAG, "scsiTransmit=====   scsiSent:" + bytesToHexString(scsiSent, 0));
			ret = usbHost.sentData (scsiSent, timeOut);  
			if (ret == false)   {  
				return false;  
			}  
			
			
			if (direction == 0)   
	        {  

	            
	            // Logs only the first 35 bytes of the outgoing data.
	            SdkException.LOGD(TAG, "scsiTransmit=====   proSent:" + bytesToHexString(data,35));
	            ret = usbHost.sentData(data,  timeOut);  
	            if (ret == false) return false;

	            ret = usbHost.receiveData (scsi_ack, timeOut);   
	            SdkException.LOGD(TAG, "scsiTransmit=====write===== receiveData:" + bytesToHexString(scsi_ack, 0));
	            if (ret == false) return ret;

	            len = scsiParse(scsi_ack);
	            if (len != 0) {
					throw new SdkException(len);
				}
	        }    
	        else   
	        {   
	            ret = usbHost.receiveData (data, timeOut);  
	            
	            SdkException.LOGD(TAG, "scsiTransmit=====read===== receiveData:" + bytesToHexString(data, 0));
	            if (ret == false) return ret;

	            // The read buffer must hold at least 525 bytes, since the status is copied from
	            // offset 512 for 13 bytes.
	            System.arraycopy(data,  512,  scsi_ack,  0,  13); 
	            
	            len = scsiParse(scsi_ack); 
	            if (len != 0) {
	            	SdkException.LOGE(TAG, "scsiTransmit=====read===== scsiParse error :" + bytesToHexString(scsi_ack, 0));
	            	throw new SdkException(len);
				}
	        }  
	      
			return true;
		}
	} 

	public boolean scsiWrite(byte[] data, int timeout) throws SdkException
	{  
		synchronized (SCSI.class) {
			byte[] command = new byte[16];
			command[0] = 0x2a;
			command[1] = 0;
			// Same command layout as scsiRead apart from byte 0 and the direction passed.
			command[8] = 1;
			return scsiTransmit(command, 0, data, timeout);
		}
	} 
	
	public boolean scsiRead(byte[] data, int timeout) throws SdkException
	{    
		synchronized (SCSI.class) {
			byte[] command = new byte[16];
			command[0] = 0x28;
			command[1] = 0;
			command[8] = 1;
			return scsiTransmit(command, 1, data, timeout);
		}
	}
	
	/**
	 * A length of 0 means the whole array; a null or empty array gives null rather than an empty
	 * string.
	 */
	private static  String bytesToHexString(byte[] src, int length){    
	    String stmp = "";
	    StringBuilder sb = new StringBuilder("");
	    if (src != null && src.length > 0)    
	    {    
	    	int len = length == 0 ? src.length : length;
	        for (int n=0;n<len;n++)    
	        {    
	            stmp = Integer.toHexString(src[n] & 0xFF);    
	            sb.append((stmp.length()<2)?"0":"");    
	            sb.append(stmp + " ");    
	        }    
	        return sb.toString();    
	    }else{
	        return null;
	    } 
	}  
	
	/**
	 * Returns -1 when the first 8 bytes differ from the expected pattern, otherwise byte 12 as a
	 * signed value. So 0 means success, and a status byte of 0xFF also yields -1.
	 */
	private int scsiParse(byte[] data)
	{  
		if (data[0] != 0x55) return -1;
		if (data[1] != 0x53) return -1;
		if (data[2] != 0x42) return -1;
		if (data[3] != 0x53) return -1;
		if (data[4] != 0x04) return -1;
		if (data[5] != (byte) 0x83) return -1;
		if (data[6] != 0x57) return -1;
		if (data[7] != 0x20) return -1;
		return data[12];
		
	}
}
