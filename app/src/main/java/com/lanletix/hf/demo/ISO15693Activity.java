/*
 * Runs a one-shot ISO 15693 tag sequence on the main thread when the screen is created: it opens a
 * reader, searches for tags, takes the first one, resolves it to a PICC by UID and flags, reads
 * block 0 and attempts an 8-byte write, logging each result. A missing result at any step ends the
 * sequence early, so no write is tried. The reader is closed in onDestroy.
 */
package com.lanletix.hf.demo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.lanletix.hf.HFReader;
import com.lanletix.hf.HfNative;
import com.lanletix.hf.ISO15693CardInfo;
import com.lanletix.hf.ISO15693PICC;
import com.quanetia.android.app.bioid.R;

import java.util.List;

public class ISO15693Activity extends Activity {
	private HFReader reader;
	private HfNative hf;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hf_demo_iso15693);
		reader = new HFReader(14,115200,HFReader.POWER_PSAM);
		List<ISO15693CardInfo> infos = reader.search15693Card();
		if (infos == null || infos.isEmpty())
			return;
		Log.e("", infos.get(0).toString());
		ISO15693PICC picc = reader.get15693PICC(infos.get(0).getUid(),
				infos.get(0).getFlags());
		if (picc == null)
			return;
		byte[] rData = reader.read15693Block(picc.getUid(),picc.getFlag(), 0);
		if (rData != null) {
			Log.e("rData", Tools.Bytes2HexString(rData, rData.length));
		}
		// The write is given block 0 and the data directly, not the PICC's UID, and its return is
		// logged as a string.
		Log.e("write flag ",
				""
						+ reader.write2K15693Block(0,
								Tools.HexString2Bytes("aabbccdd11223344"), 8,
								new byte[6]));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (reader != null) {
			// This uses the same 14 that the reader was constructed with.
			reader.close(14);
			reader = null;
		}
		super.onDestroy();
	}
}
