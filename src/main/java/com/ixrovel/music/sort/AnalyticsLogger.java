/*
 * Static wrappers that report screen views and click events to Firebase Analytics, each doing
 * nothing when given a null activity or context.
 */
package com.ixrovel.music.sort;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger {

    public static void logScreenView(Activity activity, String screenName) {
        if (activity != null) {
            // Any exception here is swallowed, so a screen-view report never reaches the caller as
            // an error.
            try {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                firebaseAnalytics.setCurrentScreen(activity, screenName, null);
            } catch (Exception e) {

            }
        }
    }

    public static void logEvent(Context context, String bundleName, String eventName) {
        if (context != null) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle params = new Bundle();
            // bundleName goes under the fixed key "click_event", while eventName names the event
            // itself.
            params.putString("click_event", bundleName);
            firebaseAnalytics.logEvent(eventName, params);
        }
    }

}
