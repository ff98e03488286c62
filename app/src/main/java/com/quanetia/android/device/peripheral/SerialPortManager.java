/*
 * Keeps one process-wide serial port and passes byte reads and writes to its streams. open must
 * come first: it closes any held port and builds a SerialPort on the named device file. Reads and
 * writes throw IOException while no port is open.
 */
package com.quanetia.android.device.peripheral;

import android.util.Log;

import com.quanetia.android.device.intfs.SerialPortInterface;

import java.io.File;
import java.io.IOException;

/**
 * 串口（异步串口）通信器
 */
public class SerialPortManager implements SerialPortInterface {
	private static final String TAG = "SerialPortManager";
    private static volatile SerialPortManager sInstance = null;
	private SerialPort serialport;
	
    private SerialPortManager() {
    }
    
	public static SerialPortManager getInstance() {
		if (sInstance == null) {
			synchronized (SerialPortManager.class) {
				if (sInstance == null) {
					sInstance = new SerialPortManager();
				}
			}
		}
		return sInstance;
	}
	
	@Override
	public boolean open(String name, int baudrate, int dataBits) throws IOException {
		try {
			File device = new File(name);
			
			/* Open the serialport */
			close();
			serialport = new SerialPort(device, baudrate, dataBits);
			return true;
			
		} catch (SecurityException e) {
			// Only the message of the SecurityException is kept; its stack trace is lost.
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public void write(byte[] writebuf, int offset, int size) throws IOException {
		if (serialport == null
			|| serialport.getOutputStream() == null) {
			throw new IOException("Failed to access the serialport.");
		}
		
		serialport.getOutputStream().write(writebuf, offset, size);
	}

	@Override
	public void write(byte[] writebuf) throws IOException {
		if (writebuf == null) {
			// A null buffer writes nothing and raises no error, even when no port is open.
			return;
		}
		
		write(writebuf, 0, writebuf.length);
	}

	@Override
	public int read(byte[] readbuf, int offset, int size) throws IOException {
		if (serialport == null
			|| serialport.getInputStream() == null) {
			throw new IOException("Failed to access the serialport.");
		}
		
		return serialport.getInputStream().read(readbuf, offset, size);
	}

	@Override
	public int read(byte[] readbuf) throws IOException {
		if (readbuf == null) {
			// A null buffer returns 0 without checking the port, the same value as a read of zero
			// bytes.
			return 0;
		}
		
		return read(readbuf, 0, readbuf.length);
	}
	
	@Override
	public void close() throws IOException {
		if (serialport != null) {
			try {
				serialport.getInputStream().close();
			} catch (IOException exp) {
				Log.e(TAG, exp.getMessage());
			} catch (NullPointerException e) {
				Log.e(TAG, e.getMessage());
			}
			
			try {
				serialport.getOutputStream().close();
			} catch (IOException exp) {
				exp.printStackTrace();
			} catch (NullPointerException e) {
				Log.e(TAG, e.getMessage());
			}
			
			serialport.close();
			// Clearing the field makes later read and write calls throw until open runs again.
			serialport = null;
		}
	}

}
