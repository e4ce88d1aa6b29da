/*
 * Stores and reads string and boolean settings in one app-private SharedPreferences file,
 * "com.music.rockes", which every method opens by name on each call. Writes use apply(), so later
 * reads through these helpers see the new value at once while the disk write finishes in the
 * background. The getters check contains() first, so an absent key can be told apart from a stored
 * value.
 */
package com.ixrovel.music.videoplayer;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    public static void putString(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences("com.music.rockes", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // apply() updates memory now and writes to disk asynchronously, so no write error reaches
        // the caller.
        editor.apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("com.music.rockes", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBooleanOrTrue(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("com.music.rockes", Context.MODE_PRIVATE);
        // An absent key reads as true, so a flag counts as on until something stores false.
        if (prefs.contains(key)) {
            return prefs.getBoolean(key, true);
        } else {
            return true;
        }
    }

    public static boolean getBooleanOrDefault(Context context, String key, boolean defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences("com.music.rockes", Context.MODE_PRIVATE);
        // The fallback true passed to getBoolean is never used, because contains() has already
        // found the key; Splash passes false, so a first launch reads false.
        if (prefs.contains(key)) {
            return prefs.getBoolean(key, true);
        } else {
            return defaultValue;
        }
    }

    public static String getString(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("com.music.rockes", Context.MODE_PRIVATE);
        // Returns null for an absent key, so callers can tell "never stored" apart from a stored
        // empty string.
        if (prefs.contains(key)) {
            return prefs.getString(key, "");
        } else {
            return null;
        }
    }

}
