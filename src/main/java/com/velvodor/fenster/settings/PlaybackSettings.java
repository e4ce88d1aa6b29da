/*
 * Static getter and setter for one boolean kept in SharedPrefs. It reads false until it is first
 * set.
 */
package com.velvodor.fenster.settings;

import android.content.Context;

import com.ixrovel.themelibrary.SharedPrefs;

/**
 * The player's "loop one" (repeat the current video) preference.
 */
public class PlaybackSettings {

    /**
     * Renaming this key drops every user's saved choice.
     */
    private static final String KEY_LOOP_ONE = "LOOP_ONE";

    public static boolean isLoopOne(Context context) {
        return SharedPrefs.getBooleanOrDefault(context, KEY_LOOP_ONE, false);
    }

    public static void setLoopOne(Context context, boolean loopOne) {
        SharedPrefs.putBoolean(context, KEY_LOOP_ONE, loopOne);
    }
}
