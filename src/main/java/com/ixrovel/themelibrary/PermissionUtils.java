/*
 * Holds permission name arrays and one static Context that hasPermission checks against.
 * setContext must run first, or every check answers false. requestPermission sends the user to the
 * system screen for changing system settings.
 */
package com.ixrovel.themelibrary;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.ixrovel.themelibrary.permission.PermissionCallback;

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

    private static Context context;

    public static void setContext(Context c) {
        context = c;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasPermission(String per) {
        // checkSelfPermission exists only from API 23, hence the TargetApi mark; a null context
        // gives false rather than an exception.
        return (context != null && context.checkSelfPermission(per) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Opens the system screen that grants this app the write-settings permission, unless it is
     * granted already. The result comes back to the activity under requestCode.
     */
    public static void requestPermission(Activity activity, PermissionCallback callback, int requestCode) {
        // Settings.System.canWrite exists only from API 23, so older devices launch nothing; when
        // write access is already granted, nothing is launched either.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
            // The "package:" URI opens the settings screen for this app only, not the general
            // list.
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
