/*
 * Builds ProtocolConfig instances of type BEST and holds the channel tuning values that
 * BestProtocolInitializer reads. Per-connection settings such as url, context, timeouts and the
 * two flags are stored on the config object. Idle times and size limits are static and shared by
 * every config. Builder setters for those static values take effect as soon as they are called,
 * even if build never runs, and apply to every channel initialized afterwards.
 */
package com.quanetia.android.module.communication.best;

import android.content.Context;

import com.quanetia.android.communication.ProtocolConfig;
import com.quanetia.android.communication.ProtocolType;

public final class BestProtocolConfig extends ProtocolConfig {

    private static final String SEPARATOR = "//";
    private static final String PROTOCOL = "ws:";

    /**
     * In milliseconds, as passed to IdleStateHandler; the default 0 turns that idle check off.
     */
    private static int readerIdleTime;

    private static int writerIdleTime;

    /**
     * 20 * 1000 = 20000 ms, so by default the channel counts as idle after 20 seconds without
     * reads or writes.
     */
    private static int allIdleTime = 20 * 1000;

    /**
     * 64 * 1024 = 65536 bytes caps the aggregated handshake HTTP message; the next field, 3 * 1024
     * * 1024 = 3145728 bytes, caps one WebSocket frame payload.
     */
    private static int maxContentLength = 64 * 1024;
    private static int maxFramePayloadLength = 3 * 1024 * 1024;

    public static int readerIdleTime() {
        return readerIdleTime;
    }

    public static int writerIdleTime() {
        return writerIdleTime;
    }

    public static int allIdleTime() {
        return allIdleTime;
    }

    public static int getMaxContentLength() {
        return maxContentLength;
    }

    public static int getMaxFramePayloadLength() {
        return maxFramePayloadLength;
    }

    public static class Builder {
        /**
         * build returns this same object, so setters called after build still change the built
         * config.
         */
        private BestProtocolConfig config;

        public Builder() {
            config = new BestProtocolConfig();
            config.setType(ProtocolType.BEST);
        }

        /**
         * @param context The context to create protocol, such as {@link android.app.Activity}.
         */
        public Builder(Context context) {
            this();
            config.setContext(context);
        }

        public Builder setContext(Context context) {
            config.setContext(context);
            return this;
        }

        public Builder setUrl(String url) {
            if (url != null) {
                // Prepend the "ws://" prefix when the url has no "ws:" or "wss:" scheme
                String prePart = url.toLowerCase();
                StringBuilder builder = new StringBuilder();
                if (!prePart.startsWith(PROTOCOL) && !prePart.startsWith("wss:")) {
                    builder.append(PROTOCOL);
                    if (!prePart.startsWith(SEPARATOR)) {
                        builder.append(SEPARATOR);
                    }
                }
                builder.append(url);
                this.config.setUrl(builder.toString());
            } else {
                // A null url is stored as null, with no prefix added.
                this.config.setUrl(url);
            }
            return this;
        }

        public Builder setConnectionTimeout(int connectionTimeout) {
            config.setConnectionTimeout(connectionTimeout);
            return this;
        }

        public Builder setReadTimeout(int readTimeout) {
            config.setReadTimeout(readTimeout);
            return this;
        }

        public Builder setWriteTimeout(int writeTimeout) {
            config.setWriteTimeout(writeTimeout);
            return this;
        }

        /**
         * Writes a static field, so the value applies to all configs, not only the one being
         * built.
         */
        public Builder setReaderIdleTime(int readerIdleTime) {
            BestProtocolConfig.readerIdleTime = readerIdleTime;
            return this;
        }

        public Builder setWriterIdleTime(int writerIdleTime) {
            BestProtocolConfig.writerIdleTime = writerIdleTime;
            return this;
        }

        public Builder setAllIdleTime(int allIdleTime) {
            BestProtocolConfig.allIdleTime = allIdleTime;
            return this;
        }

        public Builder setMaxContentLength(int maxContentLength) {
            BestProtocolConfig.maxContentLength = maxContentLength;
            return this;
        }

        public Builder setMaxFramePayloadLength(int maxFramePayloadLength) {
            BestProtocolConfig.maxFramePayloadLength = maxFramePayloadLength;
            return this;
        }

        public Builder setDirectConnectionOn(boolean directConnectionOn) {
            config.setDirectConnectionOn(directConnectionOn);
            return this;
        }

        public Builder setDataEncryptionOn(boolean dataEncryptionOn) {
            config.setDataEncryptionOn(dataEncryptionOn);
            return this;
        }

        /**
         * Returns the builder's own instance rather than a copy.
         */
        public ProtocolConfig build() {
            return config;
        }
    }
}
