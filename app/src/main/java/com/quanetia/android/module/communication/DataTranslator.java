/*
 * Converts between the device's database entities and the beans exchanged by the communication
 * protocol, in both directions. Outbound methods copy entity fields into string fields, keep
 * gender and template type codes 1 and 2 and turn any other code into 0, reformat dates from the
 * compact stored form to the dashed bean form, and Base64-encode template bytes and scaled image
 * files. Inbound methods parse those strings back, keeping defaults when a number or date fails to
 * parse. They decode received photos into new files under storage directories and return entities
 * that point at those files. Every method is static, and the only shared state is the date formats
 * below.
 */
package com.quanetia.android.module.communication;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.quanetia.android.crypto.Base64Helper;
import com.quanetia.android.db.entity.BiometricImage;
import com.quanetia.android.db.entity.BiometricTemplate;
import com.quanetia.android.db.entity.Blacklist;
import com.quanetia.android.db.entity.IDVerifyLog;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.db.entity.PersonnelPhoto;
import com.quanetia.android.db.entity.UserAvatar;
import com.quanetia.android.db.entity.UserProfile;
import com.quanetia.android.db.entity.VerificationLog;
import com.quanetia.android.db.entity.Whitelist;
import com.quanetia.android.graphics.BitmapHelper;
import com.quanetia.android.gui.profile.StorageProfile;
import com.quanetia.android.io.FileUtils;
import com.quanetia.android.module.communication.bean.BiometricTemplateBean;
import com.quanetia.android.module.communication.bean.BlacklistBean;
import com.quanetia.android.module.communication.bean.EventLogBean;
import com.quanetia.android.module.communication.bean.FacePhotoBean;
import com.quanetia.android.module.communication.bean.UserBean;
import com.quanetia.android.module.communication.bean.UserPhotoBean;
import com.quanetia.android.module.communication.bean.VisitorLogBean;
import com.quanetia.android.module.communication.bean.WhitelistBean;
import com.quanetia.android.module.communication.provider.dao.BiometricImageDao;
import com.quanetia.android.util.Date;
import com.quanetia.android.util.ListUtils;
import com.quanetia.android.util.SimpleDateFormat;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DataTranslator {
	/**
	 * Size limit passed to BitmapHelper.scaleBitmapBySize before each photo or picture is
	 * Base64-encoded for upload.
	 */
	public static final int MAX_UPLOAD_MEDIA_SIZE = 200704;
	/**
	 * NO_WRAP produces Base64 on a single line with no line terminators, and decoding uses the
	 * same flag so both directions agree.
	 */
	public static final int ENCODER_FLAGS = Base64.NO_WRAP;

	public static final int DECODER_FLAGS = Base64.NO_WRAP;

	/**
	 * Kept false, so asBiometricTemplateBeanList drops face templates; with true they would be
	 * encoded through the same path as the other types.
	 */
	private static final boolean UPLOAD_FACE_TEMPLATE = false;
	private static final String EVENT_LOG_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Received and sent beans use this dashed pattern, while entities store dates in the compact
	 * yyyyMMddHHmmss pattern below; conversion parses with one format and formats with the other.
	 */
	public static final SimpleDateFormat sEventLogBeanDateFormat = new SimpleDateFormat(EVENT_LOG_DATE_FORMAT);
	public static final SimpleDateFormat sEventLogDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * The create-time and whitelist formats are aliases of the two instances above, so they are
	 * the very same objects and not separate copies.
	 */
	public static final SimpleDateFormat sCreateTimeDateFormat = sEventLogDateFormat;
	public static final SimpleDateFormat sWhitelistBeanDateTimeFormat = sEventLogBeanDateFormat;
	public static final SimpleDateFormat sWhitelistDateTimeFormat = sEventLogDateFormat;

	private DataTranslator() {

	}

	/**
	 * Both paths are resolved canonically, so '..' segments are collapsed, and the result is true
	 * only when the file lies strictly below the base. The separator is appended to the base
	 * before the prefix test so that a sibling such as base_extra does not match, and the base
	 * itself does not count as inside. An IOException during resolution counts as outside.
	 */
	private static boolean isInsideDirectory(Object directory, String fileName) {
		try {
			File base = new File(String.valueOf(directory)).getCanonicalFile();
			File file = new File(base, fileName).getCanonicalFile();
			return file.getPath().startsWith(base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	// biometric template bean
	private static int asBiometricTemplateBeanIndex(int index) {
		// Every bean index is sent as 0; the entity index travels in the no field instead, through
		// asBiometricTemplateBeanNo.
		return 0;
	}

	private static int asBiometricTemplateBeanNo(int index) {
		return index;
	}

	/**
	 * Type codes 1 and 2 pass through unchanged and every other code collapses to 0; for example 3
	 * becomes "0" in the bean.
	 */
	private static int asBiometricTemplateBeanType(int type) {
		switch (type) {
			case 1:
				return 1;
			case 2:
				return 2;
			default:
				;
		}
		return 0;
	}

	/**
	 * The context is not read here. Each numeric entity field becomes its decimal string, and the
	 * template bytes are Base64-encoded onto one line.
	 */
	public static BiometricTemplateBean asBiometricTemplateBean(Context context, BiometricTemplate template) {
		BiometricTemplateBean bean = new BiometricTemplateBean();
		bean.setFormat(String.valueOf(template.getFormat()));
		bean.setIndex(String.valueOf(asBiometricTemplateBeanIndex(template.getIndex())));
		bean.setMajorver(template.getVersion());
		bean.setNo(String.valueOf(asBiometricTemplateBeanNo(template.getIndex())));
		bean.setTmp(Base64Helper.encodeToString(template.getData(), ENCODER_FLAGS));
		bean.setType(String.valueOf(asBiometricTemplateBeanType(template.getType())));
		bean.setValid(String.valueOf(template.getValid()));
		return bean;
	}

	public static List<BiometricTemplateBean> asBiometricTemplateBeanList(Context context, List<BiometricTemplate> templates) {
		List<BiometricTemplateBean> beans = new ArrayList<>();
		// Output keeps the input order minus any skipped face templates, and an empty input yields
		// an empty list.
		for (BiometricTemplate template : templates) {
			// type 2 templates are not uploaded
			if (!UPLOAD_FACE_TEMPLATE && template.getType() == BiometricTemplate.TYPE_FACE) {
				continue;
			}
			beans.add(asBiometricTemplateBean(context, template));
		}
		return beans;
	}

	/**
	 * Uses the same mapping as the template type: 1 and 2 are kept, and any other gender code is
	 * sent as 0.
	 */
	private static int asUserBeanGender(int gender) {
		switch (gender) {
			case 1:
				return 1;
			case 2:
				return 2;
			default:
				;
		}
		return 0;
	}

	/**
	 * Every profile field is read through getUserProfile(), so the personnel must carry a profile.
	 * biodatas is left unset, not set to an empty list, when ListUtils.isEmpty reports no
	 * templates.
	 */
	public static UserBean asUserBean(Context context, Personnel user, List<BiometricTemplate> biometricTemplates) {
		UserBean bean = new UserBean();
		bean.setAddress(user.getUserProfile().getAddress());
		if (!ListUtils.isEmpty(biometricTemplates)) {
			bean.setBiodatas(asBiometricTemplateBeanList(context, biometricTemplates));
		}
		bean.setBirth(user.getUserProfile().getBirthDate());
		bean.setIdentity_number(user.getUserProfile().getIdentityNumber());
		bean.setName(user.getUserProfile().getName());
		bean.setNation(user.getUserProfile().getNationality());
		bean.setPin(user.getPin());
		bean.setSex(String.valueOf(asUserBeanGender(user.getUserProfile().getGender())));
		bean.setCard_number(user.getUserProfile().getCardNo());
		bean.setPhone_number(user.getUserProfile().getPhone());
		return bean;
	}

	/**
	 * Wraps one user and its templates as a single-entry map, the shape that asUserBeanList
	 * accepts.
	 */
	public static Map<Personnel, List<BiometricTemplate>> asUserInfoWithBiometricTemplateMap(Personnel user, List<BiometricTemplate> templates) {
		Map<Personnel, List<BiometricTemplate>> map = new HashMap<>();
		map.put(user, templates);
		return map;
	}

	/**
	 * Beans come out in the map's iteration order; for the HashMap that
	 * asUserInfoWithBiometricTemplateMap builds, this is not insertion order.
	 */
	public static List<UserBean> asUserBeanList(Context context, Map<Personnel, List<BiometricTemplate>> userInfoMap) {
		List<UserBean> list = new ArrayList<>();
		for (Map.Entry<Personnel, List<BiometricTemplate>> entry : userInfoMap.entrySet()) {
			list.add(asUserBean(context, entry.getKey(), entry.getValue()));
		}
		return list;
	}

	/**
	 * The image file is scaled against MAX_UPLOAD_MEDIA_SIZE before encoding; asUserPhotoBean and
	 * asVisitorLogBean replace a null result with an empty string.
	 */
	public static String encodePhoto(String photoFile) {
		return Base64Helper.encodeToString(BitmapHelper.scaleBitmapBySize(photoFile, MAX_UPLOAD_MEDIA_SIZE), ENCODER_FLAGS);
	}

	/**
	 * Same steps as encodePhoto; here it is used for the scene picture of visitor logs.
	 */
	public static String encodePicture(String photoFile) {
		return Base64Helper.encodeToString(BitmapHelper.scaleBitmapBySize(photoFile, MAX_UPLOAD_MEDIA_SIZE), ENCODER_FLAGS);
	}

	// user photo bean
	public static UserPhotoBean asUserPhotoBean(Context context, PersonnelPhoto personnelPhoto) {
		UserPhotoBean bean = new UserPhotoBean();
		bean.setPin(personnelPhoto.getPin());
		// The avatar's data holds a file path, which encodePhoto reads from disk.
		String photo = encodePhoto(personnelPhoto.getUserAvatar().getData());
		if (photo == null) {
			photo = "";
		}
		bean.setPhoto(photo);
		return bean;
	}

	public static List<UserPhotoBean> asUserPhotoBeanList(Context context, List<PersonnelPhoto> personnelPhotos) {
		List<UserPhotoBean> beans = new ArrayList<>();
		for (PersonnelPhoto personnelPhoto : personnelPhotos) {
			beans.add(asUserPhotoBean(context, personnelPhoto));
		}
		return beans;
	}

	// face photo bean
	public static FacePhotoBean asFacePhotoBean(Context context, BiometricImage image) {
		FacePhotoBean bean = new FacePhotoBean();
		bean.setPin(image.getPin());
		// The image index goes out through the same mapping as a template's no field, so its value
		// is sent unchanged.
		bean.setIndex(String.valueOf(asBiometricTemplateBeanNo(image.getIndex())));
		bean.setPhoto(encodePhoto(image.getData()));
		return bean;
	}

	public static List<FacePhotoBean> asFacePhotoBeanList(Context context, List<BiometricImage> images) {
		List<FacePhotoBean> beans = new ArrayList<>();
		for (BiometricImage image : images) {
			beans.add(asFacePhotoBean(context, image));
		}
		return beans;
	}

	// event log bean
	public static EventLogBean asEventLogBean(Context context, VerificationLog log) {
		EventLogBean bean = new EventLogBean();
		bean.setPin(log.getPin());
		try {
			Date date = sEventLogDateFormat.parse(log.getDate());
			bean.setDate(sEventLogBeanDateFormat.format(date));
		} catch (ParseException e) {
		}
		bean.setStatus(String.valueOf(log.getStatus()));
		bean.setVerifyType(String.valueOf(log.getVerifyType()));
		return bean;
	}

	public static List<EventLogBean> asEventLogBeanList(Context context, List<VerificationLog> logs) {
		List<EventLogBean> beans = new ArrayList<>();
		for (VerificationLog log : logs) {
			beans.add(asEventLogBean(context, log));
		}
		return beans;
	}

	// visit log bean
	public static VisitorLogBean asVisitorLogBean(Context context, IDVerifyLog log) {
		VisitorLogBean bean = new VisitorLogBean();
		bean.setIdentityNumber(log.getCitizenIdentityCard().getIdentityNumber());
		bean.setSex(String.valueOf(asUserBeanGender(log.getCitizenIdentityCard().getGender())));
		bean.setAddress(log.getCitizenIdentityCard().getAddress());
		bean.setBirth(log.getCitizenIdentityCard().getBirthDate());
		bean.setDepart(log.getCitizenIdentityCard().getAuthority());
		bean.setName(log.getCitizenIdentityCard().getName());
		bean.setNation(log.getCitizenIdentityCard().getNationality());
		bean.setValidityTime(log.getCitizenIdentityCard().getPeriodOfValidity());

		bean.setCardType(String.valueOf(log.getCitizenIdentityCard().getCardType()));
		bean.setCertificateNumber(log.getCitizenIdentityCard().getCertificateNumber());
		bean.setNumberOfIssues(String.valueOf(log.getCitizenIdentityCard().getNumberOfIssues()));
		bean.setAlias(log.getCitizenIdentityCard().getAlias());


		bean.setPhone_number(log.getPhone());
		bean.setVisitee_pin(log.getVisiteePin());

		String picture = encodePicture(log.getScenePicture());
		if (picture == null) {
			picture = "";
		}
		bean.setPicture(picture);
		// A log without an ID photo gets an empty photo field instead of an encoding attempt.
		if (log.getIdPhoto() != null) {
			bean.setPhoto(encodePhoto(log.getIdPhoto().getData()));
		} else {
			bean.setPhoto("");
		}

		try {
			Date date = sEventLogDateFormat.parse(log.getDate());
			bean.setDate(sEventLogBeanDateFormat.format(date));
		} catch (ParseException e) {
		}
		bean.setStatus(String.valueOf(log.getStatus()));
		bean.setVerifyType(String.valueOf(log.getVerifyType()));
		return bean;
	}

	public static List<VisitorLogBean> asVisitorLogBeanList(Context context, List<IDVerifyLog> logs) {
		List<VisitorLogBean> beans = new ArrayList<>();
		for (IDVerifyLog log : logs) {
			beans.add(asVisitorLogBean(context, log));
		}
		return beans;
	}

	// entity
	private static int asBiometricTemplateEntityType(String type) {
		try {
			int v = Integer.parseInt(type);
			switch (v) {
				case 1:
					return 1;
				case 2:
					return 2;
				default:
					;
			}
		} catch (NumberFormatException e) {
		}
		return 0;
	}

	/**
	 * Only no is parsed and index is ignored, matching the outbound side, where index is always 0
	 * and no carries the value. A null or unparseable no gives 0.
	 */
	private static int asBiometricTemplateEntityIndex(String no, String index) {
		try {
			return Integer.parseInt(no);
		} catch (NumberFormatException e) {
		}
		return 0;
	}

	/**
	 * A dot is inserted only when both parts are present: ("1","2") gives "1.2", ("1","") gives
	 * "1" and ("","2") gives "2".
	 */
	private static String asBiometricTemplateEntityVersion(String major, String minor) {
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(major)) {
			sb.append(major);
		}
		if (!TextUtils.isEmpty(minor)) {
			if (sb.length() > 0) {
				sb.append(".");
			}
			sb.append(minor);
		}
		return sb.toString();
	}

	/**
	 * A failed parse leaves v at 0 and the switch still runs, so "1" gives 1, "2" gives 2, and "x"
	 * or "7" give 0.
	 */
	private static int asUserEntityGender(String gender) {
		int v = 0;
		try {
			v = Integer.parseInt(gender);
		} catch (NumberFormatException e) {
		}
		switch (v) {
			case 1:
				return 1;
			case 2:
				return 2;
			default:
				;
		}
		return 0;
	}

	/**
	 * Builds a new Personnel with a new profile from the bean and pairs it with templates decoded
	 * from biodatas in a single-entry map. The pin is set on the profile, on the personnel and on
	 * every template, and an empty name becomes the localized unnamed string.
	 */
	public static Map<Personnel, List<BiometricTemplate>> asPersonnelWithBiometricTemplateMap(Context context, UserBean userBean) {
		Map<Personnel, List<BiometricTemplate>> map = new HashMap<>();
		Personnel user = new Personnel();
		user.setUserProfile(new UserProfile());
		user.getUserProfile().setGender(asUserEntityGender(userBean.getSex()));
		user.getUserProfile().setIdentityNumber(userBean.getIdentity_number());
		user.getUserProfile().setPin(userBean.getPin());
		user.getUserProfile().setNationality(userBean.getNation());
		user.getUserProfile().setAddress(userBean.getAddress());
		user.getUserProfile().setBirthDate(userBean.getBirth());
		user.getUserProfile().setCardNo(userBean.getCard_number());
		user.getUserProfile().setPhone(userBean.getPhone_number());
		if (TextUtils.isEmpty(userBean.getName())) {
			user.getUserProfile().setName(context.getString(R.string.unnamed));
		} else {
			user.getUserProfile().setName(userBean.getName());
		}
		user.setPin(userBean.getPin());
		List<BiometricTemplate> templates = new ArrayList<>();
		List<BiometricTemplateBean> biodatas = userBean.getBiodatas();
		if (!ListUtils.isEmpty(biodatas)) {
			for (BiometricTemplateBean bean : biodatas) {
				BiometricTemplate template = new BiometricTemplate();
				template.setPersonnel(user);
				template.setPin(userBean.getPin());
				template.setIndex(asBiometricTemplateEntityIndex(bean.getNo(), bean.getIndex()));
				// If valid or format does not parse, the template keeps its default for that field
				// instead of the whole user being rejected.
				try {
					template.setValid(Integer.parseInt(bean.getValid()));
				} catch (NumberFormatException e) {
				}
				template.setType(asBiometricTemplateEntityType(bean.getType()));
				template.setVersion(asBiometricTemplateEntityVersion(bean.getMajorver(), bean.getMinorver()));
				try {
					template.setFormat(Integer.parseInt(bean.getFormat()));
				} catch (NumberFormatException e) {
				}
				// Template bytes are decoded with the same NO_WRAP flag that the encoding side
				// uses.
				template.setData(Base64Helper.decode(bean.getTmp(), DECODER_FLAGS));
				templates.add(template);
			}
		}
		map.put(user, templates);
		return map;
	}

	public static List<Map<Personnel, List<BiometricTemplate>>> asPersonnelWithBiometricTemplateMapList(Context context, List<UserBean> userBeanList) {
		List<Map<Personnel, List<BiometricTemplate>>> list = new ArrayList<>();
		for (UserBean userBean : userBeanList) {
			Map<Personnel, List<BiometricTemplate>> map = asPersonnelWithBiometricTemplateMap(context, userBean);
			// The map built for each bean holds exactly one entry, so every bean yields one
			// element.
			if (map != null && !map.isEmpty()) {
				list.add(map);
			}
		}
		return list;
	}

	/**
	 * Writes each received photo to a new file under the user_photo directory and returns entities
	 * that point at those files. A bean is skipped without error if its photo is empty, its name
	 * resolves outside that directory, or file creation or decoding fails.
	 */
	public static List<PersonnelPhoto> asPersonnelPhotoList(Context context, List<UserPhotoBean> userPhotoBeanList) {
		List<PersonnelPhoto> list = new ArrayList<>();
		for (UserPhotoBean photoBean : userPhotoBeanList) {
			if (TextUtils.isEmpty(photoBean.getPhoto())) {
				continue;
			}
			PersonnelPhoto photo = new PersonnelPhoto();
			photo.setUserAvatar(new UserAvatar());
			String newFileName = photoBean.getPin();
			long timestamp = System.currentTimeMillis();
			// Appending the current time in milliseconds gives each download a new name, such as
			// pin 42 becoming 42_ followed by the millis, so an earlier photo file for the same
			// pin is not overwritten.
			newFileName = newFileName + "_" + timestamp;
			// The pin comes from the received bean, so path segments in it could lead outside the
			// directory; this check keeps the written file inside it.
			if (!isInsideDirectory(StorageProfile.getDirectory("/user_photo"), newFileName)) {
				continue;
			}
			String photoFileName = FileUtils.createNewMediaFile(context, StorageProfile.getDirectory("/user_photo"), newFileName);
			if (!TextUtils.isEmpty(photoFileName)) {
				if (Base64Helper.decodeFile(photoFileName, photoBean.getPhoto(), DECODER_FLAGS)) {
					photo.getUserAvatar().setData(photoFileName);
					// Only the pin is set on this new Personnel, so the result identifies the
					// owner but carries no profile.
					Personnel user = new Personnel();
					user.setPin(photoBean.getPin());
					photo.setPersonnel(user);
					photo.setPin(photoBean.getPin());
					list.add(photo);
				}
			}
		}
		return list;
	}

	/**
	 * Decodes face photos into files under biometric_image and returns images marked as not yet
	 * extracted. It asks BiometricImageDao for the file that an earlier image with the same key
	 * used. Beans with no photo, a name that resolves outside the directory, or a failed create or
	 * decode are skipped.
	 */
	public static List<BiometricImage> asFacePhotoList(Context context, List<FacePhotoBean> facePhotoBeanList) {
		List<BiometricImage> list = new ArrayList<>();
		BiometricImageDao dao = new BiometricImageDao(context);
		for (FacePhotoBean photoBean : facePhotoBeanList) {
			if (TextUtils.isEmpty(photoBean.getPhoto())) {
				continue;
			}
			BiometricImage image = new BiometricImage();
			Personnel personnel = new Personnel();
			personnel.setPin(photoBean.getPin());
			image.setPersonnel(personnel);
			image.setPin(photoBean.getPin());
			// The bean's index string is parsed as the image index; "0" only fills the second
			// argument, which the parser does not read.
			image.setIndex(asBiometricTemplateEntityIndex(photoBean.getIndex(), "0"));
			image.setType(BiometricTemplate.TYPE_FACE);
			image.setExtracted(false);
			// This name is fixed per pin, type and index, so the file recorded earlier for the
			// same image is deleted below once the new one has been written.
			String imageFileName = image.getPin() + "_" + image.getType() + "_" + image.getIndex();
			if (!isInsideDirectory(StorageProfile.getDirectory("/biometric_image"), imageFileName)) {
				continue;
			}

			// The old path is looked up before writing so that it is removed only after the new
			// file decodes; if decoding fails, the loop continues and the old file stays.
			String oldFileName = dao.queryData(image);
			String photoFileName = null;
			if (!TextUtils.isEmpty(photoBean.getPhoto())) {
				photoFileName = FileUtils.createNewMediaFile(context, StorageProfile.getDirectory("/biometric_image"), imageFileName);
			}
			if (TextUtils.isEmpty(photoFileName) || !Base64Helper.decodeFile(photoFileName, photoBean.getPhoto(), DECODER_FLAGS)) {
				continue;
			}
			image.setData(photoFileName);
			// If createNewMediaFile returned the same path as before, the file is kept, since it
			// now holds the new data.
			if (!TextUtils.isEmpty(oldFileName) && !oldFileName.equals(photoFileName)) {
				FileUtils.deleteFile(oldFileName);
			}

			list.add(image);
		}
		return list;
	}

	/**
	 * An empty name is replaced with the localized anonymous string, and gender uses the same
	 * parsed 1/2/else-0 mapping.
	 */
	public static List<Blacklist> asBlacklist(Context context, List<BlacklistBean> blacklistBeanList) {
		List<Blacklist> list = new ArrayList<>();
		for (BlacklistBean bean : blacklistBeanList) {
			Blacklist blacklist = new Blacklist();
			blacklist.setIdentityNumber(bean.getIdentity_number());
			if (TextUtils.isEmpty(bean.getName())) {
				blacklist.setName(context.getString(R.string.anonymous));
			} else {
				blacklist.setName(bean.getName());
			}
			blacklist.setNationality(bean.getNation());
			blacklist.setGender(asUserEntityGender(bean.getSex()));
			list.add(blacklist);
		}
		return list;
	}

	public static List<Whitelist> asWhitelist(Context context, List<WhitelistBean> whitelistBeanList) {
		List<Whitelist> list = new ArrayList<>();
		for (WhitelistBean bean : whitelistBeanList) {
			Whitelist whitelist = new Whitelist();
			whitelist.setIdentityNumber(bean.getIdentity_number());
			if (TextUtils.isEmpty(bean.getName())) {
				whitelist.setName(context.getString(R.string.anonymous));
			} else {
				whitelist.setName(bean.getName());
			}
			whitelist.setNationality(bean.getNation());
			whitelist.setGender(asUserEntityGender(bean.getSex()));
			// Start and end times convert from the dashed bean form to the compact stored form; an
			// empty or unparseable time leaves that date unset.
			if (!TextUtils.isEmpty(bean.getStart_time())) {
				try {
					whitelist.setStartDate(sWhitelistDateTimeFormat.format(sWhitelistBeanDateTimeFormat.parse(bean.getStart_time())));
				} catch (Exception e) {
				}
			}
			if (!TextUtils.isEmpty(bean.getEnd_time())) {
				try {
					whitelist.setEndDate(sWhitelistDateTimeFormat.format(sWhitelistBeanDateTimeFormat.parse(bean.getEnd_time())));
				} catch (Exception e) {
				}
			}
			// A missing or non-numeric check_num leaves the usage count at its default.
			try {
				whitelist.setUsageCount(Integer.parseInt(bean.getCheck_num()));
			} catch (NumberFormatException e) {
			}
			list.add(whitelist);
		}
		return list;
	}

	/**
	 * Same field mapping as the template loop in asPersonnelWithBiometricTemplateMap, but for a
	 * standalone bean that carries its own pin; the Personnel holds only that pin.
	 */
	public static BiometricTemplate asBiometricTemplate(Context context, BiometricTemplateBean bean) {
		BiometricTemplate template = new BiometricTemplate();
		template.setIndex(asBiometricTemplateEntityIndex(bean.getNo(), bean.getIndex()));
		Personnel personnel = new Personnel();
		personnel.setPin(bean.getPin());
		template.setPersonnel(personnel);
		template.setPin(bean.getPin());
		template.setType(asBiometricTemplateEntityType(bean.getType()));
		template.setIndex(asBiometricTemplateEntityIndex(bean.getNo(), bean.getIndex()));
		try {
			template.setValid(Integer.parseInt(bean.getValid()));
		} catch (NumberFormatException e) {
		}
		template.setVersion(asBiometricTemplateEntityVersion(bean.getMajorver(), bean.getMinorver()));
		try {
			template.setFormat(Integer.parseInt(bean.getFormat()));
		} catch (NumberFormatException e) {
		}
		template.setData(Base64Helper.decode(bean.getTmp(), DECODER_FLAGS));
		return template;
	}

	/**
	 * Reverse of asBlacklist: names are sent as stored, including any substituted anonymous name,
	 * and gender goes back through the 1/2/else-0 mapping.
	 */
	public static List<BlacklistBean> asBlacklistBeen(Context context, List<Blacklist> blacklists) {
		List<BlacklistBean> list = new ArrayList<>();
		for (Blacklist blacklist : blacklists) {
			BlacklistBean bean = new BlacklistBean();
			bean.setIdentity_number(blacklist.getIdentityNumber());
			bean.setName(blacklist.getName());
			bean.setNation(blacklist.getNationality());
			bean.setSex(String.valueOf(asUserBeanGender(blacklist.getGender())));
			list.add(bean);
		}
		return list;
	}

	public static List<WhitelistBean> asWhitelistBeen(Context context, List<Whitelist> whitelists) {
		List<WhitelistBean> list = new ArrayList<>();
		for (Whitelist whitelist : whitelists) {
			WhitelistBean bean = new WhitelistBean();
			bean.setIdentity_number(whitelist.getIdentityNumber());
			bean.setName(whitelist.getName());
			bean.setNation(whitelist.getNationality());
			bean.setSex(String.valueOf(asUserBeanGender(whitelist.getGender())));
			// Dates go from the compact stored form back to the dashed bean form; on any failure
			// the stack trace is printed, that time stays unset and the bean is still added.
			bean.setCheck_num(String.valueOf(whitelist.getUsageCount()));
			try {
				bean.setStart_time(sWhitelistBeanDateTimeFormat.format(sWhitelistDateTimeFormat.parse(whitelist.getStartDate())));
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				bean.setEnd_time(sWhitelistBeanDateTimeFormat.format(sWhitelistDateTimeFormat.parse(whitelist.getEndDate())));
			} catch (Exception e) {
				e.printStackTrace();
			}
			list.add(bean);
		}
		return list;
	}
}
