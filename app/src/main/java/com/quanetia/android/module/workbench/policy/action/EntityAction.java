/*
 * Records the outcome of an authentication as a database log plus a scene picture saved from the
 * camera preview frame. execute first asks shouldPersistEventLog whether anything should be
 * recorded at all. It then enforces the event-log capacity limit and dispatches by verify type to
 * persistIDVerifyLog, persistCtidLog or persistVerificationLog. Each persist method follows the
 * same order: low-disk handling, cancellation and verify-type checks, copying data out of the
 * shared AuthenticateCache, building the log, skipping a redundant log in the same second, writing
 * the picture and then the database rows. Problems reach the user as toast responses through
 * cache.mCallback, and a stored event advances the cache's last entity timestamp.
 */
package com.quanetia.android.module.workbench.policy.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.quanetia.android.IDReader.IDPhotoHelper;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.config.VerifyType;
import com.quanetia.android.common.data.EntityUtils;
import com.quanetia.android.common.utils.SerialnoManager;
import com.quanetia.android.db.entity.CitizenIdentityCard;
import com.quanetia.android.db.entity.IDPhoto;
import com.quanetia.android.db.entity.IDVerifyLog;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.db.entity.VerificationLog;
import com.quanetia.android.db.entity.VerificationPicture;
import com.quanetia.android.graphics.BitmapHelper;
import com.quanetia.android.graphics.YuvImageHelper;
import com.quanetia.android.gui.profile.DeviceInfo;
import com.quanetia.android.io.DiskUtils;
import com.quanetia.android.io.FileUtils;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.model.WorkbenchVisitorInfo;
import com.quanetia.android.module.workbench.policy.AuthenticateCache;
import com.quanetia.android.module.workbench.policy.AuthenticateResponse;
import com.quanetia.android.module.workbench.policy.AuthenticateStatus;
import com.quanetia.android.module.workbench.provider.WorkbenchRepository;

import java.util.Arrays;
import java.util.Date;

/**
 * Persists event logs into the local database.
 */
public class EntityAction extends Action {
	private static final String TAG = EntityAction.class.getSimpleName();
	
	/**
	 * Value the per-cache low-disk counter is reset to after it reaches zero, so the low-disk
	 * toast then reappears only after this many more low-disk persist attempts.
	 */
	private static final int PROMPT_LOW_DISK_SPACE_THRESHOLD = 60;
	private static final int EVENT_PICTURE_REDUCE_SIZE = 35 * 1024;
	/**
	 * Level used when the no-argument constructor is chosen; getLevel returns it.
	 */
	private Level mLevel = Level.NONCOERCIVE;
	
	public EntityAction() {
		
	}
	
	public EntityAction(Level level) {
		this.mLevel = level;
	}
	
	/**
	 * Only whitelist-enabled sources with a card carrying a non-empty identity number get a
	 * usage-count update; execute calls this only for TYPE_IDCARD and reports no error from it.
	 */
	private void updateWhitelistUsageCountIfNeeded(Context context, AuthenticateCache cache) {
		if (!cache.mSource.isWhitelistEnabled()) {
			return;
		}
		String identityNumber = cache.getCitizenIdentityCard() != null ? cache.getCitizenIdentityCard().getIdentityNumber() : null;
		if (TextUtils.isEmpty(identityNumber)) {
			return;
		}
		WorkbenchRepository.getInstance().local().updateWhitelistUsageCount(context, identityNumber);
	}
	
	/**
	 * Fills a missing device id from the settings first, falling back to the serial number, which
	 * is then also stored in DeviceInfo. The result is written into the source so later logs reuse
	 * it without repeating the lookup.
	 */
	private void invalidateDeviceIdIfNull(Context context, AuthenticateCache cache) {
		if (!TextUtils.isEmpty(cache.mSource.getDeviceId())) {
			return;
		}
		String deviceId = SettingManager.getDefault().getDeviceId(context);
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = SerialnoManager.getSerialno();
			DeviceInfo.setSerialno(deviceId);
		}
		cache.mSource.setDeviceId(deviceId);
	}
	
	/**
	 * Returns false whenever the source never saves event logs or the authentication is marked as
	 * duplicated.
	 */
	private boolean shouldPersistEventLog(Context context, AuthenticateCache cache) {
		if (cache.mSource.isNeverSavingEventLog()) {
			return false;
		}
		// Successes qualify on their own. Failures need failed-log persistence enabled, and for
		// one-to-many or card-combination verification they also need a matched person; for
		// example, a failed one-to-many attempt with no person info gives false even when failed
		// logs are enabled.
		boolean shouldPersist = (cache.getStatus() == AuthenticateStatus.SUCCEEDED
				|| (cache.mSource.isPersistFailedEventLog()
						&& !(VerifyType.isOneToMany(cache.mVerifyType) && cache.getPersonInfo() == null)
						&& !(VerifyType.isCardCombinationVerification(cache.mVerifyType) && cache.getPersonInfo() == null)));
		if (!shouldPersist) {
			return false;
		}
		/*
		 * Don't need persist duplicate event log.
		 */
		if (cache.isDuplicatedAuthentication()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Compares whole seconds by integer division, not the raw difference: 5400 and 5999 give 5 and
	 * 5, so true, while 5999 and 6000 give 5 and 6, so false although they are only 1 ms apart.
	 */
	private boolean shouldCheckRedundantEventLog(long currentAuthTime,
	        long lastValidSuccessAuthTime) {
		if (currentAuthTime / 1000 - lastValidSuccessAuthTime / 1000 == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Insert/Update the event log, return true if successful, otherwise return false.
	 * 
	 */
	private boolean persistVerificationLog(Context context, AuthenticateCache cache) {
		// Cancellation is checked again before each costly step, so a cancelled authentication
		// writes as little as possible.
		if (isCancelled()) {
			return false;
		}
		/*
	         * Insert event log failed on low or full disk.   
	         */
		boolean extremeLowDiskSpace = false;
		// The counter is decremented on every low-disk attempt that has a callback; when it drops
		// to zero or below it is reset to the threshold and a low-disk toast is sent.
		if (DiskUtils.isLowDiskSpace()) {
			if (cache.mCallback != null && cache.mPromptLowDiskSpace.decrementAndGet() <= 0) {
				cache.mPromptLowDiskSpace.set(PROMPT_LOW_DISK_SPACE_THRESHOLD);
				AuthenticateResponse response = new AuthenticateResponse(AuthenticateResponse.CODE_TOAST_MESSAGE, context.getString(R.string.workbench_authenticate_message_low_disk_space));
				cache.mCallback.onResponse(this, cache.mVerifyType, response);
			}
			extremeLowDiskSpace = DiskUtils.isExtremeLowDiskSpace();
			// On an extremely full disk without circular picture deletion, nothing is written and
			// true is returned; the full-disk toast is the only signal.
			if (extremeLowDiskSpace) {
				if (!cache.mSource.isEventPictureCircularDeletingEnabled()) {
					if (cache.mCallback != null) {
						AuthenticateResponse response = new AuthenticateResponse(AuthenticateResponse.CODE_TOAST_MESSAGE, context.getString(R.string.workbench_authenticate_message_insert_event_log_failed_on_full_disk));
						cache.mCallback.onResponse(this, cache.mVerifyType, response);
					}
					return true;
				}
				// With circular deletion enabled, the 32 oldest verification pictures are removed
				// to make room before writing.
				deleteOldestVerificationPicture(context, 32);
			}
		}
		if (isCancelled() || !cache.validateVerifyType()) {
			return false;
		}
		// Passed to Date as milliseconds. The same value feeds the same-second redundancy check
		// and becomes the new last entity timestamp on success.
		long timeSeconds = cache.getAuthenticateTimestamp();
		String date = SettingManager.sEventDateTimeFormat.format(new Date(timeSeconds));
		//1. event log
		Personnel person = (Personnel)cache.getPersonInfo().clone();
		byte[] buf = Arrays.copyOf(cache.getPreviewFrameBuf(), cache.getPreviewFrameBuf().length);
		int width = cache.getPreviewFrameWidth();
		int height = cache.getPreviewFrameHeight();
		VerificationLog log = new VerificationLog();
		log.setPin(person.getPin());
		log.setUserProfile(person.getUserProfile());
		log.setDate(date);
		invalidateDeviceIdIfNull(context, cache);
		log.setDeviceId(cache.mSource.getDeviceId());
		log.setStatus(AuthenticateStatus.asIDVerifyLogStatus(cache.getStatus()));
		log.setVerifyType(cache.mVerifyType);
        // Only when this authentication falls in the same second as the last stored one is the
        // database asked whether an equivalent log exists; a match returns true with nothing
        // written.
        if (this.shouldCheckRedundantEventLog(timeSeconds, cache.getLastEntityTimestamp())) {
            if (WorkbenchRepository.getInstance().local().isRedundantAuthentication(context, log)) {
                return true;
            }
        }
		if (isCancelled()) {
			return false;
		}
		//2. picture
        String path = SettingManager.getDefault().createVerificationPicturePath(context, person.getPin(), person.getUserProfile().getId(), date);
        // The picture file is written before any row, so the log row is only inserted once its
        // image exists.
        boolean success = YuvImageHelper.saveYuvImage(path, buf, width, height, 30);
        if (success) {
            // 3.1. Insert event log.
            success = WorkbenchRepository.getInstance().local().saveVerificationLog(context, log);
            if (success) {
                // 3.2. Insert event picture.
                VerificationPicture picture = new VerificationPicture();
                picture.setData(path);
                picture.setDate(date);
                picture.setVerificationLog(log);
                picture.setPin(person.getPin());
                picture.setUserProfile(log.getUserProfile());
                picture.setFormat(0);
                success = WorkbenchRepository.getInstance().local().saveVerificationPicture(context, picture);
                // The last entity timestamp advances only after both the log and picture rows are
                // saved, so the same-second check compares against the last fully stored event.
                if (success) {
                    /** Update the last authentication time. */ 
                    cache.setLastEntityTimestamp(timeSeconds);
                } else {
                    Log.e(TAG, "Failed to save event picture(1)");
                }
            } else {
            	Log.e(TAG, "Failed to save event log");
            }
        } else {
            Log.e(TAG, "Failed to save event picture(0)");
        }
        // Any failure in the picture, log or picture-row step deletes the image file at path.
        if (!success) {
        	FileUtils.deleteFile(path);
        }
        
        if (!success && cache.mCallback != null) {
            Log.e(TAG, "Failed to save verification log");
            // Picks the low-memory text when an extremely low disk was detected earlier in this
            // call, otherwise the generic insert-failure text.
            AuthenticateResponse response = new AuthenticateResponse(AuthenticateResponse.CODE_TOAST_MESSAGE, context.getString(extremeLowDiskSpace ? R.string.workbench_authenticate_message_insert_event_log_failed_on_low_memory : R.string.workbench_authenticate_message_insert_event_log_failed));
            cache.mCallback.onResponse(this, cache.mVerifyType, response);
        }

        return success;
	}
	
	private void deleteOldestVerificationPicture(Context context, int numToDelete) {
		WorkbenchRepository.getInstance().local().deleteOldestVerificationPicture(context, numToDelete);
	}
	
	/**
	 * Saves the id photo of the given card and returns the stored {@link IDPhoto}.
	 * 
	 */
	private IDPhoto persistIDPhoto(Context context, CitizenIdentityCard idCardInfo, byte[] buf) {
		// Reuses the stored photo when its file is still valid. Otherwise it decodes buf, saves
		// the bitmap at quality 100 in the default format and recycles it. On any failure the path
		// becomes null, but a photo record is still saved and returned, so the caller always gets
		// a non-null IDPhoto.
		String identityNumber = idCardInfo.getIdentityNumber();
		IDPhoto photo = WorkbenchRepository.getInstance().local().getIdPhoto(context, identityNumber);
		/* Don't need generate duplicate photo picture. */
		if (photo != null && FileUtils.valid(photo.getData())) {
			return photo;
		}
		String path = SettingManager.getDefault().createIDPhotoPath(context, identityNumber);
		//1. save id photo.
		boolean success = false;
		if (!TextUtils.isEmpty(path) && buf != null) {
			Bitmap bmp = IDPhotoHelper.bytes2bitmap(buf);
			if (bmp != null) {
				success = BitmapHelper.saveBitmap(path, bmp, SettingManager.DEFAULT_IMAGE_FORMAT, 100);
				bmp.recycle();
			}
		}
		if (!success) {
			path = null;
			Log.w(TAG, "Failed to save id photo.");
		}
		if (photo == null) {
			photo = new IDPhoto(idCardInfo, path, 0);
		} else {
			photo.setData(path);
			photo.setFormat(0);
		}
		WorkbenchRepository.getInstance().local().saveIDPhoto(context, photo);
		return photo;
	}
	
	/**
	 * Inserts/Updates a id verify log, if success then returns true, otherwise false
	 * 
	 */
	private boolean persistIDVerifyLog(Context context, AuthenticateCache cache) {
		// Same disk and cancellation preamble as persistVerificationLog, except that circular
		// deletion removes the oldest id-verify pictures.
		if (isCancelled()) {
			return false;
		}
		boolean extremeLowDiskSpace = false;
		if (DiskUtils.isLowDiskSpace()) {
			if (cache.mCallback != null && cache.mPromptLowDiskSpace.decrementAndGet() <= 0) {
				cache.mPromptLowDiskSpace.set(PROMPT_LOW_DISK_SPACE_THRESHOLD);
				AuthenticateResponse response = new AuthenticateResponse(AuthenticateResponse.CODE_TOAST_MESSAGE, context
				        .getString(R.string.workbench_authenticate_message_low_disk_space));
				cache.mCallback.onResponse(this, cache.mVerifyType, response);
			}
			extremeLowDiskSpace = DiskUtils.isExtremeLowDiskSpace();
			if (extremeLowDiskSpace) {
				if (!cache.mSource.isEventPictureCircularDeletingEnabled()) {
					if (cache.mCallback != null) {
						AuthenticateResponse response = new AuthenticateResponse(AuthenticateResponse.CODE_TOAST_MESSAGE, context
								.getString(R.string.workbench_authenticate_message_insert_event_log_failed_on_full_disk));
						cache.mCallback.onResponse(this, cache.mVerifyType, response);
					}
					return true;
				}
				this.deleteOldestIdVerifyPicture(context, 32);
			}
		}
		if (isCancelled() || !cache.validateVerifyType()) {
			return false;
		}
		WorkbenchVisitorInfo visitorInfo = null;
		if (cache.getVisitorInfo() != null) {
			visitorInfo = (WorkbenchVisitorInfo) cache.getVisitorInfo().clone();
		}
		// The card row is saved, and the id photo stored, before the cancellation check below, so
		// both can exist even when no log follows.
		CitizenIdentityCard idCardInfo = (CitizenIdentityCard) cache.getCitizenIdentityCard().clone();
		byte[] idPhotoBuf = Arrays.copyOf(cache.getIdPhotoBuf(), cache.getIdPhotoBuf().length);
		// id card info
		WorkbenchRepository.getInstance().local().saveIDCard(context, idCardInfo);
		//1. id photo
		IDPhoto photo = persistIDPhoto(context, idCardInfo, idPhotoBuf);
		//2. picture
		if (isCancelled()) {
			return false;
		}
		byte[] previewFrameBuf = Arrays.copyOf(cache.getPreviewFrameBuf(),
		        cache.getPreviewFrameBuf().length);
		int previewFrameWidth = cache.getPreviewFrameWidth();
		int previewFrameHeight = cache.getPreviewFrameHeight();
		long timeSeconds = cache.getAuthenticateTimestamp();
		String date = SettingManager.sEventDateTimeFormat.format(new Date(timeSeconds));
		String path = SettingManager.getDefault().createIDVerifyPicturePath(context, idCardInfo.getIdentityNumber(), date);
		//3. log
		IDVerifyLog log = new IDVerifyLog();
		log.setCitizenIdentityCard(idCardInfo);
		log.setIdPhoto(photo);
		log.setDate(date);
		invalidateDeviceIdIfNull(context, cache);
		log.setDeviceId(cache.mSource.getDeviceId());
		log.setStatus(AuthenticateStatus.asIDVerifyLogStatus(cache.getStatus()));
		// The stored verify type comes from the source's id-card verification mode, not from
		// cache.mVerifyType.
		log.setVerifyType(cache.mSource.getIdCardVerificationMode());
		log.setScenePicture(path);
		log.setScenePictureFormat(0);
		// Visitor name, visitee pin and phone are copied only when visitor info was present in the
		// cache.
		if (visitorInfo != null) {
			log.setVerifiedName(visitorInfo.getVisitorName());
			log.setVisiteePin(visitorInfo.getVisiteePin());
			log.setPhone(visitorInfo.getVisitorPhoneNumber());
		}
		// Same-second redundancy check as in persistVerificationLog; a redundant log returns true
		// without writing the scene picture.
		if (this.shouldCheckRedundantEventLog(timeSeconds, cache.getLastEntityTimestamp())) {
			if (WorkbenchRepository.getInstance().local().isRedundantAuthentication(context, log)) {
				return true;
			}
		}
		/** If the current authentication user is canceled, shouldn't recorded anything. */
		if (isCancelled()) {
			return false;
		}
		// The scene picture is written first; if the log insert then fails, the picture file is
		// deleted so no image is left without its row.
		boolean success = YuvImageHelper.saveYuvImage(path, previewFrameBuf, previewFrameWidth, previewFrameHeight, 30);
		if (!success) {
			FileUtils.deleteFile(path);
			Log.e(TAG, "Failed to save event picture");
		} else {
			success = WorkbenchRepository.getInstance().local().saveIDVerifyLog(context, log);
			if (!success) {
				FileUtils.deleteFile(log.getScenePicture());
			} else {
				/** Update the value of entity timestamp. */
				cache.setLastEntityTimestamp(timeSeconds);
			}
		}
		if (!success && cache.mCallback != null) {
			Log.e(TAG, "Failed to save id verify log");
			AuthenticateResponse response = new AuthenticateResponse(AuthenticateResponse.CODE_TOAST_MESSAGE, context
			        .getString(extremeLowDiskSpace ? R.string.workbench_authenticate_message_insert_event_log_failed_on_low_memory
			                : R.string.workbench_authenticate_message_insert_event_log_failed));
			cache.mCallback.onResponse(this, cache.mVerifyType, response);
		}
		
		return success;
	}
	
	/**
	 * Inserts/Updates a Ctid log, if success then returns true, otherwise false
	 * 
	 */
	private boolean persistCtidLog(Context context, AuthenticateCache cache) {
		// Mirrors persistIDVerifyLog, but the card is built from the CTID number and name and
		// saved only if absent, no id photo is stored, the verify type is the fixed value 4, and
		// the verified name comes from the card.
		if (isCancelled()) {
			return false;
		}
		boolean extremeLowDiskSpace = false;
		if (DiskUtils.isLowDiskSpace()) {
			if (cache.mCallback != null && cache.mPromptLowDiskSpace.decrementAndGet() <= 0) {
				cache.mPromptLowDiskSpace.set(PROMPT_LOW_DISK_SPACE_THRESHOLD);
				AuthenticateResponse response = new AuthenticateResponse(AuthenticateResponse.CODE_TOAST_MESSAGE, context
				        .getString(R.string.workbench_authenticate_message_low_disk_space));
				cache.mCallback.onResponse(this, cache.mVerifyType, response);
			}
			extremeLowDiskSpace = DiskUtils.isExtremeLowDiskSpace();
			if (extremeLowDiskSpace) {
				if (!cache.mSource.isEventPictureCircularDeletingEnabled()) {
					if (cache.mCallback != null) {
						AuthenticateResponse response = new AuthenticateResponse(AuthenticateResponse.CODE_TOAST_MESSAGE, context
								.getString(R.string.workbench_authenticate_message_insert_event_log_failed_on_full_disk));
						cache.mCallback.onResponse(this, cache.mVerifyType, response);
					}
					return true;
				}
				// Circular deletion here also removes id-verify pictures, the same store
				// persistIDVerifyLog uses.
				this.deleteOldestIdVerifyPicture(context, 32);
			}
		}
		if (isCancelled() || !cache.validateVerifyType()) {
			return false;
		}
		WorkbenchVisitorInfo visitorInfo = null;
		if (cache.getVisitorInfo() != null) {
			visitorInfo = (WorkbenchVisitorInfo) cache.getVisitorInfo().clone();
		}
		CitizenIdentityCard idCardInfo = EntityUtils.asCitizenIdentityCard(cache.getCtidInfo().getIdentityNumber(),
		        cache.getCtidInfo().getName());
		// Skipping the save for an existing card keeps the card already stored for that identity
		// number.
		if (!WorkbenchRepository.getInstance().local().hasIDCardExisted(context, idCardInfo.getIdentityNumber())) {
			// id card info
			WorkbenchRepository.getInstance().local().saveIDCard(context, idCardInfo);
		}
		
		//1. picture
		if (isCancelled()) {
			return false;
		}
		byte[] previewFrameBuf = Arrays.copyOf(cache.getPreviewFrameBuf(),
		        cache.getPreviewFrameBuf().length);
		int previewFrameWidth = cache.getPreviewFrameWidth();
		int previewFrameHeight = cache.getPreviewFrameHeight();
		long timeSeconds = cache.getAuthenticateTimestamp();
		String date = SettingManager.sEventDateTimeFormat.format(new Date(timeSeconds));
		String path = SettingManager.getDefault().createIDVerifyPicturePath(context, idCardInfo.getIdentityNumber(), date);
		//2. log
		IDVerifyLog log = new IDVerifyLog();
		log.setCitizenIdentityCard(idCardInfo);
		log.setDate(date);
		invalidateDeviceIdIfNull(context, cache);
		log.setDeviceId(cache.mSource.getDeviceId());
		log.setStatus(AuthenticateStatus.asIDVerifyLogStatus(cache.getStatus()));
		log.setVerifyType(4);
		log.setScenePicture(path);
		log.setScenePictureFormat(0);
		log.setVerifiedName(idCardInfo.getName());
		if (visitorInfo != null) {
			log.setVisiteePin(visitorInfo.getVisiteePin());
			log.setPhone(visitorInfo.getVisitorPhoneNumber());
		}
		// A redundant log within the same second returns true before any file is written.
		if (this.shouldCheckRedundantEventLog(timeSeconds, cache.getLastEntityTimestamp())) {
			if (WorkbenchRepository.getInstance().local().isRedundantAuthentication(context, log)) {
				return true;
			}
		}
		/** If the current authentication user is canceled, shouldn't recorded anything. */
		if (isCancelled()) {
			return false;
		}
		// The log is inserted only after the picture is saved; a failed insert removes the picture
		// again.
		boolean success = YuvImageHelper.saveYuvImage(path, previewFrameBuf, previewFrameWidth, previewFrameHeight, 30);
		if (!success) {
			FileUtils.deleteFile(path);
			Log.e(TAG, "Failed to save event picture");
		} else {
			success = WorkbenchRepository.getInstance().local().saveIDVerifyLog(context, log);
			if (!success) {
				FileUtils.deleteFile(log.getScenePicture());
			} else {
				/** Update the value of entity timestamp. */
				cache.setLastEntityTimestamp(timeSeconds);
			}
		}
		if (!success && cache.mCallback != null) {
			Log.e(TAG, "Failed to save id verify log");
			AuthenticateResponse response = new AuthenticateResponse(AuthenticateResponse.CODE_TOAST_MESSAGE, context
			        .getString(extremeLowDiskSpace ? R.string.workbench_authenticate_message_insert_event_log_failed_on_low_memory
			                : R.string.workbench_authenticate_message_insert_event_log_failed));
			cache.mCallback.onResponse(this, cache.mVerifyType, response);
		}
		
		return success;
	}
	
	private void deleteOldestIdVerifyPicture(Context context, int numToDelete) {
		WorkbenchRepository.getInstance().local().deleteOldestIdVerifyPicture(context, numToDelete);
	}
	
	/**
	 * Throws IllegalStateException when the cache or the data required for its verify type is
	 * missing. It returns SUCCEEDED when nothing needs recording, when the limit blocks recording,
	 * or after a persist call whatever that call returned. It returns TERMINATED on cancellation,
	 * an invalid verify type or UNKNOWN, and PENDING after locking the cache when the preview
	 * image is stale.
	 */
	@Override
	public State execute(Context context, AuthenticateCache cache) throws Exception {
		if (cache == null) {
			throw new IllegalStateException("The authenticate info is unavailable.");
		}
		if (!this.shouldPersistEventLog(context, cache)) {
			return State.SUCCEEDED;
		}
		//1. update the usage count if needed, do not notify the user if any error occurs
		if (cache.mVerifyType == VerifyType.TYPE_IDCARD) {
			updateWhitelistUsageCountIfNeeded(context, cache);
		}
		//2. check max event log limit
		if (WorkbenchRepository.getInstance().local().isEventLogLimitExceeded(context)) {
			if (!cache.mSource.isEventLogCircularDeletingEnabled()) {
				if (cache.mCallback != null) {
					AuthenticateResponse response = new AuthenticateResponse(AuthenticateResponse.CODE_TOAST_MESSAGE, context
					        .getString(R.string.workbench_authenticate_message_insert_event_log_failed_on_capacity_limit_exceeded));
					cache.mCallback.onResponse(this, cache.mVerifyType, response);
				}
				return State.SUCCEEDED;
			}
			if (isCancelled()) {
				return State.TERMINATED;
			}
			WorkbenchRepository.getInstance().local().deleteEarliestEventLog(context);
		}
		// Rechecked after the possible deletion, because cancellation or a changed verify type may
		// occur meanwhile.
		if (isCancelled() || !cache.validateVerifyType()) {
			return State.TERMINATED;
		}
		//3. do persist
		if (cache.mVerifyType == VerifyType.UNKNOWN) {
			return State.TERMINATED;
		} else if (cache.mVerifyType == VerifyType.TYPE_IDCARD) {
            if (cache.getCitizenIdentityCard() == null) {
                throw new IllegalStateException("The id card info is unavailable.");
            }
            if (TextUtils.isEmpty(cache.getCitizenIdentityCard().getIdentityNumber())) {
                throw new IllegalStateException("The identity number is empty.");
            }
            // A stale preview frame must not become the scene picture, so the cache is locked and
            // PENDING returned with nothing persisted.
            if (cache.mIsPreviewImageStale) {
            	cache.mLocked.set(true);
                return State.PENDING;
            }
            this.persistIDVerifyLog(context, cache);
        } else if (cache.mVerifyType == VerifyType.TYPE_CTID) {
            if (cache.getCtidInfo() == null) {
                throw new IllegalStateException("The ctid info is unavailable.");
            }
            if (TextUtils.isEmpty(cache.getCtidInfo().getIdentityNumber())) {
                throw new IllegalStateException("The identity number is empty.");
            }
            if (cache.mIsPreviewImageStale) {
            	cache.mLocked.set(true);
                return State.PENDING;
            }
            this.persistCtidLog(context, cache);
        } else {
            // Personnel-based types need a person with a non-zero id; 0 is rejected as an empty
            // id.
            if (cache.getPersonInfo() == null) {
                throw new IllegalStateException("The person info is unavailable.");
            }
            if (cache.getPersonInfo().getId() == 0) {
                throw new IllegalStateException("The personnel id is empty.");
            }
            if (cache.mIsPreviewImageStale) {
            	cache.mLocked.set(true);
                return State.PENDING;
            }
            this.persistVerificationLog(context, cache);
        }
		return State.SUCCEEDED;
	}

	@Override
	public Type getType() {
		return Type.ENTITY;
	}

	@Override
	public Level getLevel() {
		return mLevel;
	}

}
