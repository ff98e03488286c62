package com.quanetia.android.device.peripheral.printer;

import android.graphics.Bitmap;

import java.util.Map;

/**
 * Printer contract. getError() is meaningful after open() returns false. The align argument takes
 * 0 for left, 1 for centre and 2 for right. Module_Size for QR codes is 1–16 px. submit() reports
 * whether the queued print job was accepted.
 */
@SuppressWarnings("ALL")
public interface PrintInterface {
	/**
	 * 打开打印机设备
	 */
	boolean open(Map<String, String> map);

	/**
	 * 关闭打印机设备
	 */
	void close();

	/**
	 * 设备的状态，是否打开
	 */
	boolean isOpened();

	/**
	 * open 失败后，可以查看失败的消息
	 */
	String getError();

	/**
	 * 打印机类型
	 */
	int getType();

	/**
	 * 获取打印机状态
	 */
	int getStatus();

	/**
	 * 格式化获取到的状态信息
	 */
	boolean checkStatus(int status);

	/**************************************************************************
	 * 功能: 取消上一次的设置
	 **************************************************************************/
	void clean();

	/**
	 * 打印字符串
	 */
	void printString(String str);

	/**
	 * 打印单行
	 */
	void printSingleLine();

	/**
	 * 打印字符串
	 */
	void printString(String str, boolean bold);

	/**
	 * @ param str 打印内容
	 * @ param fontSize 字体
	 */
	void printString(String str, int fontSize);

	/**
	 * 打印
	 */
	void printStringNoWrap(String str, int fontSize);

	/**
	 * 打印
	 */
	void printStringNoWrap(String str, int fontSize, boolean blod);

	/**
	 * @ param str 打印内容
	 * @ param fontSize 字体
	 * @ align 格式    0:左对齐   1:居中   2:右对齐
	 * @ bold 是否加粗
	 */
	void printString(String str, int fontSize, int align, boolean bold);

	/**
	 * @ param str 打印内容
	 * @ param fontSize 字体
	 * @ align 格式    0:左对齐   1:居中   2:右对齐
	 */
	void printString(String str, int fontSize, int align);

	/**
	 * 设置行间距
	 */
	void setLineSpace(int L);

	/**
	 * 左边距
	 */
	void setLeftMargin(int L);

	/**
	 * 右边距
	 */
	void setRightMargin(int L);

	/**
	 * 打印一行是用n个空行分割
	 */
	void printLine(int lineNums);

	/**
	 * 打印条形码
	 */
	void print1Dbar(String content);

	/**
	 * 打印二维码
	 */
	void printQRCode(String content);

	/**
	 * 打印二维码
	 */
	void printQRCode(String content, int model);

	/**
	 * 打印二维码
	 *
	 * @param Module_Size  1-16px
	 */
	void printQRCode(String content, int modle, int Module_Size);

	/**
	 * 提交打印
	 */
	boolean submit();

	/**
	 * 设置走纸距离
	 */
	void cutpaper(int mode, int distance);

	/**
	 * 打印标题
	 */
	void printTitle(String title);

	/**
	 * 打印图片
	 */
	void printImage(Bitmap bmp);
}
