package com.ixrovel.themelibrary;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Permission name arrays and a permission check that works against a context set once through
 * setContext.
 */
public class PermissionUtils {
    public static String[] settingsPermissions =  new String[]{
            "android.permission.WRITE_SETTINGS"
    };

    public static String[] storagePermissions =  new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    public static String[] storageAndReadPermissions =  new String[]{
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    /**
     * hasPermission returns false until setContext has been called.
     */
    private static Context context;

    public static void setContext(Context c) {
        context = c;
    }

    /**
     * checkSelfPermission exists only from API 23, so callers must guard older versions.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasPermission(String per) {
        return (context != null && context.checkSelfPermission(per) == PackageManager.PERMISSION_GRANTED);
    }
}
