/*
 * Serializable message body holding fixed string fields plus a free-form payload map. Both
 * constructors fill the message id, language and device id from BestProtocolHelper, so each new
 * instance gets its own mid unless setMid replaces it. The add methods create the payload lazily
 * and give two nested entries set shapes: "params" is a string-keyed map and "results" a list. The
 * read methods return null whenever the payload or the entry is missing, and they read "results"
 * either as a list or as a map depending on the overload.
 */
package com.quanetia.android.module.communication.pojo;

import com.quanetia.android.module.communication.best.BestProtocolHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The generic protocol entity.
 *
 */
public class GenericMessageBody implements Serializable {

    /**
     * Explicit version id for Java serialization. Writing an instance also requires every value
     * stored in payload to be Serializable.
     */
    private static final long serialVersionUID = 286816341167325423L;

    /**
     * The <em>funcId</em> field describes the biz type.
     */
    private String funcId;

    /**
     * The <em>sn</em> field describes the unique device id.
     */
    private String sn;

    private String imme;

    private String data;

    /**
     * The <em>code</em> field describes the response code.
     */
    private String code;

    /**
     * The <em>message</em> field describes the response message.
     */
    private String message;

    /**
     * The <em>mid</em> field describes the id generated for each message.
     */
    private String mid;

    /**
     * The <em>lang</em> field describes the language id.
     */
    private String lang;

    /**
     * The <em>isRequest</em> field describes whether it's a request or response.
     */
    private String isRequest;

    /**
     * The custom available payload, which could be anything needed other than the above fields.
     */
    private Map<String, Object> payload;

    /**
     * Delegates with an empty funcId, so mid, lang and sn are still filled.
     */
    public GenericMessageBody() {
        this("");
    }

    /**
     * Each call asks BestProtocolHelper for a new mid. isRequest, code, message, data, imme and
     * payload start as null.
     */
    public GenericMessageBody(String funcId) {
        this.funcId = funcId;
        this.mid = BestProtocolHelper.generateMid();
        this.lang = BestProtocolHelper.getLanguage();
        this.sn = BestProtocolHelper.getDeviceId();
    }

    public String getFuncId() {
        return funcId;
    }

    public void setFuncId(String funcId) {
        this.funcId = funcId;
    }

    public String getImme() {
        return imme;
    }

    public void setImme(String imme) {
        this.imme = imme;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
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

    public Object obtainPayload(String key) {
        return payload != null ? payload.get(key) : null;
    }

    /**
     * Reads from the nested "params" map. That entry, when present, must be a Map, or the cast
     * throws ClassCastException.
     */
    public Object obtainPayloadParam(String key) {
        if (payload == null) {
            return null;
        }
        Map<String, Object> params = (Map<String, Object>) payload.get("params");
        if (params == null) {
            return null;
        }
        return params.get(key);
    }

    /**
     * Returns the params map itself, so changes made through it alter this body's payload.
     */
    public Object obtainPayloadParams() {
        if (payload == null) {
            return null;
        }
        return (Map<String, Object>) payload.get("params");
    }

    /**
     * Treats "results" as the list that addPayloadResult builds. The index must be non-negative;
     * an index at or past the size gives null, e.g. index 2 on a list of size 2.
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
     * Reads "results" as a map, unlike the indexed overload. A body whose results came from
     * addPayloadResult holds an ArrayList there, so this cast throws ClassCastException.
     */
    public Object obtainPayloadResult() {
        if (payload == null) {
            return null;
        }
        Map<String, Object> results = (Map<String, Object>) payload.get("results");
        if (results == null) {
            return null;
        }
        return results;
    }

    /**
     * Same map reading of "results" as above, returning one entry by key; a missing key gives
     * null.
     */
    public Object obtainPayloadResult(String key) {
        if (payload == null) {
            return null;
        }
        Map<String, Object> results = (Map<String, Object>) payload.get("results");
        if (results == null) {
            return null;
        }
        return results.get(key);
    }

    /**
     * Creates the payload on first use; an existing key is overwritten.
     */
    public void addPayload(String key, Object value) {
        if (payload == null) {
            payload = new HashMap<>();
        }
        payload.put(key, value);
    }

    /**
     * Creates the payload and the nested params map on demand, so a first call with key "id" and
     * value 5 yields payload {params={id=5}}.
     */
    public void addPayloadParam(String key, Object value) {
        if (payload == null) {
            payload = new HashMap<>();
        }
        Map<String, Object> params = (Map<String, Object>) payload.get("params");
        if (params == null) {
            params = new HashMap<>();
            payload.put("params", params);
        }
        params.put(key, value);
    }

    /**
     * Even a null newParams leaves an empty params map behind, e.g. payload {} becomes
     * {params={}}. Keys already in params are overwritten by newParams.
     */
    public void addPayloadParams(Map<String, Object> newParams) {
        if (payload == null) {
            payload = new HashMap<>();
        }
        Map<String, Object> params = (Map<String, Object>) payload.get("params");
        if (params == null) {
            params = new HashMap<>();
            payload.put("params", params);
        }
        if (newParams != null) {
            params.putAll(newParams);
        }
    }

    /**
     * Appends to the "results" list, creating it on demand. An existing "results" entry that is
     * not an ArrayList makes the cast throw ClassCastException.
     */
    public void addPayloadResult(Map<String, Object> result) {
        if (payload == null) {
            payload = new HashMap<>();
        }
        ArrayList results = (ArrayList) payload.get("results");
        if (results == null) {
            results = new ArrayList<>();
            payload.put("results", results);
        }
        results.add(result);
    }

    /**
     * Includes every field, sn among them, and the payload's own string form, so the whole nested
     * payload appears in the output.
     */
    @Override
    public String toString() {
        return "GenericMessageBody{" +
                "funcId='" + funcId + '\'' +
                ", sn='" + sn + '\'' +
                ", imme='" + imme + '\'' +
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
