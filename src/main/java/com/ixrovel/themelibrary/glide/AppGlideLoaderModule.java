/*
 * Declares the app's Glide module, annotated so that the generated API is built from it; its only
 * setting turns off manifest parsing.
 */
package com.ixrovel.themelibrary.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's single Glide module. Glide's annotation processor generates GlideApp, GlideRequests,
 * GlideRequest and GlideOptions in this package from it.
 */
@GlideModule
public final class AppGlideLoaderModule extends AppGlideModule {

    /** No manifest-declared Glide modules are used, so the manifest is not parsed. */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
