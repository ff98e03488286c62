/*
 * Turns the numeric codes stored in verification and ID verification log entries into localized
 * display strings, each method switching on one code and resolving a string resource through the
 * given Context. Every method falls back to a default string for codes it does not list, so an
 * unlisted code is shown as unknown (or as an ID card, for card types) instead of failing. The
 * methods share no state and can be called in any order.
 */
package com.quanetia.android.common.data;

import android.content.Context;

import com.quanetia.android.common.R;
import com.quanetia.android.common.config.VerifyType;
import com.quanetia.android.db.entity.IDVerifyLog;
import com.quanetia.android.db.entity.VerificationLog;
import com.quanetia.android.util.ValidationUtils;

public class EventLogUtils {
	
	/**
	 * Maps a verification log status to text: success and failure have their own strings, and any
	 * other value falls out of the switch to the unknown string after it.
	 */
	public static String getStatusStringForVerificationLog(Context context, int status) {
        switch (status) {
	        case VerificationLog.STATUS_SUCCESS:
                return context.getString(R.string.zkbioid_authenticate_success);
	        case VerificationLog.STATUS_FAILURE:
                return context.getString(R.string.zkbioid_authenticate_failure);
            default:
            		break;
        }
        return context.getString(R.string.unknown);
	}
	
	
	/**
	 * Works like the verification log mapping, but an ID verification log can also carry a
	 * blacklist status, which gets its own string.
	 */
	public static String getStatusStringForIDVerifyLog(Context context, int status) {
		switch (status) {
			case IDVerifyLog.STATUS_SUCCESS:
				return context.getString(R.string.zkbioid_authenticate_success);
			case IDVerifyLog.STATUS_FAILURE:
				return context.getString(R.string.zkbioid_authenticate_failure);
			case IDVerifyLog.STATUS_BLACKLIST:
				return context.getString(R.string.zkbioid_blacklist);
			default:
					break;
		}
		return context.getString(R.string.unknown);
	}
	
	/**
	 * Covers the eight verify types listed in VerifyType; an unlisted type breaks out of the
	 * switch and yields the unknown string.
	 */
	public static String getVerifyTypeString(Context context, int verifyType) {
		switch(verifyType) {
			case VerifyType.TYPE_FACE: 
				return context.getString(R.string.zkbioid_face_identification);
			case VerifyType.TYPE_FP:
				return context.getString(R.string.zkbioid_fingerprint_identification);
			case VerifyType.TYPE_CARD_FACE: 
				return context.getString(R.string.zkbioid_card_face_verification);
			case VerifyType.TYPE_CARD_FP:
				return context.getString(R.string.zkbioid_card_fingerprint_verification);
			case VerifyType.TYPE_CARD_FP_FACE:
				return context.getString(R.string.zkbioid_card_fingerprint_face_verification);
			case VerifyType.TYPE_CARD:
				return context.getString(R.string.zkbioid_card_verification);
			case VerifyType.TYPE_IDCARD:
				return context.getString(R.string.zkbioid_idcard_verification);
			case VerifyType.TYPE_CTID: 
				return context.getString(R.string.zkbioid_ctid_verification);
			default:
				break;
		}
		return context.getString(R.string.unknown);
	}
		
	/**
	 * Names the verification mode recorded in an ID verify log; here the default branch returns
	 * the unknown string directly instead of breaking out of the switch.
	 */
	public static String getIdcardVerificationModeString(Context context, int mode) {
	    switch (mode) {
	        case IDVerifyLog.VERIFY_TYPE_FACE:
	            return context.getString(R.string.zkbioid_idcard_verification_type_face);
	        case IDVerifyLog.VERIFY_TYPE_FACE_PLUS_FP:
	            return context.getString(R.string.zkbioid_idcard_verification_type_face_fp);
	        case IDVerifyLog.VERIFY_TYPE_FP_PLUS_FACE:
	            return context.getString(R.string.zkbioid_idcard_verification_type_fp_face);
	        // Uses the same string as the CTID verify type in the method above.
	        case IDVerifyLog.VERIFY_TYPE_CTID:
	            return context.getString(R.string.zkbioid_ctid_verification);
	        case IDVerifyLog.VERIFY_TYPE_FACE_CTID:
	            return context.getString(R.string.zkbioid_idcard_verification_type_face_ctid);
	        case IDVerifyLog.VERIFY_TYPE_IDCARD_ONLY:
	            return context.getString(R.string.zkbioid_idcard_verification_type_idcard_only);
		    default:
		        return context.getString(R.string.unknown);
	    }
	}
	
	/**
	 * Codes follow those EntityUtils assigns (1 for an ID card, 3 for a Taiwan, Hong Kong or Macau
	 * card); 2 has its own resource, and any other code is shown as an ID card.
	 */
	public static String getCardType(Context context, int cardType, String identityNumber) {
		switch (cardType) {
			case 1:
				return context.getString(R.string.zkbioid_id_card);
			case 2:
				return context.getString(R.string.zkbioid_prp_card);
			case 3:
				// Type 3 covers several regions, so the identity number decides: a Taiwan number
				// gives the Taiwan label, and anything else the Hong Kong/Macau label.
				boolean is_taiwan = ValidationUtils.isTaiwanIdentityNumber(identityNumber);
				return is_taiwan ? context.getString(R.string.zkbioid_taiwan_card) : context.getString(R.string.zkbioid_hongkong_macau_card);
			default:
				return context.getString(R.string.zkbioid_id_card);
		}
	}
}
