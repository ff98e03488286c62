/*
 * Stores and removes biometric image records while keeping the personnel they belong to
 * consistent. Before an image is saved, the personnel for its pin is found, or a placeholder
 * personnel and user profile named "Unnamed" is created. A person cap and a face-template cap are
 * enforced, each of 10000. Image files on storage are deleted when their records are deleted, when
 * the table is cleared, or when a limit rejects the image. The sync hooks forward to
 * BiometricImageDao.
 */
package com.quanetia.android.module.communication.provider.source;

import android.content.Context;
import android.text.TextUtils;

import com.quanetia.android.db.entity.BaseEntity;
import com.quanetia.android.db.entity.BiometricImage;
import com.quanetia.android.db.entity.BiometricTemplate;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.db.entity.SilentMessageQueue;
import com.quanetia.android.db.entity.UserProfile;
import com.quanetia.android.gui.profile.StorageProfile;
import com.quanetia.android.io.FileUtils;
import com.quanetia.android.module.communication.provider.dao.BiometricImageDao;
import com.quanetia.android.module.communication.provider.dao.BiometricTemplateDao;
import com.quanetia.android.module.communication.provider.dao.PersonnelDao;
import com.quanetia.android.module.communication.provider.dao.UserProfileDao;

import java.util.List;

public class BiometricImageSource extends DataSource {

	private PersonnelDao mPersonnelDao;
	private BiometricImageDao mBiometricImageDao;
	private BiometricTemplateDao mBiometricTemplateDao;
	private UserProfileDao mUserProfileDao;

	public BiometricImageSource(Context context) {
		super(context);

		mPersonnelDao = new PersonnelDao(context);
		mBiometricImageDao = new BiometricImageDao(context);
		mBiometricTemplateDao = new BiometricTemplateDao(context);
		mUserProfileDao = new UserProfileDao(context);
	}

	@Override
	public SilentMessageQueue getSyncInfo() {
		return mBiometricImageDao.querySyncInfo();
	}

	@Override
	public SilentMessageQueue getSyncInfoForPin(String pin) {
		return mBiometricImageDao.querySyncInfoByPin(pin);
	}

	@Override
	public boolean updateSyncFlagAsSilent(long fromRowId, long toRowId) {
		return mBiometricImageDao.updateSyncFlagAsSilent(fromRowId, toRowId);
	}

	@Override
	public boolean resetSyncFlagAsSilent(long fromRowId, long toRowId) {
		return mBiometricImageDao.resetSyncFlagAsSilent(fromRowId, toRowId);
	}

	@Override
	public List<Long> getSilentSyncingIds(long fromRowId, long toRowId,
			int limit) {
		// Silent sync reads at most limit ids per call.
		return mBiometricImageDao.queryIdsBySyncFlag(fromRowId, toRowId,
				limit, BaseEntity.FLAG_SILENT_SYNCING);
	}

	@Override
	public boolean isForeignItemSynced(long rowId) {
		return mBiometricImageDao.isForeignItemSyncedForId(rowId);
	}

	@Override
	public boolean isForeignItemExisted(long rowId) {
		return mBiometricImageDao.isForeignItemExistedForId(rowId);
	}

	@Override
	public boolean clearAll() {
		
		boolean isSucceed = mBiometricImageDao.clearAll();
		if (isSucceed) {
			// The image directory is removed only after the table clear succeeds, so a failed
			// clear leaves the files matching the records.
			FileUtils.deleteDirectory2(StorageProfile.getDirectory("/biometric_image"));
		}

		return isSucceed;
	}

	public List<BiometricImage> loadBiometricImages(List<Long> biometricImageIds) {
		return mBiometricImageDao.queryUnsyncFacePhotoByIds(biometricImageIds);
	}

	public boolean markBiometricImagesAsSynced(List<Long> biometricImageIds) {
		return mBiometricImageDao.updateSyncFlagByIds(biometricImageIds,
				BaseEntity.FLAG_SYNCED);
	}

	public boolean insertOrReplaceBiometricImage(BiometricImage biometricImage) throws LimitExceededException {
		
		// An existing personnel is reused. If the image already carries a personnel object, only
		// its id is overwritten, so that object points at the stored row.
		Personnel preObj = mPersonnelDao.queryByPin(biometricImage.getPin());
		if (preObj != null) {
			if (biometricImage.getPersonnel() == null) {
				biometricImage.setPersonnel(preObj);
			} else {
				biometricImage.getPersonnel().setId(preObj.getId());
			}
		} else {
			// A new pin is refused once 10000 or more persons exist, for example 10000 rejects
			// while 9999 proceeds. The image file is deleted before "-7" is thrown, so the caller
			// cannot reuse that path.
			if (mPersonnelDao.getPersonCount() >= 10000L) {
				FileUtils.deleteFile(biometricImage.getData());
				
				// The user limit has been reached
				throw new LimitExceededException("-7", "The user limit has exceeded");
			}
			Personnel personnel = new Personnel();
			personnel.setPin(biometricImage.getPin());

			UserProfile userProfile = new UserProfile();
			userProfile.setPin(biometricImage.getPin());
			userProfile.setName("Unnamed");

			personnel.setUserProfile(userProfile);

			// The profile is inserted before the personnel, and && skips the personnel insert if
			// the profile insert fails. In either failure the image does not get the new
			// personnel, yet saving the image still continues.
			if (mUserProfileDao.insertItem(personnel.getUserProfile())
					&& mPersonnelDao.insertItem(personnel)) {
				biometricImage.setPersonnel(personnel);
			}
		}

		boolean isSucceed;
		
		// An existing image is updated under its stored id. This path does not check the face cap,
		// so replacing an image is allowed even at the limit.
		BiometricImage preBiometricImage = mBiometricImageDao.queryItem(biometricImage);
		if (preBiometricImage != null) {
			biometricImage.setId(preBiometricImage.getId());
			isSucceed = mBiometricImageDao.updateItem(biometricImage);
		} else {
			// Check the face template limit
			if (mBiometricTemplateDao.countByType(BiometricTemplate.TYPE_FACE) >= 10000L) {
				FileUtils.deleteFile(biometricImage.getData());
				
				throw new LimitExceededException("-8", "The face limit has exceeded");
			}
			isSucceed = mBiometricImageDao.insertItem(biometricImage);
		}
		

		return isSucceed;
	}

	public boolean deleteBiometricImage(BiometricImage biometricImage) {

		String biometricImageData = biometricImage.getData();
		// When the object has no file path, the path is read from the stored record before the
		// record is deleted, because it cannot be looked up afterwards.
		if (TextUtils.isEmpty(biometricImageData)) {
			biometricImageData = mBiometricImageDao
					.queryData(biometricImage);
		}

		boolean isSucceed = mBiometricImageDao
				.deleteBiometricImage(biometricImage);

		if (isSucceed) {
			FileUtils.deleteFile(biometricImageData);
		}

		return isSucceed;
	}
	
	public boolean update(BiometricImage biometricImage) {
		return mBiometricImageDao.updateItem(biometricImage);
	}
}
