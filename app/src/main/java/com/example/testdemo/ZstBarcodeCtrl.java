/*
 * Exposes one eagerly created shared instance whose native methods, from the ZstOtgCtrl library
 * loaded at class initialization, take integer arguments.
 */
package com.example.testdemo;

public class ZstBarcodeCtrl {
	private static ZstBarcodeCtrl mZstBarcodeCtrl =new ZstBarcodeCtrl();
	static{
		System.loadLibrary("ZstOtgCtrl");
	}	
	public static ZstBarcodeCtrl getInstance(){
		return mZstBarcodeCtrl ;
	}	
	
	public native void Set_WD220B_OTG(int OtgState);
	public native void Set_WD220B_USB_PWR(int PowerState);
	public native void Set_WD220_809_PWR(int PowerState);
	public native void Setgpio42(int Setgpio);
	
}
