package com.quanetia.android.gui.component;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

/**
 * The configuration for {@link ComponentLoader}.
 *
 */
public final class ComponentLoaderConfig {
    private static final String DEFAULT_FILE_NAME = "components/components.json";

    public final Context context;
    public final String fileName;

    private ComponentLoaderConfig(Builder builder) {
        this.context = builder.mContext;

        // An unset or empty name falls back to the default asset path, and the builder's field is
        // overwritten too.
        if (TextUtils.isEmpty(builder.mFileName)) {
            builder.mFileName = DEFAULT_FILE_NAME;
        }
        this.fileName = builder.mFileName;
    }

    /**
     * Builder for {@link ComponentLoaderConfig}.
     * <p>Must initialize through {@link Builder#Builder} and on main thread.
     */
    public static final class Builder {
        private Context mContext;
        private String mFileName;

        public Builder(Context appContext) {
            // Building off the main thread is rejected with IllegalArgumentException.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalArgumentException(
                        "The configuration isn't initialized on main thread");
            }
            // Stores the application context rather than the passed one. ComponentLoader later
            // casts it to Application, so it must be that type.
            this.mContext = appContext.getApplicationContext();
        }

        /**
         * Set the file name for components，default value is "components/components.json"
         *
         * @param fileName the file name of components
         * @return Builder
         */
        public ComponentLoaderConfig.Builder setFileName(String fileName) {
            this.mFileName = fileName;
            return this;
        }

        /**
         * Builds configured {@link ComponentLoaderConfig} object.
         *
         * @return {@link ComponentLoaderConfig}
         */
        public ComponentLoaderConfig build() {
            return new ComponentLoaderConfig(this);
        }
    }
}
