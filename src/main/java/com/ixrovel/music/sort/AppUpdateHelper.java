package com.ixrovel.music.sort;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.ixrovel.music.details.MainDialogs;
import com.ixrovel.themelibrary.RemoteConfigHelper;

public class AppUpdateHelper {

    /**
     * Offers the update when remote config names a newer version than the one installed.
     */
    public static void checkForUpdate(Activity activity) {
        int installed;
        try {
            installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            installed = 0;
        }
        if (RemoteConfigHelper.getAppVersion(activity) > installed) {
            MainDialogs.showUpdateDialog(activity, true);
        } else {
            Toast.makeText(activity, "You have the latest version", Toast.LENGTH_SHORT).show();
        }
    }

    public static void openUpdatePage(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
    }
}
