package com.quanetia.android.common.data;

import android.content.Context;
import android.content.Intent;

import com.quanetia.android.biometric.recognizer.FaceAnalyzer;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.data.dao.AdminFingerprintDao;
import com.quanetia.android.common.data.dao.BiometricImageDao;
import com.quanetia.android.common.data.dao.BiometricTemplateDao;
import com.quanetia.android.common.data.dao.BlacklistDao;
import com.quanetia.android.common.data.dao.CitizenIdentityCardDao;
import com.quanetia.android.common.data.dao.IDVerifyLogDao;
import com.quanetia.android.common.data.dao.OperatorDao;
import com.quanetia.android.common.data.dao.PersonnelDao;
import com.quanetia.android.common.data.dao.PersonnelPhotoDao;
import com.quanetia.android.common.data.dao.SecurityQuestionDao;
import com.quanetia.android.common.data.dao.UserAvatarDao;
import com.quanetia.android.common.data.dao.UserProfileDao;
import com.quanetia.android.common.data.dao.VerificationLogDao;
import com.quanetia.android.common.data.dao.WhitelistDao;
import com.quanetia.android.device.fpsensor.FingerprintRecognizer;
import com.quanetia.android.gui.profile.StorageProfile;
import com.quanetia.android.gui.util.RedundantDataEliminator;
import com.quanetia.android.io.FileUtils;
import com.quanetia.android.util.ThreadHelper;

import java.sql.SQLException;

/**
 * The data management class that manages all data.
 */
public final class DataManager {

	/**
	 * volatile makes a fully built instance visible to other threads under double-checked locking;
	 * without it a thread could see a reference before construction completes.
	 */
	private static volatile DataManager sInstance;

	private DataManager() {

	}

	/**
	 * Gets the singleton.
	 * 
	 * @return The data manager instance
	 */
	public static DataManager getInstance() {
		// The unlocked check skips locking once the instance exists. The second check inside the
		// lock stops two racing threads from each creating one.
		if (sInstance == null) {
			synchronized (DataManager.class) {
				if (sInstance == null)
					sInstance = new DataManager();
			}
		}
		return sInstance;
	}

	/**
	 * Cleans all data.
	 * 
	 * @param context
	 * @return True if the all data is cleaned successfully, otherwise
	 *         false
	 */
	public boolean clear(Context context) {
		// Clear operators.
		try {
			OperatorDao operatorDao = new OperatorDao(context);
			operatorDao.deleteAll();
			// Operators are reseeded through createDefaults right after the wipe, so the table is
			// not left empty like the others.
			operatorDao.createDefaults();
			// Clear security questions.
			SecurityQuestionDao securityQuestionDao = new SecurityQuestionDao(context);
			securityQuestionDao.deleteAll();

			// Send broadcast so the biometric template loader will stop loading.
			context.sendBroadcast(new Intent("com.quanetia.android.biometric.recognizer.action.STOP_LOADING_BIOMETRIC_TEMPLATE"));
			// Waiting for all biometric templates loading quit.
			ThreadHelper.sleep(500L);

			// Clear biometric image list.
			BiometricImageDao biometricImageDao = new BiometricImageDao(context);
			// Image and template rows are removed only after the stop broadcast and the fixed 500
			// ms pause. Moving them earlier lets the loader read rows while they are being
			// deleted. The pause is a wait, not a confirmation that loading has stopped.
			biometricImageDao.deleteAll();

			// Clear biometric template list.
			BiometricTemplateDao biometricTemplateDao = new BiometricTemplateDao(context);
			biometricTemplateDao.deleteAll();

			// Clear personnel list.
			PersonnelPhotoDao personnelPhotoDao = new PersonnelPhotoDao(context);
			personnelPhotoDao.deleteAll();
			PersonnelDao personnelDao = new PersonnelDao(context);
			personnelDao.deleteAll();

			// Clear user avatar and user profile lists.
			UserAvatarDao userAvatarDao = new UserAvatarDao(context);
			userAvatarDao.deleteAll();
			UserProfileDao userProfileDao = new UserProfileDao(context);
			userProfileDao.deleteAll();

			// Clear blacklist.
			BlacklistDao blacklistDao = new BlacklistDao(context);
			blacklistDao.deleteAll();

			// Clear whitelist.
			WhitelistDao whitelistDao = new WhitelistDao(context);
			whitelistDao.deleteAll();

			// Clear citizen identity cards.
			CitizenIdentityCardDao citizenIdentityCardDao = new CitizenIdentityCardDao(context);
			citizenIdentityCardDao.deleteAll();
			
			// Clear verification log.
			VerificationLogDao verificationLogDao = new VerificationLogDao(context);
			verificationLogDao.deleteAll();
			
			// Clear ID verification log.
			IDVerifyLogDao idVerifyLogDao = new IDVerifyLogDao(context);
			idVerifyLogDao.deleteAll();
			
			// Clear administrator fingerprint list.
			AdminFingerprintDao adminFingerprintDao = new AdminFingerprintDao(context);
			adminFingerprintDao.deleteAll();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}

		// Clears all biometric templates.
		FaceAnalyzer.getInstance().clearTemplates();
		// In-memory recognizer templates are cleared only after every table delete has succeeded.
		// Files are removed after that, and media folders are created last so they exist once
		// elimination is done.
		FingerprintRecognizer.getInstance().clearTemplates();

		// Delete unnecessary files.
		RedundantDataEliminator.eliminateSync(context, StorageProfile.getStorageDirectory());

		// Re-create media directories.
		SettingManager.getDefault().createMediaFolderIfNotExists();

		return true;
	}

	/**
	 * Cleans all verification event picture.
	 * 
	 * @return True if cleans all verification event picture successfully,
	 *         otherwise false.
	 */
	public boolean deleteAllVerificationPicture() {
		return FileUtils.deleteDirectory2(SettingManager.VERIFICATION_PICTURE_DIRECTORY);
	}

	/**
	 * Cleans all ID verify event picture.
	 * 
	 * @return True if cleans all ID verify event picture successfully,
	 *         otherwise false.
	 */
	public boolean deleteAllIDVerifyPicture() {
		return FileUtils.deleteDirectory2(SettingManager.ID_VERIFY_PICTURE_DIRECTORY);
	}
	
	/**
	 * Cleans all event picture
	 * 
	 * @return True if cleans all event picture successfully, otherwise false.
	 */
	public boolean deleteAllEventPicture() {
		// Both deletions run before the results are combined, so a failed first delete still lets
		// the second one run.
		boolean idVerifyResult = deleteAllIDVerifyPicture();
		boolean verificationResult = deleteAllVerificationPicture();
		// True only if both directories were deleted.
		return idVerifyResult && verificationResult;
	}

	/**
	 * Cleans all user avatar.
	 * 
	 * @return True if cleans all user avatar successfully, otherwise
	 *         false.
	 */
	public boolean deleteAllUserAvatar() {
		return FileUtils.deleteDirectory2(SettingManager.USER_AVATAR_DIRECTORY);
	}

	/**
	 * Cleans all ID photo.
	 * 
	 * @return True if cleans all ID photo successfully, otherwise false.
	 */
	public boolean deleteAllIDPhoto() {
		return FileUtils.deleteDirectory2(SettingManager.ID_PHOTO_DIRECTORY);
	}

	/**
	 * Cleans all biometric image.
	 * 
	 * @return True if cleans all biometric image successfully, otherwise
	 *         false.
	 */
	public boolean deleteAllBiometricImage() {
		return FileUtils.deleteDirectory2(SettingManager.BIOMETRIC_IMAGE_DIRECTORY);
	}
}
