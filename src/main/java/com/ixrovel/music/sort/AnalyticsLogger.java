package com.ixrovel.music.sort;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger {

    /**
     * Errors are swallowed so that analytics never breaks the calling screen.
     */
    public static void logScreenView(Activity mActivity, String screenName) {
        if (mActivity != null) {
            try {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
                firebaseAnalytics.setCurrentScreen(mActivity, screenName, null);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Unlike logScreenView, this does not catch exceptions. bundleName is always sent under the
     * fixed "click_event" key.
     */
    public static void logEvent(Context mActivity, String bundleName, String eventName) {
        if (mActivity != null) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
            Bundle params = new Bundle();
            params.putString("click_event", bundleName);
            firebaseAnalytics.logEvent(eventName, params);
        }
    }

}
