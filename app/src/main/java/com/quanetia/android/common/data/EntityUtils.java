package com.quanetia.android.common.data;

import com.quanetia.android.common.R;
import com.quanetia.android.db.entity.CitizenIdentityCard;
import com.quanetia.android.db.entity.UserProfile;
import com.quanetia.android.device.metadata.IdCardMetadata;
import com.quanetia.android.util.ValidationUtils;

/**
 * The auxiliary class to build various entities.
 */
public final class EntityUtils {
	
	/**
	 * Parses gender string to gender type.
	 * 
	 * @param gender The gender string 
	 * @return The gender type (1 male, 2 female, 0 unknown)
	 */
	public static int parseGender(String gender) {
		// Null, empty or unmatched text yields 0, since equalsIgnoreCase(null) returns false.
		int result = 0;
		if (MALE.equalsIgnoreCase(gender)) {
			result = 1;
		} else if (FEMALE.equalsIgnoreCase(gender)) {
			result = 2;
		}
		return result;
	} 
	
	/**
	 * Casts the specific gender type to the resource ID of user avatar
	 * @param genderType The gender type
	 * @return The resource ID of user avatar
	 */
	public static int asUserAvatarRes(int genderType) {
		// Any type other than 1 or 2, including 0, gets the generic avatar.
		int result = R.drawable.ic_default_avatar;
		if (genderType == 1) {
			result = R.drawable.ic_default_male_avatar;
		} else if (genderType == 2) {
			result = R.drawable.ic_default_female_avatar;
		}
		return result;
	}
	
	/**
	 * Builds a user profile from ID card metadata.
	 * 
	 * @param idCardMetadata The metadata of ID card
	 * @return A new user profile
	 */
	public static UserProfile asUserProfile(IdCardMetadata idCardMetadata) {
		final UserProfile userProfile = new UserProfile();
		attachUserProfileWithIdCardInfo(userProfile, idCardMetadata);
		return userProfile;
	}
	
	/**
	 * Builds a citizen identity card from identity number and name.
	 * 
	 * @param identityNumber The identity number
	 * @param name The user name
	 * @return The citizen identity card
	 */
	public static CitizenIdentityCard asCitizenIdentityCard(String identityNumber, String name) {
		final CitizenIdentityCard citizenIdentityCard = new CitizenIdentityCard();
		citizenIdentityCard.setIdentityNumber(identityNumber);
		citizenIdentityCard.setName(name);
		// Card type 3 is chosen when the number passes either the Taiwan check or the Hong
		// Kong/Macau check; otherwise it is 1. Type 2 is never produced by this overload.
		boolean isTaiwanHongkongOrMacau = ValidationUtils.isTaiwanIdentityNumber(identityNumber) ||  ValidationUtils.isHongkongOrMacauIdentityNumber(identityNumber);
		// 3: Taiwan/Hong Kong/Macau card, 1: ID card
		int cardType = isTaiwanHongkongOrMacau ? 3 : 1;
		citizenIdentityCard.setCardType(cardType);
		return citizenIdentityCard;
	}
	
	/**
	 * Casts ID card metadata to the citizen identity card.
	 * 
	 * @param idCardMetadata The metadata of ID card
	 * @return The citizen identity card
	 */
	public static CitizenIdentityCard asCitizenIdentityCard(IdCardMetadata idCardMetadata) {
		final CitizenIdentityCard citizenIdentityCard = new CitizenIdentityCard();
		attachCitizenIdentityCardWithIdCardInfo(citizenIdentityCard, idCardMetadata);
		return citizenIdentityCard;
	}
	
	/**
	 * Adds ID card info to the user profile.
	 * 
	 * @param userProfile The user profile
	 * @param idCardInfo The ID card info
	 */
	public static void attachUserProfileWithIdCardInfo(UserProfile userProfile, IdCardMetadata idCardInfo) {
		// Gender goes through parseGender, so card text other than the two constants is stored as
		// 0. Authority, validity, certificate number and card type are not carried into the
		// profile.
		userProfile.setAddress(idCardInfo.getAddress());
		userProfile.setBirthDate(idCardInfo.getBirth());
		userProfile.setName(idCardInfo.getName());
		userProfile.setGender(parseGender(idCardInfo.getGender()));
		userProfile.setIdentityNumber(idCardInfo.getId());
		userProfile.setNationality(idCardInfo.getNation());
		userProfile.setAlias(idCardInfo.getAlias());
	}
	
	/**
	 * Adds ID card info to the citizen identity card.
	 * 
	 * @param citizenIdentityCard The citizen identity card
	 * @param idCardInfo The ID card info
	 */
	public static void attachCitizenIdentityCardWithIdCardInfo(CitizenIdentityCard citizenIdentityCard, IdCardMetadata idCardInfo) {
		citizenIdentityCard.setAddress(idCardInfo.getAddress());
		citizenIdentityCard.setAuthority(idCardInfo.getAuthority());
		citizenIdentityCard.setBirthDate(idCardInfo.getBirth());
		citizenIdentityCard.setName(idCardInfo.getName());
		citizenIdentityCard.setGender(parseGender(idCardInfo.getGender()));
		citizenIdentityCard.setIdentityNumber(idCardInfo.getId());
		citizenIdentityCard.setNationality(idCardInfo.getNation());
		citizenIdentityCard.setAlias(idCardInfo.getAlias());
		citizenIdentityCard.setPeriodOfValidity(idCardInfo.getValidityTime());
		citizenIdentityCard.setCertificateNumber(idCardInfo.getCertificateNumber());
		citizenIdentityCard.setNumberOfIssues(idCardInfo.getNumberOfIssues());
		// Card type is copied from the metadata as is, unlike the two-argument overload, which
		// derives it from the identity number.
		citizenIdentityCard.setCardType(idCardInfo.getType());
	}
	
	/**
	 * Inverse of parseGender for 1 and 2. Any other value gives the unknown label, which
	 * parseGender maps back to 0.
	 */
	public static String asGenderString(int genderType) {
		String result = "未知";
		if (genderType == 1) {
			result = MALE;
		} else if (genderType == 2) {
			result = FEMALE;
		}
		return result;
	}
	
	/**
	 * parseGender compares card text against these two values, so they must match the gender text
	 * the card metadata returns.
	 */
	private static final String MALE = "男";
	private static final String FEMALE = "女";
	
	public static final String DAO_OPERATOR = "LOCAL";
	public static final String UNNAMED = "未命名";
}
