/*
 * Renders a PDF page to a flat ARGB pixel array for printing, optionally trimmed to the rows that
 * hold non-white content, and builds small printer command byte arrays and status-code decoders.
 * getPdfPrintDataCut retries getPdfPrintDataCut_Ext up to ten times. Each attempt stores its
 * trimmed row count in the static m_iCutHeight, which callers read through getCutHeight after the
 * cut call returns. Both PDF paths reset PdfOpener, open the file and set its shared static page
 * size before rendering, then flatten the bitmap with getPixelsByBitmap. The status decoders test
 * bits in a fixed priority order and return the first matching code, or 0.
 */
package com.garnovex.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

/**
 * 获取打印内容
 */
public class PrintUtils {
	/**
	 * Rows kept by the latest trim attempt; reset to 0 at the start of every attempt and after ten
	 * failed ones, so it only describes the array just returned by getPdfPrintDataCut.
	 */
	private static int m_iCutHeight=0;
	
	//获取PDF打印的图片数据
	public static int[]  getPdfPrintData(String mstrPdfFilePath,int page,int iImageWidth,int iImageHeight){
        PdfOpener.init();
        PdfOpener mPdfOpener=new PdfOpener();
        try {
		    mPdfOpener.openPdf(new File(mstrPdfFilePath), null);
		    // The static page size is set after opening and before getPdfPageImage; any exception
		    // in this sequence is printed and the method returns null.
		    PdfOpener.sPageImageWidth = iImageWidth;
		    PdfOpener.sPageImageHeight = iImageHeight;
		    Bitmap Bitmap_temp = mPdfOpener.getPdfPageImage(page);
			//获取所需要的图片像素
			return getPixelsByBitmap(Bitmap_temp);
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	//获取PDF打印的图片数据(PDF文件自适应切边打印)
	public static int[]  getPdfPrintDataCut(String mstrPdfFilePath,int page,int iImageWidth,int iImageHeight){
		int[] pixelData=null;
		int i=0;
		//PDF切边要进行10次检测
		for (i = 0; i <10; i++) { 
			pixelData=getPdfPrintDataCut_Ext(mstrPdfFilePath,page,iImageWidth,iImageHeight);
			// An attempt passes only with at least 59520 pixels; at 384 pixels wide that is 155
			// content rows. An all-white page yields an empty array and is retried.
			if(pixelData!=null && pixelData.length>=59520){
				//当检测到打印不少于59520点时，退出
				break;
			}
			//延时
			int j=0,k=0;
			for(j=0;j<10000;j++){
				for(k=0;k<10000;k++);
			}		
		}
		//检测失败，将切高设置为0
		if(i==10){
			m_iCutHeight=0;
			pixelData=null;
		}
		return pixelData;
	}
	private static int[]  getPdfPrintDataCut_Ext(String mstrPdfFilePath,int page,int iImageWidth,int iImageHeight){
		int iFirstBottom=-1;
		int iLastBottom=-1;
		int iCutHeight=0;
		int index;
		int[] pixelData=null;
		//切高变量复位
		m_iCutHeight=0;
        PdfOpener.init();
        PdfOpener mPdfOpener=new PdfOpener();
        try {
		    mPdfOpener.openPdf(new File(mstrPdfFilePath), null);
		    PdfOpener.sPageImageWidth = iImageWidth;
		    PdfOpener.sPageImageHeight = iImageHeight;
		    Bitmap Bitmap_temp = mPdfOpener.getPdfPageImage(page);
			//获取所需要的图片像素
			int[] pixelData_Src = getPixelsByBitmap(Bitmap_temp);
			iFirstBottom=-1;
			//从第一行开始搜索
			for (int i = 0; i <iImageHeight; i++) { 
	            for(int j=0;j<iImageWidth;j++){
		            index = i*iImageWidth+j; 
		            if (pixelData_Src[index] != -1) { 
		                iFirstBottom=i;
		                break;
		            }
		        }
	            if(iFirstBottom!=-1)
	            	break;
	        } 
			
			//从最后一行开始搜索
			iLastBottom=-1;
			for (int i =iImageHeight-1; i >=0; i--) { 
	            for(int j=0;j<iImageWidth;j++){
		            index = i*iImageWidth+j; 
		            if (pixelData_Src[index] != -1) { 
		            	// iLastBottom is one past the last content row, so content in rows 10..49
		            	// gives a cut height of 50 - 10 = 40; if every pixel is white both bounds
		            	// stay -1 and the height is 0.
		            	iLastBottom=i+1;
		            	break;
		            }
		        } 
	            if(iLastBottom!=-1)
	            	break;
	        } 
			
			//获得切高并附加PDF切高信息
			iCutHeight=iLastBottom-iFirstBottom;
			m_iCutHeight=iCutHeight;
			
			//设置图片像素数
			pixelData=new int[(iImageWidth)*iCutHeight];
			
			//从空白处截取PDF图片
			index=0;
			int i=iFirstBottom;
			// Copies whole rows in order, so the result stays row-major with width iImageWidth.
			while (i<iLastBottom) {
				for(int j=0;j<iImageWidth;j++){
		            pixelData[index++] = pixelData_Src[i*iImageWidth+j];
		        }
				i++;
			}
			
			//返回
			return pixelData;
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	//切边获取图片切高
	public static int getCutHeight(){
		return m_iCutHeight;
	}
	
	//Bitmap转为像素点
	public static int[]  getPixelsByBitmap(Bitmap myBitmap){
		int iImageWidth = myBitmap.getWidth(); 
		int iImageHeight = myBitmap.getHeight(); 
		int[] pixelData=new int[iImageWidth*iImageHeight];
		// Stride equals width, so pixel (x, y) lands at y*width+x as a packed ARGB int.
		myBitmap.getPixels(pixelData, 0, iImageWidth, 0, 0, iImageWidth, iImageHeight);
		return pixelData;
	}
	//切纸
	public static byte[] PrintMarkcutpaper()   
	{
		byte[] buffer = new byte[4];
		buffer[0]=(byte)0x1D;
		buffer[1]=(byte)0x56;
		buffer[2]=(byte)0x42;
		buffer[3]=(byte)0x00;
		return buffer;
	}
	//进纸Y距离，最大240点距
	public static byte[] PrintFeedForward(int y)   
	{
		byte[] buffer = new byte[3];
		buffer[0]=(byte)0x1B;
		buffer[1]=(byte)0x4A;
		
		//换算为点距
		double temp=0;
		// y*10/1.25 equals y*8: y=10 gives 80, y=30 gives 240, y=31 gives 248 which is clamped to
		// 240, and negatives become 0.
		temp = (double)(y*10);		
		temp= (temp /1.25); 
		y = (int)(temp); 
		if(y<0)
		    y=0;
		else if(y>240)
		    y=240;
		buffer[2]=(byte)y;
		return buffer;
	}
	//退纸Y距离，最大240点距
	public static byte[] PrintFeedBack(int y)   
	{
		byte[] buffer = new byte[3];
		buffer[0]=(byte)0x1B;
		buffer[1]=(byte)0x4B;
		//换算为点距
		double temp=0;
		// Same conversion and clamp as PrintFeedForward; only the second command byte differs.
		temp = (double)(y*10);		
		temp= (temp /1.25); 
		y = (int)(temp); 
		if(y<0)
		    y=0;
		else if(y>240)
		    y=240;
		buffer[2]=(byte)y;
		return buffer;
	}
	
	//获取TS指令状态码
	public static int CheckStatus_TS(byte[] b_status){
		// Reads b_status[0] to b_status[3], so the array needs at least four bytes; once a code is
		// set later checks are skipped, so the byte 0 check gives 102 only if nothing else
		// matched. Two-bit masks such as 0x60 and 0x0C need both bits set.
		int iResult=0;
		//内涵未知错误
		if(iResult==0){
		    if ((b_status[1] & 0x04) == 0x04)
		    	iResult = 103;
		}
		
		//内涵打印头过热错误
		if(iResult==0){
		    if ((b_status[3] & 0x60) == 0x60)
				iResult =105;
		}
		
		//内涵切刀错误
		if(iResult==0){
		    if ((b_status[2] & 0x04) == 0x04)			
		    	iResult = 107;
		}
		
		//内涵切刀切纸错误
		if(iResult==0){
		    if ((b_status[2] & 0x08) == 0x08)
		    	iResult = 108;
		}
		
		//是否使用过度切纸错误
		if(iResult==0){
		    if ((b_status[2] & 0x40) == 0x40)
		    	iResult = 109;
		}
		
		//内涵纸将用完错误
		if(iResult==0){
		    if ((b_status[3] & 0x01) == 0x01)
				iResult = 110;
		}
		
		//圆形纸架错误
		if(iResult==0){
		    if ((b_status[3] & 0x80) == 0x80)
		    	iResult = 112;
		}
		
		//纸防滑错误
		if(iResult==0){
		    if ((b_status[3] & 0x0C) == 0x0C)
		    	iResult = 111;
		}
		
		//内涵纸盖打开错误
		if(iResult==0){
		    if ((b_status[0] & 0x40) == 0x40)
				iResult = 102;
		}
		return iResult;
	}
	//获取GS指令状态码1
	public static int CheckStatus1_TS(byte b_status){
		int iResult=0;
		 // 0x08 wins over 0x40 when both are set.
		 if (iResult == 0) {
	            if ((b_status & 0x08) == 0x08)
	            	iResult = 101;
	        }

	        if (iResult == 0) {
	            if ((b_status & 0x40) == 0x40)
	            	iResult = 102;
	        }
		return iResult;
		
	}
	//获取GS指令状态码2
	public static int CheckStatus2_TS(byte b_status){
		int iResult=0;
		if (iResult == 0) {
            if ((b_status & 0x04) == 0x04)
            	iResult =103;
        }

        if (iResult == 0) {
            if ((b_status & 0x08) == 0x08)
            	iResult =104;
        }

        if (iResult == 0) {
            if ((b_status & 0x20) == 0x20)
            	iResult =105;
        }

        if (iResult == 0) {
            if ((b_status & 0x40) == 0x40)
            	iResult =106;
        }
		return iResult;

	}
	//获取GS指令状态码3
	public static int CheckStatus3_TS(byte b_status){
		int iResult=0;

        if (iResult == 0) {
            if ((b_status & 0x04) == 0x04)
            	iResult = 107;
        }

        if (iResult == 0) {
            if ((b_status & 0x08) == 0x08)
            	iResult =108;
        }

        if (iResult == 0) {
            if ((b_status & 0x40) == 0x40)
            	iResult = 109;
        }
		return iResult;

	}
	//获取GS指令状态码4
	public static int CheckStatus4_TS(byte b_status){
		int iResult=0;
		// 0x0C and 0x60 need both of their bits, so a lone 0x04 or 0x20 gives 0; the order differs
		// from the byte 3 checks in CheckStatus_TS, where 0x60 comes first.
		if (iResult == 0) {
            if ((b_status & 0x01) == 0x01)
            	iResult = 110;
        }

        if (iResult == 0) {
            if ((b_status & 0x0C) == 0x0C)
            	iResult = 111;
        }

        if (iResult == 0) {
            if ((b_status & 0x60) == 0x60)
            	iResult = 105;
        }

        if (iResult == 0) {
            if ((b_status & 0x80) == 0x80)
            	iResult =112;
        }
		return iResult;

	}
}
