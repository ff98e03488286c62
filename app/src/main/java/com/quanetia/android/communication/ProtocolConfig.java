/*
 * Settings handed to an IProtocol: protocol type, server URL, timeouts in milliseconds, a softly
 * held Context, and flags for direct connection and data encryption. It can be filled through its
 * setters or through the nested Builder, which writes the same fields directly.
 */
package com.quanetia.android.communication;

import android.content.Context;
import android.text.TextUtils;

import com.quanetia.android.util.ValidationUtils;

import java.lang.ref.SoftReference;

public class ProtocolConfig {
    private ProtocolType type;
    private String url;
    // 默认是连接超时60s
    private int peerConnectionTimeout;
    // 默认是读取超时30s
    private int readTimeout;
    // 默认是写入超时30s
    private int writeTimeout;
    /**
     * Soft reference, so the Context may be reclaimed under memory pressure, and getContext() then
     * returns null; it is also null until a context is set.
     */
    private SoftReference<Context> contextRef;
    private boolean directConnectionOn;
    private boolean dataEncryptionOn;

    /**
     * Only the timeouts get defaults; type, url and context start null and both flags start false.
     */
    public ProtocolConfig() {
        peerConnectionTimeout = 60000;
        readTimeout = 30000;
        writeTimeout = 30000;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getConnectionTimeout() {
        return peerConnectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.peerConnectionTimeout = connectionTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getWriteTimeout() {
        return writeTimeout;
    }

    public void setWriteTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

    public ProtocolType getType() {
        return type;
    }

    public void setType(ProtocolType type) {
        this.type = type;
    }

    /**
     * True for a null or empty URL, or for one that ValidationUtils.validateUrl rejects; the empty
     * check runs first, so the validator never receives null.
     */
    public boolean isIllegal() {
        return TextUtils.isEmpty(url) || !ValidationUtils.validateUrl(url);
    }

    public Context getContext() {
        return contextRef == null ? null : contextRef.get();
    }

    public void setContext(Context context) {
        this.contextRef = new SoftReference<>(context);
    }

    public boolean isDirectConnectionOn() {
        return directConnectionOn;
    }

    public void setDirectConnectionOn(boolean directConnectionOn) {
        this.directConnectionOn = directConnectionOn;
    }

    public boolean isDataEncryptionOn() {
        return dataEncryptionOn;
    }

    public void setDataEncryptionOn(boolean dataEncryptionOn) {
        this.dataEncryptionOn = dataEncryptionOn;
    }

    /**
     * Wraps one ProtocolConfig created together with the builder, so the default timeouts apply to
     * every field left unset.
     */
    public static class Builder {
        private ProtocolConfig config = new ProtocolConfig();

        public Builder() {
        }

        public Builder(Context context) {
            config.contextRef = new SoftReference<>(context);
        }

        public Builder setContext(Context context) {
            config.contextRef = new SoftReference<>(context);
            return this;
        }

        public Builder setUrl(String url) {
            config.url = url;
            return this;
        }

        public Builder setConnectionTimeout(int timeout) {
            config.peerConnectionTimeout = timeout;
            return this;
        }

        public Builder setReadTimeout(int readTimeout) {
            config.readTimeout = readTimeout;
            return this;
        }

        public Builder setWriteTimeout(int writeTimeout) {
            config.writeTimeout = writeTimeout;
            return this;
        }

        public Builder setType(ProtocolType type) {
            config.type = type;
            return this;
        }

        public Builder setDirectConnectionOn(boolean on) {
            config.directConnectionOn = on;
            return this;
        }

        public Builder setDataEncryptionOn(boolean on) {
            config.dataEncryptionOn = on;
            return this;
        }

        /**
         * Returns the same instance on every call, so builder calls made after build() still
         * change a config that has already been handed out.
         */
        public ProtocolConfig build() {
            return config;
        }
    }
}
