package com.quanetia.android.module.workbench.policy.action.ctid.zkcloud;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AuthMessageBody implements Serializable {

	public static final String SUCCESS = "00000000";

	private static final long serialVersionUID = 816364140495253L;

	private String sn;
	
	private String sid;
	
	private String data;
	
	private String code;
	
	private String message;
	
	private String mid;
	
	private String lang = getLanguage();
	
	private String isRequest;

	private Map<String, Object> payload;
	
	public static String getLanguage(){
		// Return device’s current user language
		String result = System.getProperty("Lang");
		
		if(TextUtils.isEmpty(result)){
			Locale locale = Locale.getDefault();
			if(!TextUtils.isEmpty(result = ""+locale)){
				System.setProperty("Lang", result);
			}
		}
		return result;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getIsRequest() {
		return isRequest;
	}

	public void setIsRequest(String isRequest) {
		this.isRequest = isRequest;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public Map<String, Object> getPayload() {
		return payload;
	}

	public void setPayload(Map<String, Object> payload) {
		this.payload = payload;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}
	
	/**
	 * Get the payload with given key
	 * @param key - the payload key
	 * @return the payload with given key
	 */
	public Object obtainPayload(String key){
		if(payload != null) {
			return payload.get(key);
		}
		return null;
	}

	/**
	 * Get the input payload param with given key
	 * @param key - the param key
	 * @return the param with given key
	 */
	public Object obtainPayloadParam(String key){
		if(payload == null) {
			return null;
		}
		Map<String, Object> params = (Map<String, Object>)payload.get("params");
		if(params == null) {
			return null;
		}
		return params.get(key);
	}

	/**
	 * Get the input payload param list
	 *
	 * @return the param list
	 */
	public Object obtainPayloadParams(){
		if(payload == null) {
			return null;
		}
		Map<String, Object> params = (Map<String, Object>)payload.get("params");
		return params;
	}

	/**
	 * Get the output payload result at the given index
	 *
	 * @param index - the output result index (usually 0)
	 * @return the output result at the given index
	 */
	public Object obtainPayloadResult(int index){
		if(payload == null) {
			return null;
		}
		ArrayList<Object> results = (ArrayList<Object>)payload.get("results");
		if(results != null && index < results.size()) {
			return results.get(index);
		}
		return null;
	}

	/**
	 * Get the output payload results as a map
	 *
	 * @return the output results map
	 */
	public Object obtainPayloadResult(){
		if(payload == null) {
			return null;
		}
		Map<String, Object> results = (Map<String, Object>)payload.get("results");
		if(results == null) {
			return null;
		}
		return results;
	}

	/**
	 * Get the output payload result with given key
	 * @param key - the payload result key
	 * @return the payload with given key
	 */
	public Object obtainPayloadResult(String key){
		if(payload == null) {
			return null;
		}
		Map<String, Object> results = (Map<String, Object>)payload.get("results");
		if(results == null) {
			return null;
		}
		return results.get(key);
	}

	/**
	 * Add the payload with given key
	 * @param key - the payload param key
	 * @param value - the payload param value
	 */
	public void addPayload(String key, Object value) {
		if(payload == null) {
			payload = new HashMap<>();
		}
		payload.put(key, value);
	}

	/**
	 * Add the payload input param with given key
	 * @param key - the param key
	 * @param value - the param value
	 */
	public void addPayloadParam(String key, Object value) {
		if(payload == null) {
			payload = new HashMap<>();
		}
		Map<String, Object> params = (Map<String, Object>)payload.get("params");
		if(params == null) {
			params = new HashMap<>();
			payload.put("params", params);
		}
		params.put(key, value);
	}

	/**
	 * Add the payload input param
	 */
	public void addPayloadParams(Map<String, Object> dataMap) {
		if(payload == null) {
			payload = new HashMap<>();
		}
		Map<String, Object> params = (Map<String, Object>)payload.get("params");
		if(params == null) {
			params = new HashMap<>();
			payload.put("params", params);
		}
		if(dataMap != null){
			params.putAll(dataMap);
		}
	}

	/**
	 * Add the payload result param
	 */
	public void addPayloadResult(Map<String, Object> result) {
		if(payload == null) {
			payload = new HashMap<>();
		}
		ArrayList<Object> results = (ArrayList<Object>)payload.get("results");
		if(results == null) {
			results = new ArrayList<>();
			payload.put("results", results);
		}
		results.add(result);

	}

	public boolean isSuccess() {
		return code != null && code.equals(AuthMessageBody.SUCCESS);
	}

	public boolean isFail() {
		return code == null || !code.equals(AuthMessageBody.SUCCESS);
	}

	@Override
	public String toString() {
		return "GenericMessageBody{" +
				", sn='" + sn + '\'' +
				", data='" + data + '\'' +
				", code='" + code + '\'' +
				", message='" + message + '\'' +
				", mid='" + mid + '\'' +
				", lang='" + lang + '\'' +
				", isRequest='" + isRequest + '\'' +
				", payload=" + payload +
				'}';
	}
}
