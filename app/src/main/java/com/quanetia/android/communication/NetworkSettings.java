/*
 * Stores one remote-server configuration per server type in a private preferences file, as
 * fastjson text under a key built from a fixed prefix and the type number. Reading a type that has
 * nothing stored, or whose text parses to null, returns a built-in default instead. recovery wipes
 * the file, so every type falls back to its default. After a change, callers can broadcast
 * ACTION_SERVER_CONFIG_CHANGED carrying the type and a per-type MIME type; ServerInfo is the
 * stored value.
 */
package com.quanetia.android.communication;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.quanetia.android.util.SharedPreferencesHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络设置（远程服务设置）
 */
public final class NetworkSettings {
    /**
     * Broadcast action sent by notifyServerConfigChanged; the intent also carries one of the MIME
     * types below so receivers can filter by server kind.
     */
    public static final String ACTION_SERVER_CONFIG_CHANGED = "com.quanetia.android.communication.action.SERVER_CONFIG_CHANGED";
    public static final String MIME_TYPE_SMART_HTTP = "server/smarthttp";
    public static final String MIME_TYPE_CA = "server/ca";
    public static final String MIME_TYPE_ZKBIOID = "server/zkbioid";
    public static final String MIME_TYPE_BIOSECURITY = "server/biosecurity";
    public static final String MIME_TYPE_CTID = "server/ctid";

    public static final String MIME_TYPE_OTHER = "server/other";
    public static final String EXTRA_SERVER_TYPE = "type";

    public static final String PARAM_APP_KEY = "appKey";
    public static final String PARAM_APP_SECRET = "appSecret";
    /**
     * Type numbers also form the preference key suffix, so changing one leaves the settings
     * already saved under the old number unreachable.
     */
    public static final int SERVER_TYPE_ZKBIOID = 0;
    public static final int SERVER_TYPE_CA = 1;
    public static final int SERVER_TYPE_SMART_HTTP = 2;
    public static final int SERVER_TYPE_BIOSECURITY = 3;
    public static final int SERVER_TYPE_CTID = 4;

    public static final int SERVER_TYPE_QRCODE_CTID = 5;

    public static final int SERVER_TYPE_OTHER = 255;
    /**
     * Preference file that holds every type's settings; recovery clears all of them at once.
     */
    private static final String PREF_FILE = "remote_server";
    private static final String SERVER_INFO_PREFIX = "pref_key_server_info_";
    public static final int DEFAULT_SMART_HTTP_PORT = 8888;
    public static final int DEFAULT_CA_PORT = 9854;
    /**
     * The class has no instance fields, so this singleton only groups the preference operations;
     * every call reads or writes preferences directly.
     */
    private static volatile NetworkSettings sDefault = null;

    private NetworkSettings() {
    }

    public static NetworkSettings getDefault() {
        if (sDefault == null) {
            synchronized (NetworkSettings.class) {
                if (sDefault == null) {
                    sDefault = new NetworkSettings();
                }
            }
        }
        return sDefault;
    }

    /**
     * Built-in fallback when nothing is stored. Types without a branch, such as SERVER_TYPE_OTHER,
     * get only their type: null host, INVALID_PORT, no params and disabled. The CA default has a
     * host and port but stays disabled, and the smart-HTTP default has a port but no host, so its
     * getUrl() is null.
     */
    private ServerInfo createDefaultServiceInfo(Context context, int type) {
        ServerInfo info = new ServerInfo();
        info.setType(type);
        if (type == SERVER_TYPE_SMART_HTTP) {
            info.setPort(DEFAULT_SMART_HTTP_PORT);
            info.setEnabled(true);
        } else if (type == SERVER_TYPE_CA) {
            info.setHost("http://auth.certauthority.example");
            info.setPort(DEFAULT_CA_PORT);
        } else if (type == SERVER_TYPE_ZKBIOID) {
            info.setHost("192.168.216.23");
            info.setPort(18070);
            Map<String, String> params = new HashMap<>();
            // Stored as the string "true" because params holds only strings.
            params.put("directConnection", String.valueOf(true));
            info.setParams(params);
            info.setEnabled(true);
        } else if (type == SERVER_TYPE_BIOSECURITY) {
            info.setHost("192.168.213.139");
            info.setPort(8088);
            info.setEnabled(true);
        } else if (type == SERVER_TYPE_CTID) {
            info.setHost("https://api.idcheck.example");
            info.setEnabled(true);
        } else if (type == SERVER_TYPE_QRCODE_CTID) {
            info.setHost("http://203.0.113.10");
            info.setPort(18084);
            info.setEnabled(true);
        }
        return info;
    }

    public ServerInfo getServerInfo(Context context, int type) {
        ServerInfo info = null;
        // e.g. type 2 reads the key "pref_key_server_info_2".
        String key = SERVER_INFO_PREFIX + type;

        String json = SharedPreferencesHelper.getString(context, PREF_FILE, key, null);
        // Missing or empty text skips parsing. A stored value is returned exactly as saved, and
        // default fields it lacks are not merged in.
        if (!TextUtils.isEmpty(json)) {
            info = JSON.parseObject(json, ServerInfo.class);
        }

        if (info == null) {
            info = createDefaultServiceInfo(context, type);
        }

        return info;
    }

    /**
     * Null is ignored. The key comes from info.getType(), so saving replaces whatever that type
     * held before.
     */
    public void setServerInfo(Context context, ServerInfo info) {
        if (info == null) {
            return;
        }
        String json = JSON.toJSONString(info);
        String key = SERVER_INFO_PREFIX + info.getType();
        SharedPreferencesHelper.setStringValue(context, PREF_FILE, key, json);
    }

    public void recovery(Context context) {
        SharedPreferencesHelper.clear(context, PREF_FILE);
    }

    /**
     * Broadcast to any registered receiver; the type number travels under EXTRA_SERVER_TYPE so
     * receivers can call getServerInfo for it.
     */
    public void notifyServerConfigChanged(Context context, int type) {
        Intent intent = new Intent(ACTION_SERVER_CONFIG_CHANGED);
        intent.putExtra(EXTRA_SERVER_TYPE, type);
        intent.setType(getMimeType(type));

        context.sendBroadcast(intent);
    }

    /**
     * SERVER_TYPE_QRCODE_CTID has no case here, so it shares MIME_TYPE_OTHER with
     * SERVER_TYPE_OTHER and any unknown number.
     */
    private String getMimeType(int type) {
        switch (type) {
            case SERVER_TYPE_ZKBIOID:
                return MIME_TYPE_ZKBIOID;

            case SERVER_TYPE_CA:
                return MIME_TYPE_CA;

            case SERVER_TYPE_SMART_HTTP:
                return MIME_TYPE_SMART_HTTP;
            case SERVER_TYPE_BIOSECURITY:
                return MIME_TYPE_BIOSECURITY;
            case SERVER_TYPE_CTID:
                return MIME_TYPE_CTID;
            default:
                return MIME_TYPE_OTHER;
        }
    }

    /**
     * Plain value saved per server type through fastjson. A port of INVALID_PORT (0) means no
     * port, and getUrl then leaves it out.
     */
    public static class ServerInfo implements Serializable {
        private static final long serialVersionUID = 3215109870326931085L;

        public static final int INVALID_PORT = 0;

        // 用户密码
        public static final String KEY_PASSWORD = "key_password";
        public static final String KEY_USER_NAME = "key_user_name";
        // 备用服务器地址
        public static final String KEY_HOST2 = "key_host2";
        public static final String KEY_PORT2 = "key_port2";
        private int type;
        private boolean enabled;
        private String host;
        private int port = INVALID_PORT;  // 无效端口
        private Map<String, String> params; // 参数列表

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        /**
         * Null or empty text leaves the current port unchanged; non-numeric text throws
         * NumberFormatException from Integer.parseInt.
         */
        public void setPort(String port) {
            if (!TextUtils.isEmpty(port)) {
                this.port = Integer.parseInt(port);
            }
        }

        /**
         * Appends ':' and the port only when there is a host and a positive port. For example,
         * host "srv" with port 8888 gives "srv:8888", with port 0 it gives just "srv", and a null
         * host returns null.
         */
        public String getUrl() {
            if (host != null && port > 0) {
                return host + ':' + port;
            } else {
                return host;
            }
        }

        public Map<String, String> getParams() {
            return params;
        }

        public void setParams(Map<String, String> params) {
            this.params = params;
        }

        /**
         * Two infos match when enabled, type, port, host and params all match; two null hosts or
         * two null params count as equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) return false;

            if (obj instanceof ServerInfo) {
                ServerInfo target = (ServerInfo) obj;
                if (enabled != target.enabled) {
                    return false;
                }

                if (type != target.type || port != target.port) {
                    return false;
                }

                if (host == null && target.host != null) {
                    return false;
                }

                if (host != null && !host.equals(target.host)) {
                    return false;
                }

                if (params != null && !params.equals(target.params)) {
                    return false;
                }

                if (params == null && target.params != null) {
                    return false;
                }

                return true;
            }

            return false;
        }

        @Override
        public String toString() {
            return "ServerInfo{" +
                    "type=" + type +
                    ", host='" + host + '\'' +
                    ", port=" + port +
                    ", params=" + params +
                    '}';
        }
    }
}
