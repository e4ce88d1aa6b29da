/*
 * Thin wrappers that send screen views and events to Firebase Analytics; each one does nothing
 * when its Activity or Context is null.
 */
package com.ixrovel.themelibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsUtils {

    public static void logScreenView(Activity activity, String screenName) {
        if (activity != null) {
            try {
                // Any exception from setting the current screen is swallowed, so a screen view can
                // be lost without notice.
                FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, screenName, null);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Logs an event named by contentType, with itemId under the click_event key; unlike
     * logScreenView, exceptions are not caught.
     */
    public static void logClickEvent(Context context, String itemId, String contentType) {
        if (context != null) {

            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString("click_event", itemId);
            mFirebaseAnalytics.logEvent(contentType, bundle);
        }
    }

    public static void logEvent(Context context, String event, Bundle params) {
        if (context != null) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.logEvent(event, params);
        }
    }
}
