/*
 * Wraps either an identity-card verification record or a verification record plus its picture
 * path, and gives list and detail code one set of getters. Each getter tries the IDVerifyLog
 * first, then the VerificationLog, usually through its nested card or profile. If the needed
 * record is absent, the getter returns a fixed default such as null, 0, -1 or 1. Each constructor
 * sets only one record, so exactly one branch applies for a given instance. A selected flag is
 * kept alongside for list UI.
 */
package com.quanetia.android.module.data.model;

import android.text.TextUtils;

import com.quanetia.android.db.entity.IDVerifyLog;
import com.quanetia.android.db.entity.VerificationLog;

public class EventLog {
	/**
	 * Values returned by getStatus. UNKNOWN matches the -1 it returns when neither record is set.
	 */
	public static final int EVENT_STATUS_SUCCESS = 0;
	public static final int EVENT_STATUS_FAILURE = 1;
	public static final int EVENT_STATUS_BLACKLIST = 2;
	public static final int EVENT_STATUS_UNKNOWN = -1;

	private IDVerifyLog mIDVerifyLog;
	private String mEventPicturePath;
	private VerificationLog mVerificationLog;
	/**
	 * List selection state only. It is not stored in either record.
	 */
	private boolean selected;

	public EventLog(VerificationLog item, String path) {
		mVerificationLog = item;
		mEventPicturePath = path;
	}

	/**
	 * The picture path comes from the record's scene picture. A null record leaves both fields
	 * null, and getType then reports VERIFICATION_LOG.
	 */
	public EventLog(IDVerifyLog item) {
		mIDVerifyLog = item;
		mEventPicturePath = item != null ? item.getScenePicture() : null;
	}

	public long getId() {
		if (mIDVerifyLog != null) {
			return mIDVerifyLog.getId();
		} else if (mVerificationLog != null) {
			return mVerificationLog.getId();
		}
		// 0 when neither record is set.
		return 0;
	}

	/**
	 * Decided only by whether the IDVerifyLog is present. Every other case, including an empty
	 * instance, counts as VERIFICATION_LOG.
	 */
	public int getType() {
		if (mIDVerifyLog != null) {
			return EventLogType.ID_VERIFY_LOG;
		}
		return EventLogType.VERIFICATION_LOG;
	}

	public String getPin() {
		if (mVerificationLog != null && mVerificationLog.getUserProfile() != null) {
			return mVerificationLog.getUserProfile().getPin();
		}
		return null;
	}

	/**
	 * For card records, a non-empty verified name wins over the card's printed name. For example,
	 * a verified name of "" falls through to the card name.
	 */
	public String getName() {
		if (mIDVerifyLog != null && mIDVerifyLog.getCitizenIdentityCard() != null) {
			if (!TextUtils.isEmpty(mIDVerifyLog.getVerifiedName())) {
				return mIDVerifyLog.getVerifiedName();
			} else {
				return mIDVerifyLog.getCitizenIdentityCard().getName();
			}
		} else if (mVerificationLog != null && mVerificationLog.getUserProfile() != null) {
			return mVerificationLog.getUserProfile().getName();
		}
		return null;
	}

	public String getIdentityNumber() {
		if (mIDVerifyLog != null && mIDVerifyLog.getCitizenIdentityCard() != null) {
			return mIDVerifyLog.getCitizenIdentityCard().getIdentityNumber();
		} else if (mVerificationLog != null && mVerificationLog.getUserProfile() != null) {
			return mVerificationLog.getUserProfile().getIdentityNumber();
		}
		return null;
	}

	public int getGender() {
		if (mIDVerifyLog != null && mIDVerifyLog.getCitizenIdentityCard() != null) {
			return mIDVerifyLog.getCitizenIdentityCard().getGender();
		} else if (mVerificationLog != null && mVerificationLog.getUserProfile() != null) {
			return mVerificationLog.getUserProfile().getGender();
		}
		// -1 when there is no card or profile.
		return -1;
	}

	public String getNationality() {
		if (mIDVerifyLog != null && mIDVerifyLog.getCitizenIdentityCard() != null) {
			return mIDVerifyLog.getCitizenIdentityCard().getNationality();
		} else if (mVerificationLog != null && mVerificationLog.getUserProfile() != null) {
			return mVerificationLog.getUserProfile().getNationality();
		}
		return null;
	}

	public String getBirthDate() {
		if (mIDVerifyLog != null && mIDVerifyLog.getCitizenIdentityCard() != null) {
			return mIDVerifyLog.getCitizenIdentityCard().getBirthDate();
		} else if (mVerificationLog != null && mVerificationLog.getUserProfile() != null) {
			return mVerificationLog.getUserProfile().getBirthDate();
		}
		return null;
	}

	public String getAddress() {
		if (mIDVerifyLog != null && mIDVerifyLog.getCitizenIdentityCard() != null) {
			return mIDVerifyLog.getCitizenIdentityCard().getAddress();
		} else if (mVerificationLog != null && mVerificationLog.getUserProfile() != null) {
			return mVerificationLog.getUserProfile().getAddress();
		}
		return null;
	}

	/**
	 * This getter and the four card-only getters below it give null, or 0 for the issue count, on
	 * verification records.
	 */
	public String getAuthority() {
		if (mIDVerifyLog != null && mIDVerifyLog.getCitizenIdentityCard() != null) {
			return mIDVerifyLog.getCitizenIdentityCard().getAuthority();
		}
		return null;
	}

	public String getPeriodOfValidity() {
		if (mIDVerifyLog != null && mIDVerifyLog.getCitizenIdentityCard() != null) {
			return mIDVerifyLog.getCitizenIdentityCard().getPeriodOfValidity();
		}
		return null;
	}

	public int getCardType() {
		if (mIDVerifyLog != null && mIDVerifyLog.getCitizenIdentityCard() != null) {
			return mIDVerifyLog.getCitizenIdentityCard().getCardType();
		}
		// Defaults to 1 with no card, which covers every verification record.
		return 1;
	}

	public String getAlias() {
		if (mIDVerifyLog != null && mIDVerifyLog.getCitizenIdentityCard() != null) {
			return mIDVerifyLog.getCitizenIdentityCard().getAlias();
		}
		return null;
	}

	public String getCertificateNumber() {
		if (mIDVerifyLog != null && mIDVerifyLog.getCitizenIdentityCard() != null) {
			return mIDVerifyLog.getCitizenIdentityCard().getCertificateNumber();
		}
		return null;
	}

	public int getNumberOfIssues() {
		if (mIDVerifyLog != null && mIDVerifyLog.getCitizenIdentityCard() != null) {
			return mIDVerifyLog.getCitizenIdentityCard().getNumberOfIssues();
		}
		return 0;
	}

	/**
	 * Only verification records carry a card number. Identity-card records give null.
	 */
	public String getCardNo() {
		if (mVerificationLog != null && mVerificationLog.getUserProfile() != null) {
			return mVerificationLog.getUserProfile().getCardNo();
		}
		return null;
	}

	public int getVerifyType() {
		if (mIDVerifyLog != null) {
			return mIDVerifyLog.getVerifyType();
		} else if (mVerificationLog != null) {
			return mVerificationLog.getVerifyType();
		}
		return -1;
	}

	/**
	 * Raw codes 0, 1 and 2 map onto the constants. The constants equal those codes, so any other
	 * code passes through unchanged: a raw 5 returns 5. The verification record is checked second,
	 * so its status would replace the card status if both were set.
	 */
	public int getStatus() {
		int status = -1;
		int idVerifyStatus = -1;
		int verifyStatus = -1;

		if (mIDVerifyLog != null) {
			idVerifyStatus = mIDVerifyLog.getStatus();

			status = idVerifyStatus;
			if (idVerifyStatus == 0) {
				status = EVENT_STATUS_SUCCESS;
			}
			if (idVerifyStatus == 1) {
				status = EVENT_STATUS_FAILURE;
			}
			if (idVerifyStatus == 2) {
				status = EVENT_STATUS_BLACKLIST;
			}
		}

		if (mVerificationLog != null) {
			verifyStatus = mVerificationLog.getStatus();

			status = verifyStatus;
			if (verifyStatus == 0) {
				status = EVENT_STATUS_SUCCESS;
			}
			if (verifyStatus == 1) {
				status = EVENT_STATUS_FAILURE;
			}
		}

		return status;
	}

	public String getDate() {
		if (mIDVerifyLog != null) {
			return mIDVerifyLog.getDate();
		} else if (mVerificationLog != null) {
			return mVerificationLog.getDate();
		}
		return null;
	}

	public String getDeviceId() {
		if (mIDVerifyLog != null) {
			return mIDVerifyLog.getDeviceId();
		} else if (mVerificationLog != null) {
			return mVerificationLog.getDeviceId();
		}
		return null;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getEventPicturePath() {
		return mEventPicturePath;
	}

	/**
	 * Returns either the identity card or the user profile, two different types, or null. Callers
	 * must test the type before using it.
	 */
	public Object getUserInfo() {
		if (mIDVerifyLog != null && mIDVerifyLog.getCitizenIdentityCard() != null) {
			return mIDVerifyLog.getCitizenIdentityCard();
		} else if (mVerificationLog != null && mVerificationLog.getUserProfile() != null) {
			return mVerificationLog.getUserProfile();
		}
		return null;
	}

}
