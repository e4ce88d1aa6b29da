// Stand-in for Crashlytics 2.9.x (com.crashlytics.android), not served: writes what is logged to logcat.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    @Override
    protected void onInitialize(Context context) {
        Log.i(TAG, "Crash logging to logcat for " + context.getPackageName());
    }

    public static void logException(Throwable throwable) {
        // Logcat only; real Crashlytics uploads this as a non-fatal report.
        Log.e(TAG, "Logged exception", throwable);
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
