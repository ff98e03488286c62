/*
 * Pairs template table writes with the in-memory recognizers. Every successful insert or delete in
 * BiometricTemplateDao is repeated in FaceAnalyzer or FingerprintRecognizer, chosen by template
 * type, so the recognizers follow the table. The sync hooks are fixed stubs: no sync info, no ids,
 * foreign items reported present and synced, and silent-flag updates refused.
 */
package com.quanetia.android.module.communication.provider.source;

import android.content.Context;
import android.content.Intent;

import com.quanetia.android.biometric.recognizer.FaceAnalyzer;
import com.quanetia.android.db.entity.BiometricTemplate;
import com.quanetia.android.db.entity.SilentMessageQueue;
import com.quanetia.android.device.fpsensor.FingerprintRecognizer;
import com.quanetia.android.gui.profile.StorageProfile;
import com.quanetia.android.gui.util.RedundantDataEliminator;
import com.quanetia.android.module.communication.provider.dao.BiometricImageDao;
import com.quanetia.android.module.communication.provider.dao.BiometricTemplateDao;
import com.quanetia.android.util.ThreadHelper;

import java.sql.SQLException;
import java.util.List;

public class BiometricTemplateSource extends DataSource {

	private BiometricTemplateDao mBiometricTemplateDao;

	public BiometricTemplateSource(Context context) {
		super(context);

		mBiometricTemplateDao = new BiometricTemplateDao(context);
	}

	@Override
	public boolean clearAll() {
		
		try {
			// Image records are deleted first. A failure there is only logged, and the template
			// clear still runs.
			new BiometricImageDao(getContext()).deleteAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		boolean isSucceed = mBiometricTemplateDao.clearAll();
		if (isSucceed) {
			// Stop the loading task
			getContext().sendBroadcast(new Intent("com.quanetia.android.biometric.recognizer.action.STOP_LOADING_BIOMETRIC_TEMPLATE"));
			ThreadHelper.sleep(500L); // wait the loading task stop
			
			FaceAnalyzer.getInstance().clearTemplates();
			FingerprintRecognizer.getInstance().clearTemplates();
			// Leftover files in the image directory are removed after the records are gone.
			RedundantDataEliminator.eliminate(getContext(), StorageProfile.getDirectory("/biometric_image"));
		}

		return isSucceed;
	}

	@Override
	public List<Long> getSilentSyncingIds(long fromRowId, long toRowId,
			int limit) {
		return null;
	}

	@Override
	public boolean isForeignItemSynced(long rowId) {
		return true;
	}

	@Override
	public SilentMessageQueue getSyncInfo() {
		return null;
	}

	@Override
	public SilentMessageQueue getSyncInfoForPin(String pin) {
		return null;
	}

	@Override
	public boolean isForeignItemExisted(long rowId) {
		return true;
	}

	@Override
	public boolean updateSyncFlagAsSilent(long fromRowId, long toRowId) {
		return false;
	}

	@Override
	public boolean resetSyncFlagAsSilent(long fromRowId, long toRowId) {
		return false;
	}

	public boolean deleteBiometricTemplate(BiometricTemplate biometricTemplate) {

		boolean result = mBiometricTemplateDao
				.deleteBiometricTemplate(biometricTemplate);

		if (result) {
			// Types other than face or fingerprint are deleted from the database only, with no
			// recognizer change.
			if (biometricTemplate.getType() == BiometricTemplate.TYPE_FACE) {
				FaceAnalyzer.getInstance().deleteTemplate(
						biometricTemplate.getPin(),
						biometricTemplate.getIndex());
			} else if (biometricTemplate.getType() == BiometricTemplate.TYPE_FINGERPRINT) {
				FingerprintRecognizer.getInstance().deleteTemplate(
						biometricTemplate.getPin(),
						biometricTemplate.getIndex());
			}
		}

		return result;
	}

	public boolean deleteBiometricTemplate(String pin) {

		// Every template for the pin is deleted, then the pin is dropped from both recognizers,
		// whatever the types were.
		boolean isSucceed = mBiometricTemplateDao.deleteBiometricTemplate(pin);

		if (isSucceed) {
			FaceAnalyzer.getInstance().deleteTemplates(pin);
			FingerprintRecognizer.getInstance().deleteTemplates(pin);
		}

		return isSucceed;
	}

	public boolean deleteBiometricTemplate(String pin, String bioType) {

		int type;
		try {
			// bioType must be an integer string. Text that does not parse returns false without
			// touching the database.
			type = Integer.parseInt(bioType);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return false;
		}

		boolean isSucceed = mBiometricTemplateDao
				.deleteBiometricTemplate(pin, type);

		if (isSucceed) {
			if (type == BiometricTemplate.TYPE_FACE) {
				FaceAnalyzer.getInstance().deleteTemplates(pin);
			} else if (type == BiometricTemplate.TYPE_FINGERPRINT) {
				FingerprintRecognizer.getInstance().deleteTemplates(pin);
			}
		}

		return isSucceed;
	}

	public boolean insertOrReplaceBiometricTemplate(
			BiometricTemplate biometricTemplate) {

		// The recognizer receives the template only after the database write succeeds, so a failed
		// write leaves both unchanged.
		boolean result = mBiometricTemplateDao
				.insertOrUpdateItem(biometricTemplate);
		if (result) {

			if (biometricTemplate.getType() == BiometricTemplate.TYPE_FACE) {
				FaceAnalyzer.getInstance().saveTemplate(
						biometricTemplate.getPin(),
						biometricTemplate.getIndex(),
						biometricTemplate.getData());
			} else if (biometricTemplate.getType() == BiometricTemplate.TYPE_FINGERPRINT) {
				FingerprintRecognizer.getInstance().saveTemplate(
						biometricTemplate.getPin(),
						biometricTemplate.getIndex(),
						biometricTemplate.getData());
			}
		}

		return result;
	}

	/**
	 * @return the faceTemplateCount
	 */
	public long getFaceTemplateCount() {
		return mBiometricTemplateDao.countByType(BiometricTemplate.TYPE_FACE);
	}

	/**
	 * @return the fingerprintTemplateCount
	 */
	public long getFingerprintTemplateCount() {
		return mBiometricTemplateDao
				.countByType(BiometricTemplate.TYPE_FINGERPRINT);
	}
}
