/*
 * Thin static wrapper over SharedPrefs string storage, used to keep the last-played queue as JSON
 * between sessions.
 */
package com.velvodor.fenster.prefrences;

import android.content.Context;

import com.ixrovel.themelibrary.SharedPrefs;

/**
 * Player preferences, kept in the app's shared preference file through SharedPrefs.
 */
public class CustomPrefrences {

    /** JSON of the last played queue (LastPlayedVideoModel). */
    public static final String KEY_LAST_PLAYED_VIDEO = "LAST_PLAYED_VIDEO";

    /** Returns null when the key is absent or there is no context yet. */
    public static String getString(Context context, String key) {
        return context != null ? SharedPrefs.getString(context, key) : null;
    }

    public static void saveString(Context context, String key, String value) {
        // Unlike getString, this does not check context for null, so callers must pass a live
        // context.
        SharedPrefs.putString(context, key, value);
    }
}
