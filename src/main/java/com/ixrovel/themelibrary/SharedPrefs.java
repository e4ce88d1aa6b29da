/*
 * Static helpers over one private SharedPreferences file, opened by the same name in every method.
 * They store typed values, plus a few values built on them: a stored user UUID, the app version
 * name and a splash open count. Every write uses apply, which updates the in-memory copy at once
 * and writes to disk in the background. Each reader returns a fixed fallback (false, 0 or null)
 * for a missing key, except getBooleanOrDefault, which takes the caller's default.
 */
package com.ixrovel.themelibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.UUID;

public class SharedPrefs {

    public static void putString(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences("com.music.rockes", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences settings = context.getSharedPreferences("com.music.rockes", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * A missing key and a key stored as false both give false.
     */
    public static boolean getBoolean(Context context, String key) {
        boolean result = false;

        SharedPreferences settings = context.getSharedPreferences("com.music.rockes", Context.MODE_PRIVATE);

        result = settings.contains(key) && settings.getBoolean(key, false);
        return result;
    }


    public static boolean getBooleanOrDefault(Context context, String key, boolean defaultValue) {
        boolean result = defaultValue;

        SharedPreferences settings = context.getSharedPreferences("com.music.rockes", Context.MODE_PRIVATE);

        if (settings.contains(key)){
        result = settings.getBoolean(key, defaultValue);
    }
        return result;
}


    /**
     * The value is a boxed Long, so passing null throws NullPointerException when it is unboxed
     * for putLong.
     */
    public static void putLong(Context context, String key, Long value) {
        SharedPreferences settings = context.getSharedPreferences("com.music.rockes", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static long getLong(Context context, String key) {
        long result = 0;

        SharedPreferences settings = context.getSharedPreferences("com.music.rockes", Context.MODE_PRIVATE);

        if (settings.contains(key)) {
            result = settings.getLong(key, 0);
        }
        return result;
    }

    /**
     * Returns null only when the key is missing, so a stored empty string can be told apart from
     * an absent one.
     */
    public static String getString(Context context, String key) {
        String result = null;

        SharedPreferences settings = context.getSharedPreferences("com.music.rockes", Context.MODE_PRIVATE);

        if (settings.contains(key)) {
            result = settings.getString(key, "");
        }
        return result;
    }



    public static void putInt(Context context, String key, int value) {
        SharedPreferences settings = context.getSharedPreferences("com.music.rockes", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putFloat(Context context, String key, float value) {
        SharedPreferences settings = context.getSharedPreferences("com.music.rockes", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    /**
     * A key stored with a different type throws ClassCastException here; the contains check does
     * not guard against that.
     */
    public static int getInt(Context context, String key) {
        int result = 0;

        SharedPreferences settings = context.getSharedPreferences("com.music.rockes", Context.MODE_PRIVATE);

        if (settings.contains(key)) {
            result = settings.getInt(key, 0);
        }
        return result;
    }

    public static float getFloat(Context context, String key) {
        float result = 0;

        SharedPreferences settings = context.getSharedPreferences("com.music.rockes", Context.MODE_PRIVATE);

        if (settings.contains(key)) {
            result = settings.getFloat(key, 0);
        }
        return result;
    }

    public static long currentTimeMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * An empty or missing value gets a new random UUID, or the current time in milliseconds if
     * that string came out empty. It is saved under USER_UUID, and since apply updates memory at
     * once, later calls return the same string.
     */
    public static String getOrCreateUserUuid(Context context) {
        String uuid = SharedPrefs.getString(context, "USER_UUID");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            if (TextUtils.isEmpty(uuid)) {
                uuid = "" + System.currentTimeMillis();
            }
            SharedPrefs.putString(context, "USER_UUID", uuid);
        }
        return uuid;
    }

    /**
     * Returns an empty string when the package can't be found.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }

        return versionName;
    }

    /**
     * Returns 0 for a null context or for a count that was never stored.
     */
    public static int getSplashOpenedCount(Context context) {
        return  context != null ? getInt(context, "SPLASH_OPENED_COUNT") : 0;
    }

}
