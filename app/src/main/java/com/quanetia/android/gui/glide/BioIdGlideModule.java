package com.quanetia.android.gui.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The application's Glide module: Glide's annotation processor generates {@code GlideApp} in this
 * package from it.
 */
@GlideModule
public final class BioIdGlideModule extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
