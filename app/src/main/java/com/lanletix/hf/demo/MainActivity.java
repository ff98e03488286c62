/*
 * Drives the native HF reader from five buttons. Search stores a card UID, authenticate uses that
 * UID on block 1 with an all-FF key, and read and write act on the same block; each result is
 * appended to a text box. The fifth button starts a background loop that repeatedly searches,
 * authenticates and reads block 4, beeping on each read until a read passes its end check or the
 * pass count runs out. The reader is opened in onCreate and closed in onDestroy, and the loop's
 * messages reach the text box through handler posts.
 */
package com.lanletix.hf.demo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanletix.hf.HFReader;
import com.lanletix.hf.HfNative;
import com.quanetia.android.app.bioid.R;

public class MainActivity extends Activity implements View.OnClickListener {
	private HfNative hf;
	private Button btnSearch,btnAuth,btnWrite,btnRead,btnRead120;
	private EditText editTips;
	private Handler handler=new Handler();
	/**
	 * Holds the UID from the last search press, and bufferLen holds its length. The auth button
	 * runs only while bufferLen is positive.
	 */
	byte[] buffer = new byte[30];
	int bufferLen = 0;
	int block = 1, keyType = 0;
	byte[] keys = Tools.HexString2Bytes("ffffffffffff");
	/**
	 * st and blockData are written only by the background loop; the button handlers use locals
	 * with the same names.
	 */
	int st = 0;
	byte[] blockData = new byte[32];
	/**
	 * Both values are in milliseconds. test becomes the duration of one authM1 call, and start
	 * becomes the total loop time only if every pass finishes without returning.
	 */
	long start=0,test=0;
	private Runnable readTask=new Runnable() {
		@Override
		public void run() {
			// Nothing happens when no card is found at first. Its own UID buffer: buffer and
			// bufferLen belong to the buttons on the UI thread.
			byte[] uid = new byte[30];
			int uidLen = hf.findM1Card(uid);
			start=System.currentTimeMillis();
			if (uidLen > 0) {
				setTips("UID:"+Tools.Bytes2HexString(uid, uidLen));
				// This allows up to 50000 passes. A pass whose auth fails sleeps 600 ms, so the
				// loop can run for about 8.3 hours.
				int count=50000;
				while(count-->0){
					uidLen = hf.findM1Card(uid);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					test=System.currentTimeMillis();
					// Authenticates block 4 with the all-FF key, passing 0 where the auth button
					// passes 1. A status of 0 counts as success.
					st =hf.authM1(0, 4 ,keys, keys.length,
							uid, uidLen);
					test=System.currentTimeMillis()-test;
					setTips("认证扇区1:认证状态:" + st);
					if(st==0){
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// A positive return is the number of bytes read into blockData, and it is
						// used as the hex length.
						st = hf.readM1Block(4, blockData);
						if (st > 0) {							
							String s = Tools.Bytes2HexString(blockData, st);
							Util.play(1, 0);
							setTips("读块：4数据：" + Tools.Bytes2HexString(blockData, st));
							// keep polling only while the block still holds a placeholder pattern
							if (!s.endsWith("AAAA") && !s.endsWith("0000")) {
								return;
							}
						}
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				start=System.currentTimeMillis()-start;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hf_demo_main);
		Util.initSoundPool(this);
		hf = new HfNative();
		hf.open(14,115200,HFReader.POWER_PSAM);
		initView();
	}

	private void initView() {
		btnSearch=(Button)findViewById(android.support.design.R.dimen.abc_action_bar_content_inset_with_nav);
		btnAuth=(Button)findViewById(android.support.design.R.dimen.abc_action_bar_default_height_material);
		btnRead=(Button)findViewById(android.support.design.R.dimen.abc_action_bar_default_padding_end_material);
		btnWrite=(Button)findViewById(android.support.design.R.dimen.abc_action_bar_default_padding_start_material);
		btnRead120=(Button)findViewById(android.support.design.R.dimen.abc_action_bar_elevation_material);
		editTips=(EditText)findViewById(android.support.design.R.dimen.abc_action_bar_content_inset_material);
		btnSearch.setOnClickListener(this);
		btnAuth.setOnClickListener(this);
		btnWrite.setOnClickListener(this);
		btnRead.setOnClickListener(this);
		btnRead120.setOnClickListener(this);
	}

	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		hf.close();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case android.support.design.R.dimen.abc_action_bar_content_inset_with_nav:
			// This overwrites bufferLen even on failure, so a failed search also disables the auth
			// button.
			bufferLen = hf.findM1Card(buffer);		
			if (bufferLen > 0) {
				Log.e("UIDLen", "" + bufferLen);
				Log.e("UID", Tools.Bytes2HexString(buffer, bufferLen));
				addTips("UID:"+Tools.Bytes2HexString(buffer, bufferLen));
			}
			break;
		case android.support.design.R.dimen.abc_action_bar_default_height_material:
			byte[] keys = Tools.HexString2Bytes("ffffffffffff");
			if (bufferLen > 0) {
				addTips("认证状态:" + hf.authM1(1, block, keys, keys.length, buffer,bufferLen));
			}
			break;
		case android.support.design.R.dimen.abc_action_bar_default_padding_end_material:
			byte[] blockData = new byte[32];
			int st = hf.readM1Block(block, blockData);
			if (st > 0) {
				addTips("ReadData:" + Tools.Bytes2HexString(blockData, st));
			}			
			break;
		case android.support.design.R.dimen.abc_action_bar_default_padding_start_material:
			// The 32 hex characters become 16 bytes, and that length is passed along with the
			// data.
			byte[] writeData = Tools.HexString2Bytes("11112222333344445555666677778888");
			addTips("写入状态:" + hf.writeM1Block(block, writeData, writeData.length));
			break;
		case android.support.design.R.dimen.abc_action_bar_elevation_material:
			// Each press starts another thread, and threads running at the same time share st,
			// blockData, start and test.
			new Thread(readTask).start();
			break;
		}
	}
	/**
	 * The handler was created with the activity, so these posts update the EditText on the main
	 * thread.
	 */
	private void setTips(final String info){
		handler.post(new Runnable() {			
			@Override
			public void run() {
				addTips(info);
			}
		});		
	}
	private void addTips(String s){
		String infos=editTips.getText().toString();
		// Clears once the text passes 2000 characters (at 2001, for example) before appending, so
		// the box can hold a little over 2000.
		if(infos!=null && infos.length()>2000){
			editTips.setText("");
		}
		editTips.append(s+"\n");
	}
}
