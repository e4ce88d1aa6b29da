/*
 * A static-only wrapper that forwards to GlideApp.with, so callers depend on this class rather
 * than the generated one; the private constructor prevents instances.
 */
package com.ixrovel.themelibrary.glide;

import android.app.Activity;
import android.content.Context;

/**
 * Entry point for image loads that returns the generated GlideRequests, so callers get the
 * generated request options (diskCacheStrategy, override, placeholder...) on each request.
 */
public final class GlideImageLoader {

    private GlideImageLoader() {
    }

    /** Requests tied to the activity's lifecycle. */
    public static GlideRequests with(Activity activity) {
        return GlideApp.with(activity);
    }

    /** Requests for a context; an Activity context is tied to that activity's lifecycle. */
    public static GlideRequests with(Context context) {
        // Overload resolution picks the Activity version whenever the argument's static type is
        // Activity.
        return GlideApp.with(context);
    }
}
