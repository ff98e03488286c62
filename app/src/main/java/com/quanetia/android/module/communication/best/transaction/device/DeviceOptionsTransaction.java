/*
 * Collects device capabilities and state into a key/value map and uploads it to the peer as
 * "device.option.upload". Values come from stored options loaded through OptionDao, biometric
 * template counts, network helpers and the face and id engines. Only the keys in the default list
 * are included. The reply is judged by its error code alone. The machine code version is fixed
 * once, when the class loads, from whether the LiveFace56 engine is in use.
 */
package com.quanetia.android.module.communication.best.transaction.device;

import android.content.Context;
import android.text.TextUtils;

import com.quanetia.android.biometric.recognizer.FaceAnalyzer;
import com.quanetia.android.biometric.recognizer.FaceEngineFactory;
import com.quanetia.android.biometric.recognizer.IdVerifier;
import com.quanetia.android.communication.ProtocolUtils;
import com.quanetia.android.db.entity.BiometricTemplate;
import com.quanetia.android.db.entity.Option;
import com.quanetia.android.device.fpsensor.FingerprintRecognizer;
import com.quanetia.android.module.communication.R;
import com.quanetia.android.module.communication.best.transaction.ErrorCodes;
import com.quanetia.android.module.communication.best.transaction.Transaction;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;
import com.quanetia.android.module.communication.provider.dao.BiometricTemplateDao;
import com.quanetia.android.module.communication.provider.dao.OptionDao;
import com.quanetia.android.net.NetworkHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Read device information and upload it to the peer server
 * 
 */
public class DeviceOptionsTransaction extends Transaction<Map<String, Object>, Void> {
	
	private static final int MACHINE_CODE_VER1 = 1;
	private static final int MACHINE_CODE_VER2 = 2; // LiveFace56 engine
	
	private static final String PARAM_APP_VERSION = "FWVersion";
	private static final String PARAM_DEVICE_MODEL = "~DeviceName";
	private static final String PARAM_LOCAL_IP_ADDR = "IPAddress";
	private static final String PARAM_MAC_ADDR = "MAC";
	
	private static final String PARAM_MAX_USER_NUMBER = "~MaxUserCount";
	private static final String PARAM_MAX_PHOTO_NUMBER = "~MaxUserPhotoCount";
	private static final String PARAM_MAX_FACE_NUMBER = "~MaxFaceCount";
	private static final String PARAM_MAX_EVENT_LOG_NUMBER = "~MaxAttLogCount";
	private static final String PARAM_MAX_FINGERPRINT_NUMBER = "~MaxFingerCount";
	private static final String PARAM_UPLOAD_EVENT_PICTURE_ENABLED = "~IsUploadCheckPic";
	private static final String PARAM_CURRENT_FINGERPRINT_COUNT = "FPCount";
	private static final String PARAM_CURRENT_FACE_COUNT = "FaceCount";
	private static final String PARAM_FINGERPRINT_FUNC_SUPPORTED = "FingerFunOn";
	private static final String PARAM_FACE_FUNC_SUPPORTED = "FaceFunOn";
	private static final String PARAM_PHOTO_FUNC_SUPPORTED = "PhotoFunOn";
	private static final String PARAM_LICENSE_AUTHORIZED = "IsLicense";
	private static final String PARAM_FACE_VERSION = "FaceVersion";
	private static final String PARAM_MACHINE_CODE = "~MachineCode";
	private static final String PARAM_MACHINE_CODE_VERSION = "MachineCodeVersion";
	private static final String PARAM_FINGERPRINT_ALGORITHM_VERSION = "FPVersion";

	/**
	 * Static, so the engine check runs once: it is VER2 exactly when LiveFace56 is active and VER1
	 * otherwise, and both isMachineCode checks read this value.
	 */
	private static final int DEFAULT_MACHINE_CODE_VERSION = FaceEngineFactory.isLiveFace56()?
				MACHINE_CODE_VER2 : MACHINE_CODE_VER1;
	
	private static final boolean UPLOAD_ALL = true;
	
	public static boolean isMachineCodeVer1() {		
		return DEFAULT_MACHINE_CODE_VERSION == MACHINE_CODE_VER1;		
	}
	
	public static boolean isMachineCodeVer2() {		
		return DEFAULT_MACHINE_CODE_VERSION == MACHINE_CODE_VER2;		
	}
	
	/**
	 * Only keys in this list are filled by buildDeviceOptions; the order carries no meaning
	 * because the result is a HashMap.
	 */
	private List<String> createDefaultDeviceOptionList() {
		List<String> list = new ArrayList<String>();
		
		list.add(PARAM_APP_VERSION);
		list.add(PARAM_MAX_USER_NUMBER);
		list.add(PARAM_MAX_EVENT_LOG_NUMBER);
		list.add(PARAM_FINGERPRINT_FUNC_SUPPORTED);
		list.add(PARAM_FINGERPRINT_ALGORITHM_VERSION);
		list.add(PARAM_MAX_FINGERPRINT_NUMBER);
		list.add(PARAM_FACE_FUNC_SUPPORTED);
		list.add(PARAM_MAX_FACE_NUMBER);
		list.add(PARAM_PHOTO_FUNC_SUPPORTED);
		list.add(PARAM_MAX_PHOTO_NUMBER);
		list.add(PARAM_UPLOAD_EVENT_PICTURE_ENABLED);
		list.add(PARAM_LOCAL_IP_ADDR);
		list.add(PARAM_CURRENT_FINGERPRINT_COUNT);
		list.add(PARAM_CURRENT_FACE_COUNT);
		list.add(PARAM_MAC_ADDR);
		list.add(PARAM_DEVICE_MODEL);
		list.add(PARAM_LICENSE_AUTHORIZED);
		list.add(PARAM_MACHINE_CODE);
		list.add(PARAM_FACE_VERSION);
		list.add(PARAM_MACHINE_CODE_VERSION);
		
		return list;
	}
	
	/**
	 * Each key is added only if the options list contains it. If loading options throws
	 * SQLException, dbOptions stays null and the database-backed keys are left out, while the
	 * computed keys are still filled.
	 */
	private Map<String, Object> buildDeviceOptions(Context context, List<String> options) {
		Map<String, Object> params = new HashMap<String, Object>();
		
		List<Option> dbOptions = null;
		
		try {
			OptionDao dao = new OptionDao(context);
			dbOptions = dao.loadOptions();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		if (options.contains(PARAM_APP_VERSION)) {
			params.put(PARAM_APP_VERSION, ProtocolUtils.getFirmwareVersion(context));
		}
		
		// Keys are matched case-insensitively. A key with no stored row is left out, and if
		// several rows match one key, the last one wins.
		if (dbOptions != null) {
			for (Option option : dbOptions) {
				if (options.contains(PARAM_MAX_USER_NUMBER) &&
						PARAM_MAX_USER_NUMBER.equalsIgnoreCase(option.getKey())) {
					params.put(PARAM_MAX_USER_NUMBER, option.getValue());
				}
				if (options.contains(PARAM_MAX_EVENT_LOG_NUMBER) &&
						PARAM_MAX_EVENT_LOG_NUMBER.equalsIgnoreCase(option.getKey())) {
					params.put(PARAM_MAX_EVENT_LOG_NUMBER, option.getValue());
				}
				if (options.contains(PARAM_FINGERPRINT_FUNC_SUPPORTED) &&
						PARAM_FINGERPRINT_FUNC_SUPPORTED.equalsIgnoreCase(option.getKey())) {
					params.put(PARAM_FINGERPRINT_FUNC_SUPPORTED, option.getValue());
				}
				if (options.contains(PARAM_FINGERPRINT_ALGORITHM_VERSION) &&
						PARAM_FINGERPRINT_ALGORITHM_VERSION.equalsIgnoreCase(option.getKey())) {
					// The engine-version fallback applies only when a stored FPVersion row exists
					// with an empty value; with no row, the key is absent.
					String ver = option.getValue();
					if(TextUtils.isEmpty(ver)) {
						ver = FingerprintRecognizer.getInstance().version();
					}
					params.put(PARAM_FINGERPRINT_ALGORITHM_VERSION, ver);
				}
				if (options.contains(PARAM_MAX_FINGERPRINT_NUMBER) &&
						PARAM_MAX_FINGERPRINT_NUMBER.equalsIgnoreCase(option.getKey())) {
					params.put(PARAM_MAX_FINGERPRINT_NUMBER, option.getValue());
				}
				if (options.contains(PARAM_FACE_FUNC_SUPPORTED) &&
						PARAM_FACE_FUNC_SUPPORTED.equalsIgnoreCase(option.getKey())) {
					params.put(PARAM_FACE_FUNC_SUPPORTED, option.getValue());
				}
				if (options.contains(PARAM_MAX_FACE_NUMBER) &&
						PARAM_MAX_FACE_NUMBER.equalsIgnoreCase(option.getKey())) {
					params.put(PARAM_MAX_FACE_NUMBER, option.getValue());
				}

				if (options.contains(PARAM_PHOTO_FUNC_SUPPORTED) &&
						PARAM_PHOTO_FUNC_SUPPORTED.equalsIgnoreCase(option.getKey())) {
					params.put(PARAM_PHOTO_FUNC_SUPPORTED, option.getValue());
				}
				if (options.contains(PARAM_MAX_PHOTO_NUMBER) &&
						PARAM_MAX_PHOTO_NUMBER.equalsIgnoreCase(option.getKey())) {
					params.put(PARAM_MAX_PHOTO_NUMBER, option.getValue());
				}
				if (options.contains(PARAM_UPLOAD_EVENT_PICTURE_ENABLED) &&
						PARAM_UPLOAD_EVENT_PICTURE_ENABLED.equalsIgnoreCase(option.getKey())) {
					params.put(PARAM_UPLOAD_EVENT_PICTURE_ENABLED, option.getValue());
				}
			}
		}
		
		if (options.contains(PARAM_LOCAL_IP_ADDR)) {
			params.put(PARAM_LOCAL_IP_ADDR, NetworkHelper.getLocalIPv4Address());
		}
		
		BiometricTemplateDao dao = new BiometricTemplateDao(context);
		// Counts are sent as decimal strings, e.g. 12 stored fingerprint templates gives "12".
		if (options.contains(PARAM_CURRENT_FINGERPRINT_COUNT)) {
			// template type 1: fingerprint
			params.put(PARAM_CURRENT_FINGERPRINT_COUNT, String.valueOf(dao.countByType(BiometricTemplate.TYPE_FINGERPRINT)));
		}
		if (options.contains(PARAM_CURRENT_FACE_COUNT)) {
			// template type 2: face
			params.put(PARAM_CURRENT_FACE_COUNT, String.valueOf(dao.countByType(BiometricTemplate.TYPE_FACE)));
		}
		if (options.contains(PARAM_MAC_ADDR)) {
			String mac = ProtocolUtils.getMacAddress(context);
			
			// An empty or null MAC falls back to a fixed address string, so the key is always
			// present.
			if (TextUtils.isEmpty(mac)) {
				mac = "02:00:00:00:00:00";
			}
			
			params.put(PARAM_MAC_ADDR, mac);
		}
		
		if (options.contains(PARAM_DEVICE_MODEL)) {
			params.put(PARAM_DEVICE_MODEL, ProtocolUtils.getDeviceModel(context));
		}
		
		if (options.contains(PARAM_MACHINE_CODE_VERSION)) {
			params.put(PARAM_MACHINE_CODE_VERSION, String.valueOf(DEFAULT_MACHINE_CODE_VERSION));
		}
		
		// On LiveFace56 the value is "4" if the face engine is initialized and "5" if not.
		// Otherwise it is "3" when both face and id are initialized, "1" for face only, "2" for id
		// only and "0" for neither.
		if (options.contains(PARAM_LICENSE_AUTHORIZED)) {
			boolean faceAlgInit = FaceAnalyzer.getInstance().isInitialized();
			boolean idAlgInit = IdVerifier.getInstance().isInitialized();
			String isLicense;
			if (FaceEngineFactory.isLiveFace56()) {
				isLicense = faceAlgInit? "4" : "5";
			} else {
				if (faceAlgInit && idAlgInit) {
					isLicense = "3";
				} else if (faceAlgInit) {
					isLicense = "1";
				} else if (idAlgInit) {
					isLicense = "2";
				} else {
					// both face and id algorithm currently are not authorized
					isLicense = "0";
				}
			}
				
			params.put(PARAM_LICENSE_AUTHORIZED, isLicense);
		}
		
		// With LiveFace56, an initialized engine on an encrypted chip sends a localized resource
		// string; otherwise the face hardware id is sent. Without LiveFace56 the version is always
		// VER1, so the face and id hardware ids are joined with a comma, e.g. "A,B", and the empty
		// initial value is never sent.
		if (options.contains(PARAM_MACHINE_CODE)) {
			String machineCode = "";
			
			if (FaceEngineFactory.isLiveFace56()) {
				if (FaceAnalyzer.getInstance().isEncryptedChipSupported() 
						&& FaceAnalyzer.getInstance().isInitialized()) {
					machineCode = context.getString(R.string.comm_message_face_algorithm_authorized_by_encrypted_chip);
				} else {
					machineCode = FaceAnalyzer.getInstance().getHardwareId();
				}
			} else if (isMachineCodeVer1()) {	// face and id hardware ids in one machine code
				machineCode = FaceAnalyzer.getInstance().getHardwareId() + ","
						+ IdVerifier.getInstance().getHardwareId();
			}
						
			params.put(PARAM_MACHINE_CODE, machineCode);
		}
		
		if (options.contains(PARAM_FACE_VERSION)) {
			String faceVery = FaceAnalyzer.getInstance().version();
			params.put(PARAM_FACE_VERSION, faceVery);
		}
				
		return params;
	}
	
	@Override
	public String getId() {
		return "device.option.upload";
	}

	@Override
	public int getType() {
		return DEVICE_TRANSACTION;
	}

	@Override
	public Map<String, Object> buildRequestPayload() {
		List<String> list = createDefaultDeviceOptionList();
		
		// createDefaultDeviceOptionList always returns a non-empty list, so the null branch is not
		// reached here.
		return (list == null || list.isEmpty()) ? null :
				buildDeviceOptions(getContext(), list);
	}

	@Override
	public GenericMessageBody newRequest(Map<String, Object> payload) {
		GenericMessageBody req = new GenericMessageBody(getId());
		req.addPayloadParams(payload);
		return req;
	}

	@Override
	public Void buildResponsePayload() {
		return null;
	}

	@Override
	public GenericMessageBody newResponse(Void arg0) {
		return null;
	}

	@Override
	public Result process(GenericMessageBody req) {
		// Nothing in the reply payload is read; only the error code decides the result.
		return ErrorCodes.isError(req.getCode()) ? Result.FAILED : Result.SUCCEEDED;
	}

	@Override
	public void onTimeout() {
		// close the channel on timeout
		if(getChannel() != null){
			getChannel().close();
		}
	}

	@Override
	public boolean allowSubscribe() {
		return true;
	}

}
