package com.quanetia.android.module.communication.best.transaction.device;

import android.text.TextUtils;

import com.quanetia.ZKCryptoServerManager;
import com.quanetia.android.communication.ProtocolUtils;
import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.module.communication.ProtocolManager;
import com.quanetia.android.module.communication.best.BestProtocolHelper;
import com.quanetia.android.module.communication.best.transaction.ErrorCodes;
import com.quanetia.android.module.communication.best.transaction.Transaction;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;
import com.quanetia.android.net.NetworkHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is to get authenticate code for next authorization process. It is
 * the first step for authorization.
 */
public class AuthenticateCodeTransaction extends Transaction<Map<String, Object>, Void> {

	@Override
	public String getId() {
		return "device.authcode.get";
	}

	@Override
	public int getType() {
		return DEVICE_TRANSACTION;
	}

	@Override
	public Map<String, Object> buildRequestPayload() {
		// Sent first in authorization. deviceKey identifies this device in later transactions,
		// including the authorize request that follows.
		Map<String, Object> params = new HashMap<String, Object>();
		/** indicate the specific hardware type */
		params.put("devType", "icc");
		/** indicate the specific communication protocol type */
		params.put("prot", "best");
		/** indicate the specific communication interface version */
		params.put("version", "1.0.0");
		/** unique device identification for future transaction */
		params.put("deviceKey", getDeviceKey());
		/** local IP address of the device */
		params.put("IPAddress", NetworkHelper.getLocalIPv4Address());
		/** device model name */
		params.put("deviceName", ProtocolUtils.getDeviceModel(getContext()));
		params.put("FWVersion", ProtocolUtils.getFirmwareVersion(getContext()));
		return params;
	}

	@Override
	public GenericMessageBody newRequest(Map<String, Object> payload) {
		
		if (ProtocolManager.getInstance().isDirectConnectionOn()) {
			// mark the crypto server as ready
			ZKCryptoServerManager.getInstance().setReady(true);
		}
				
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
	public Result process(GenericMessageBody req) throws ProtocolException {
		if (ErrorCodes.isError(req.getCode())) {
			return Result.FAILED;
		}

		// The code is stored only when the reply has no error code and a non-empty "authcode". Any
		// other reply fails and leaves the previously stored code untouched.
		String authCode = (String) req.obtainPayloadResult("authcode");
		if (TextUtils.isEmpty(authCode)) {
			return Result.FAILED;
		}

		// Kept in BestProtocolHelper so AuthorizeDeviceTransaction can send it back as "authcode"
		// in the next step of authorization.
		BestProtocolHelper.setAuthenticateCode(authCode);

		return Result.SUCCEEDED;
	}

	@Override
	public boolean allowSubscribe() {
		return true;
	}

	@Override
	public void onTimeout() {
		// close the channel on timeout
		if(getChannel() != null){
			getChannel().close();
		}
	}

}
