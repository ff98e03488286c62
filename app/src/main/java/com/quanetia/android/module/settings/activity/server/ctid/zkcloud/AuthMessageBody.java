/*
 * Serializable message envelope for a cloud authentication exchange, holding identifiers, a result
 * code, a language tag and a free-form payload map. The payload uses two keys: params, a map of
 * request arguments, and results, read either as a list or as a map depending on the accessor.
 * Each of these is created on the first add. The isSuccess and isFail checks decide success by
 * whether the code field equals SUCCESS. The constructor fills lang from a process-wide system
 * property and seeds that property from the default locale the first time.
 */
package com.quanetia.android.module.settings.activity.server.ctid.zkcloud;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Generic message body class
 */
public class AuthMessageBody implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances compatible across builds as long as the
     * field layout stays the same.
     */
    private static final long serialVersionUID = 816364140495253L;

    /**
     * Marks a successful reply; isSuccess and isFail compare against it exactly, while
     * ZKCloudAuthImpl compares ignoring case.
     */
    public static final String SUCCESS = "00000000";

    private String sn;
    private String data;

    private String sid;
    private String code;
    private String message;
    private String mid;
    private String lang;
    private String isRequest;
    /**
     * The add methods create this as a HashMap on first use; it stays null until one of them runs
     * or setPayload is called.
     */
    private Map<String, Object> payload;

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
     * Reads the Lang system property. When it is empty, falls back to the default Locale's
     * toString, such as en_US, and writes that back so later calls and other instances reuse the
     * same value.
     */
    public static String getLanguage(){
        String lang = System.getProperty("Lang");
        if (TextUtils.isEmpty(lang)){
            lang = ""+ Locale.getDefault();
            if (!TextUtils.isEmpty(lang))
                System.setProperty("Lang",lang);
        }
        return lang;
    }

    public AuthMessageBody() {
        lang = getLanguage();
    }

    /**
     * Obtain the data item of the body payload
     */
    public Object obtainPayload(String key) {
        if (payload != null) {
            return payload.get(key);
        }
        return null;
    }

    /**
     * Obtain a param item of the body payload
     */
    public Object obtainPayloadParam(String key) {
        if (payload == null) {
            return null;
        }
        // Casts whatever is stored under params to a raw Map, so a non-map value there throws
        // ClassCastException.
        Map params = (Map) payload.get("params");
        if (params == null) {
            return null;
        }
        return params.get(key);
    }

    /**
     * Obtain the param items of the body payload
     */
    public Object obtainPayloadParams() {
        if (payload == null) {
            return null;
        }
        Map params = (Map) payload.get("params");
        if (params == null) {
            return null;
        }
        return params;
    }

    /**
     * Reads results as an ArrayList, the shape addPayloadResult builds. Only an index at or past
     * the size yields null; for example, with two results, index 2 returns null.
     */
    public Object obtainPayloadResult(int index) {
        if (payload == null) {
            return null;
        }
        ArrayList results = (ArrayList) payload.get("results");
        if (results == null || index >= results.size()) {
            return null;
        }
        return results.get(index);
    }

    /**
     * Expects results to be a Map, as getAccessToken in ZKCloudAuthImpl reads it from a reply. A
     * results list built by addPayloadResult does not fit this cast.
     */
    public Object obtainPayloadResult() {
        if (payload == null) {
            return null;
        }
        Map results = (Map) payload.get("results");
        if (results == null) {
            return null;
        }
        return results;
    }

    /**
     * getAccessToken uses this to pull token from a reply; it returns null when payload or results
     * is absent.
     */
    public Object obtainPayloadResult(String key) {
        if (payload == null) {
            return null;
        }
        Map results = (Map) payload.get("results");
        if (results == null) {
            return null;
        }
        return results.get(key);
    }

    /**
     * Replaces any earlier value under the same key, including the params or results containers
     * themselves.
     */
    public void addPayload(String key, Object value) {
        if (payload == null) {
            payload = new HashMap<>();
        }
        payload.put(key, value);
    }

    /**
     * Creates payload and its params map on demand, so a fresh body can be filled by repeated
     * calls; a repeated key replaces the earlier value.
     */
    public void addPayloadParam(String key, Object value) {
        if (payload == null) {
            payload = new HashMap<>();
        }
        Map params = (Map) payload.get("params");
        if (params == null) {
            params = new HashMap();
            payload.put("params", params);
        }
        params.put(key, value);
    }

    /**
     * Does the same lazy setup as addPayloadParam but copies all entries at once; a null map still
     * leaves an empty params map in place.
     */
    public void addPayloadParams(Map<String, Object> values) {
        if (payload == null) {
            payload = new HashMap<>();
        }
        Map params = (Map) payload.get("params");
        if (params == null) {
            params = new HashMap();
            payload.put("params", params);
        }
        if (values != null) {
            params.putAll(values);
        }
    }

    /**
     * Appends to the results list and creates it on first use; each call adds one entry, so
     * duplicates are kept in insertion order.
     */
    public void addPayloadResult(Map<String, Object> value) {
        if (payload == null) {
            payload = new HashMap<>();
        }
        ArrayList results = (ArrayList) payload.get("results");
        if (results == null) {
            results = new ArrayList();
            payload.put("results", results);
        }
        results.add(value);
    }

    /**
     * The comparison is case-sensitive and a null code counts as failure, so isFail always returns
     * the exact negation.
     */
    public boolean isSuccess() {
        return !(code == null || !code.equals(SUCCESS));
    }

    public boolean isFail() {
        return code == null || !code.equals(SUCCESS);
    }

    @Override
    public String toString() {
        // The whole payload map is rendered through its own toString, so param values such as the
        // appSecret set by ZKCloudAuthImpl appear in this text.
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
