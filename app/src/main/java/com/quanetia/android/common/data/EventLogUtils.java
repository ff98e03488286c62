package com.quanetia.android.common.data;

import android.content.Context;

import com.quanetia.android.common.R;
import com.quanetia.android.util.ValidationUtils;

public class EventLogUtils {
	
	/**
	 * Only 0 and 1 have labels here; any other status falls back to the unknown string instead of
	 * throwing.
	 */
	public static String getStatusStringForVerificationLog(Context context, int status) {
        switch (status) {
	        case 0:
                return context.getString(R.string.zkbioid_authenticate_success);
	        case 1:
                return context.getString(R.string.zkbioid_authenticate_failure);
            default:
            		break;
        }
        return context.getString(R.string.unknown);
	}
	
	
	/**
	 * Same as the verification log, plus status 2 for the blacklist label.
	 */
	public static String getStatusStringForIDVerifyLog(Context context, int status) {
		switch (status) {
			case 0:
				return context.getString(R.string.zkbioid_authenticate_success);
			case 1:
				return context.getString(R.string.zkbioid_authenticate_failure);
			case 2:
				return context.getString(R.string.zkbioid_blacklist);
			default:
					break;
		}
		return context.getString(R.string.unknown);
	}
	
	/**
	 * The codes add up as flags: 4097 = 4096 + 1 (card + face), 257 = 256 + 1 (card +
	 * fingerprint), 4353 = 4096 + 256 + 1. Combinations not listed, and 0, give the unknown label.
	 */
	public static String getVerifyTypeString(Context context, int verifyType) {
		switch(verifyType) {
			case 4096: 
				return context.getString(R.string.zkbioid_face_identification);
			case 256:
				return context.getString(R.string.zkbioid_fingerprint_identification);
			case 4097: 
				return context.getString(R.string.zkbioid_card_face_verification);
			case 257:
				return context.getString(R.string.zkbioid_card_fingerprint_verification);
			case 4353:
				return context.getString(R.string.zkbioid_card_fingerprint_face_verification);
			case 1:
				return context.getString(R.string.zkbioid_card_verification);
			case 16:
				return context.getString(R.string.zkbioid_idcard_verification);
			case 32: 
				return context.getString(R.string.zkbioid_ctid_verification);
			default:
				break;
		}
		return context.getString(R.string.unknown);
	}
		
	/**
	 * Only modes 1 to 6 are labelled; any other mode returns the unknown string.
	 */
	public static String getIdcardVerificationModeString(Context context, int mode) {
	    switch (mode) {
	        case 1:
	            return context.getString(R.string.zkbioid_idcard_verification_type_face);
	        case 2:
	            return context.getString(R.string.zkbioid_idcard_verification_type_face_fp);
	        case 3:
	            return context.getString(R.string.zkbioid_idcard_verification_type_fp_face);
	        case 4:
	            return context.getString(R.string.zkbioid_ctid_verification);
	        case 5:
	            return context.getString(R.string.zkbioid_idcard_verification_type_face_ctid);
	        case 6:
	            return context.getString(R.string.zkbioid_idcard_verification_type_idcard_only);
		    default:
		        return context.getString(R.string.unknown);
	    }
	}
	
	/**
	 * Unlisted card types fall back to the ID card label, not unknown. For type 3, any number that
	 * fails the Taiwan check gets the Hong Kong/Macau label.
	 */
	public static String getCardType(Context context, int cardType, String identityNumber) {
		switch (cardType) {
			case 1:
				return context.getString(R.string.zkbioid_id_card);
			case 2:
				return context.getString(R.string.zkbioid_prp_card);
			case 3:
				boolean is_taiwan = ValidationUtils.isTaiwanIdentityNumber(identityNumber);
				return is_taiwan ? context.getString(R.string.zkbioid_taiwan_card) : context.getString(R.string.zkbioid_hongkong_macau_card);
			default:
				return context.getString(R.string.zkbioid_id_card);
		}
	}
}
