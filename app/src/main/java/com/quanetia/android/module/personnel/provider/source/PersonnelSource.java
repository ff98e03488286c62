/*
 * Gathers the DAOs for personnel, user profiles, avatars, personnel photos, biometric templates
 * and biometric images behind one object. Its methods catch SQLException, print it and return
 * null, false or 0. Several writes push an async notice through DataProvider carrying a table
 * name, 0 on insert paths or 1 on most update paths, plus the row's pin and id. Photo methods
 * decode the bytes to a bitmap and save it as a JPEG at an avatar path. The path is then recorded
 * in an avatar row before the photo row links to it. The insertOrUpdate methods look up the
 * existing row by pin and dispatch to the insert or update path.
 */
package com.quanetia.android.module.personnel.provider.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.data.DataSource;
import com.quanetia.android.common.data.dao.BiometricImageDao;
import com.quanetia.android.common.data.dao.BiometricTemplateDao;
import com.quanetia.android.common.data.dao.PersonnelDao;
import com.quanetia.android.common.data.dao.PersonnelPhotoDao;
import com.quanetia.android.common.data.dao.UserAvatarDao;
import com.quanetia.android.common.data.dao.UserProfileDao;
import com.quanetia.android.communication.DataProvider;
import com.quanetia.android.db.entity.BaseEntity;
import com.quanetia.android.db.entity.BiometricImage;
import com.quanetia.android.db.entity.BiometricTemplate;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.db.entity.PersonnelPhoto;
import com.quanetia.android.db.entity.UserAvatar;
import com.quanetia.android.db.entity.UserProfile;
import com.quanetia.android.graphics.BitmapHelper;
import com.quanetia.android.io.FileUtils;
import com.quanetia.android.util.ListUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class PersonnelSource extends DataSource {
	private UserProfileDao mUserProfileDao;
	private UserAvatarDao mUserAvatarDao;
	private BiometricTemplateDao mBiometricTemplateDao;
	private BiometricImageDao mBiometricImageDao;
	private PersonnelDao mPersonnelDao;
	private PersonnelPhotoDao mPersonnelPhotoDao;

	public PersonnelSource(Context context) {
		super(context);
		mUserProfileDao = new UserProfileDao(context);
		mUserAvatarDao = new UserAvatarDao(context);
		mBiometricTemplateDao = new BiometricTemplateDao(context);
		mBiometricImageDao = new BiometricImageDao(context);
		mPersonnelDao = new PersonnelDao(context);
		mPersonnelPhotoDao = new PersonnelPhotoDao(context);
	}

	/**
	 * The counts here fall back to 0 on a query failure, so 0 does not prove there are no rows.
	 */
	public long getPersonnelCount() {
		try {
			return mPersonnelDao.count();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public long getFingerprintCount() {
		try {
			return mBiometricTemplateDao.countByType(BiometricTemplate.TYPE_FINGERPRINT);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public long getFingerprintCount(String pin) {
		try {
			return mBiometricTemplateDao.countByPinAndType(pin, BiometricTemplate.TYPE_FINGERPRINT);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public long getFaceCount() {
		try {
			return mBiometricTemplateDao.countByType(BiometricTemplate.TYPE_FACE);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public long getFaceCount(String pin) {
		try {
			return mBiometricTemplateDao.countByPinAndType(pin, BiometricTemplate.TYPE_FACE);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public Personnel loadPersonnelByPin(String pin) {
		try {
			return mPersonnelDao.queryByPin(pin);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Personnel loadPersonnelByCardNo(String cardNo) {
		try {
			return mPersonnelDao.queryByCardNo(getContext(), cardNo);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Uses queryByPinNoCase rather than queryByPin; a failed query reads as not enrolled.
	 */
	public boolean hasPinEnrolled(String pin) {
		try {
			return mPersonnelDao.queryByPinNoCase(pin) != null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	public Personnel loadPersonnelById(long id) {
		try {
			return mPersonnelDao.queryForKey(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Personnel loadPersonnelByIdentityNumber(String identityNumber) {
		try {
			return mPersonnelDao.queryByIdentityNumber(getContext(), identityNumber);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Compares the personnel rows first and only then their profiles. If either side lacks a
	 * profile, the profile check is skipped and the row result stands. Example: equal rows where
	 * one side has a null profile give true. Null arguments or an exception give false.
	 */
	public boolean isEqual(Personnel left, Personnel right) {
		if (left == null || right == null) {
			return false;
		}
		try {
			boolean res = mPersonnelDao.objectsEqual(left, right);
			if (res && left.getUserProfile() != null && right.getUserProfile() != null) {
				res = mUserProfileDao.objectsEqual(left.getUserProfile(), right.getUserProfile());
			}
			return res;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean insertUserProfile(UserProfile profile) {
		try {
			return mUserProfileDao.insertIfNotExists(profile) != null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean updateUserProfile(UserProfile profile) {
		try {
			profile.updateChanges();
			return mUserProfileDao.update(profile) > 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 导入数据:
	 * 将人员数据标记为已处理后插入person表, 插入期间不发送变更通知
	 */
	public boolean insertPersonnelAndMarkAsProcessed(Personnel personnel) {
		// The state is set before the insert so the imported row is stored already marked
		// processed.
		if (personnel != null) {
			personnel.setResolveState(BaseEntity.STATE_PROCESSED);
		}
		try {
			// Notifications on the shared personnel DAO are switched off only around this insert.
			// The finally block turns them back on even if the insert throws, so later writes
			// through the same DAO still notify.
			mPersonnelDao.notifyChanges(false);
			return mPersonnelDao.insertIfNotExists(personnel) != null;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			mPersonnelDao.notifyChanges(true);
		}
		return false;
	}

	/**
	 * 人员数据发生更新后
	 * 1、对数据进行更新
	 * 2、通知服务器处理人员更改
	 */
	public boolean updatePersonnelAndMarkAsUnprocessed(Personnel personnel) {
		if (personnel != null) {
			// Pending state and a fresh create time are set before updateTarget so the stored row
			// carries both, and the notice goes out only if the update succeeded.
			personnel.setResolveState(BaseEntity.STATE_PENDING);
			personnel.setCreateTime(SettingManager.sCreateTimeFormat.format(new Date()));
		}
		try {
			boolean success = mPersonnelDao.updateTarget(personnel);
			if (success) {
				DataProvider.getDefault().notifyTableRowChangedAsync("personnel", 0, personnel.getPin(), personnel.getId());
			}
			return success;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Looks up the row by pin. An existing row lends its id and is overwritten through
	 * updateTarget; otherwise the object is inserted. Neither path sends a change notice, unlike
	 * updatePersonnel.
	 */
	public boolean insertOrUpdatePersonnel(Personnel personnel) {
		if (personnel != null) {
			personnel.setCreateTime(SettingManager.sCreateTimeFormat.format(new Date()));
		}
		try {
			Personnel dbValue = mPersonnelDao.queryByPin(personnel.getPin());
			if (dbValue != null) {
				personnel.setId(dbValue.getId());
				return mPersonnelDao.updateTarget(personnel);
			}
			return mPersonnelDao.insertIfNotExists(personnel) != null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 人员照片数据的导入,依次进行下面操作:
	 * 1、将照片数据插入user_avatar表
	 * 2、将头像数据插入photo表
	 * 3、通知服务器处理人员头像数据
	 */
	public boolean insertPersonnelPhoto(Personnel personnel, byte[] data) {
		// Undecodable bytes stop the import before any file or row is written.
		Bitmap bitmap = BitmapHelper.asBitmap(data);
		if (bitmap == null) {
			return false;
		}

		// The path is built from the pin and the user profile id, so the personnel must already
		// carry a profile with an id.
		String path = SettingManager.getDefault().createUserAvatarPath(getContext(), personnel.getPin(), personnel.getUserProfile().getId());
		boolean saved = BitmapHelper.saveBitmapAsJpeg(path, bitmap, 100);
		// The bitmap is recycled right after saving, since only the file on disk is used from here
		// on.
		bitmap.recycle();
		if (!saved) {
			return false;
		}

		try {
			UserAvatar avatar = new UserAvatar(personnel.getUserProfile(), path, UserAvatar.FORMAT_PATH);
			mUserAvatarDao.insertIfNotExists(avatar);

			// The photo row links the personnel and the avatar just created. It gets its own
			// create time and is announced with 0 only if its insert returned a row.
			PersonnelPhoto target = new PersonnelPhoto(personnel.getPin(), personnel, avatar);
			target.setCreateTime(SettingManager.sCreateTimeFormat.format(new Date()));
			saved = mPersonnelPhotoDao.insertIfNotExists(target) != null;
			if (saved) {
				DataProvider.getDefault().notifyTableRowChangedAsync("personnel_photo", 0, target.getPin(), target.getId());
			}
			return saved;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean updatePersonnel(Personnel personnel) {
		if (personnel != null) {
			personnel.updateChanges();
		}

		try {
			boolean updated = mPersonnelDao.updateTarget(personnel);
			if (updated) {
				DataProvider.getDefault().notifyTableRowChangedAsync("personnel", 1, personnel.getPin(), personnel.getId());
			}
			return updated;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean updatePersonnelPhoto(PersonnelPhoto photo, byte[] data) {
		Bitmap bitmap = BitmapHelper.asBitmap(data);
		if (bitmap == null) {
			return false;
		}

		// Reuses the path stored in the existing avatar so the new JPEG is written over the old
		// file. Only when there is no avatar, or its data is empty, is a fresh path built from pin
		// and profile id.
		String path = null;
		if (photo.getUserAvatar() != null) {
			path = photo.getUserAvatar().getData();
		}
		if (TextUtils.isEmpty(path)) {
			path = SettingManager.getDefault().createUserAvatarPath(getContext(), photo.getPin(), photo.getPersonnel().getUserProfile().getId());
		}

		boolean saved = BitmapHelper.saveBitmapAsJpeg(path, bitmap, 100);
		bitmap.recycle();
		if (!saved) {
			return false;
		}

		// A missing avatar is created here for the path just written. In both cases its data and
		// format are reset to that path before saving.
		UserAvatar userAvatar = photo.getUserAvatar();
		if (userAvatar == null) {
			userAvatar = new UserAvatar(photo.getPersonnel().getUserProfile(), path, UserAvatar.FORMAT_PATH);
		}
		saved = false;
		try {
			userAvatar.setData(path);
			userAvatar.setFormat(UserAvatar.FORMAT_PATH);
			userAvatar.updateChanges();
			saved = mUserAvatarDao.insert(userAvatar) > 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// If the avatar row could not be saved, the JPEG at the path is deleted and the photo row
		// is left untouched.
		if (!saved) {
			FileUtils.deleteFile(path);
			return false;
		}

		// The photo is relinked to the avatar and written, with notice 1, only after the avatar
		// row succeeded.
		photo.setUserAvatar(userAvatar);
		photo.updateChanges();
		try {
			saved = mPersonnelPhotoDao.insert(photo) > 0;
			if (saved) {
				DataProvider.getDefault().notifyTableRowChangedAsync("personnel_photo", 1, photo.getPin(), photo.getId());
			}
			return saved;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Chooses insert or update by whether a photo row exists for the pin; a failed lookup returns
	 * false without writing anything.
	 */
	public boolean insertOrUpdatePersonnelPhoto(Personnel personnel, byte[] data) {
		try {
			PersonnelPhoto target = mPersonnelPhotoDao.queryByPin(personnel.getPin());
			if (target == null) {
				return insertPersonnelPhoto(personnel, data);
			}
			return updatePersonnelPhoto(target, data);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 人员生物特征数据的导入,依次进行下面操作:
	 * 1、将生物识别数据插入template表
	 */
	public boolean insertBiometricTemplates(List<BiometricTemplate> biometricTemplates) {
		try {
			return mBiometricTemplateDao.insert(biometricTemplates) > 0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean updateBiometricTemplates(List<BiometricTemplate> biometricTemplates) {
		try {
			return mBiometricTemplateDao.insertOrUpdateTarget(biometricTemplates);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean deleteBiometricTemplates(List<BiometricTemplate> biometricTemplates) {
		try {
			return mBiometricTemplateDao.deleteTarget(biometricTemplates);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Each image is inserted separately and announced with 0 when its insert returned a row; the
	 * result is true if at least one went in. An empty list gives false. An exception mid-list
	 * returns false although earlier images were already stored and announced.
	 */
	public boolean insertBiometricImages(List<BiometricImage> images) {
		boolean inserted = false;
		try {
			for (BiometricImage dbTarget : images) {
				boolean insert = mBiometricImageDao.insertIfNotExists(dbTarget) != null;
				if (insert) {
					DataProvider.getDefault().notifyTableRowChangedAsync("biometric_image", 0, dbTarget.getPin(), dbTarget.getId());
				}
				inserted |= insert;
			}
			return inserted;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Matches each image on pin, index and type. A match lends its id, is written with insert and
	 * announced with 1; otherwise insertIfNotExists is used and announced with 0. Example: two
	 * images where only the first exists yield one 1-notice and one 0-notice, and true.
	 */
	public boolean updateBiometricImages(List<BiometricImage> images) {
		boolean inserted = false;
		try {
			for (BiometricImage dbTarget : images) {
				boolean result = false;
				BiometricImage src = mBiometricImageDao.query(dbTarget.getPin(), dbTarget.getIndex(), dbTarget.getType());
				if (src != null) {
					dbTarget.setId(src.getId());
					result = mBiometricImageDao.insert(dbTarget) > 0;
					if (result) {
						DataProvider.getDefault().notifyTableRowChangedAsync("biometric_image", 1, dbTarget.getPin(), dbTarget.getId());
					}
				} else {
					result = mBiometricImageDao.insertIfNotExists(dbTarget) != null;
					if (result) {
						DataProvider.getDefault().notifyTableRowChangedAsync("biometric_image", 0, dbTarget.getPin(), dbTarget.getId());
					}
				}
				inserted |= result;
			}
			return inserted;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean updateBiometricTemplateForPin(String pin, long personnelId) {
		try {
			return mBiometricTemplateDao.updateTarget(pin, personnelId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean deleteFaceTemplateAndImageForPin(String pin) {
		boolean deleted = false;
		try {
			// Only type 2 templates and type 2 images are removed for the pin. The
			// result is true if either delete removed something.
			boolean deletedTemplate = mBiometricTemplateDao.deleteByPin(pin, BiometricTemplate.TYPE_FACE);
			boolean deletedImage = mBiometricImageDao.deleteByPinAndType(pin, BiometricTemplate.TYPE_FACE);

			deleted = deletedImage || deletedTemplate;
			return deleted;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Avatar rows for the profile are removed only after the photo delete succeeded and a profile
	 * is attached. That avatar delete's outcome does not affect the returned value.
	 */
	public boolean deletePersonnelPhoto(Personnel personnel) {
		try {
			boolean deleted = mPersonnelPhotoDao.deleteByPin(personnel.getPin());
			if (deleted && personnel.getUserProfile() != null) {
				mUserAvatarDao.deleteUserProfileId(personnel.getUserProfile().getId());
			}
			return deleted;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Image paths are read before the rows go, since afterwards they can no longer be queried.
	 * Files are deleted only when the row delete reports success; otherwise false is returned and
	 * the files stay.
	 */
	public boolean deleteBiometricImage(Personnel personnel) {
		try {
			List<BiometricImage> list = mBiometricImageDao.queryDataByPinAndType(personnel.getPin(), 2);
			boolean deleted = mBiometricImageDao.deleteByPinAndType(personnel.getPin(), BiometricTemplate.TYPE_FACE);
			if (deleted) {
				if (!ListUtils.isEmpty(list)) {
					for (BiometricImage biometricImage : list) {
						FileUtils.deleteFile(biometricImage.getData());
					}
				}
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	public List<BiometricImage> getBiometricImageForPin(String pin) {
		try {
			return mBiometricImageDao.queryByPin(pin);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the data field of the image matching pin, type and index, or null when none matches
	 * or the query fails.
	 */
	public String getBiometricImagePath(String pin, int biometricType, int index) {
		try {
			BiometricImage image = mBiometricImageDao.queryData(pin, biometricType, index);
			return image != null ? image.getData() : null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the avatar's data field for the profile id, or null when there is no avatar or the
	 * query fails.
	 */
	public String getUserAvatarPath(long userProfileId) {
		try {
			UserAvatar avatar = mUserAvatarDao.queryData(userProfileId);
			return avatar != null ? avatar.getData() : null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
}
