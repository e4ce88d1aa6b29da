/*
 * Static helpers for saving the last played queue, sizing the status bar, deriving a parent path,
 * showing toasts and starting services.
 */
package com.velvodor.fenster.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velvodor.fenster.activity.MyApplication;
import com.velvodor.fenster.model.LastPlayedVideoModel;
import com.velvodor.fenster.model.VideoFileInfo;
import com.velvodor.fenster.prefrences.CustomPrefrences;

import java.io.File;
import java.util.List;

public class GeneralHelper {


    public static void saveLastPlayed(List<VideoFileInfo> queue_List, int position, long duration) {
        LastPlayedVideoModel model = new LastPlayedVideoModel();
        model.setQueue_list(queue_List);
        model.setPosition(position);
        model.setDuration(duration);
        // The model is set on the application first, so it is updated even when the context below
        // is null and the JSON save and header-update broadcast are skipped.
        MyApplication.setLastPlayedVideo(model);
        Gson gson = new Gson();
        String json = gson.toJson(model);
        Log.d("MODEL JSON", json);
        Context context = MyApplication.getAppContext();
        if (context != null) {
            CustomPrefrences.saveString(context, CustomPrefrences.KEY_LAST_PLAYED_VIDEO, json);
            Intent intent = new Intent();
            intent.setAction("com.videoplayer.rox.updateheader");
            context.sendBroadcast(intent);
        }
    }

    public static int getStatusBarHeight(Context ctx) {
        // With a null context, 25 is returned as raw pixels, unlike the density-scaled fallback
        // below, which gives for example 75 px at density 3.0.
        int height = 25;
        if (ctx != null) {
            int statusBarHeight = 0;
            int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = ctx.getResources().getDimensionPixelSize(resourceId);
            } else { // default it
                statusBarHeight = (int) (25 * ctx.getResources().getDisplayMetrics().density);
            }
            height = statusBarHeight;
        }
        return height;
    }

    public static String getParentPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            // A trailing separator is skipped by starting the search two characters from the end:
            // "/a/b/c" and "/a/b/c/" both give "/a/b", and "/a" gives an empty string. The path
            // must hold a separator before its last name.
            boolean endsWithSlash = path.endsWith(File.separator);
            return path.substring(0, path.lastIndexOf(File.separatorChar,
                    endsWithSlash ? path.length() - 2 : path.length() - 1));
        } else {
            return path;
        }
    }

    public static void showToast(Context context, int stringId) {
        if (context != null) {
            Toast.makeText(context, stringId, Toast.LENGTH_LONG).show();
        }
    }

    public static void startServiceCompat(Context ctx, Intent intent) {
        if (ctx != null && intent != null) {
            // Android 8.0 and later need startForegroundService to start a service from the
            // background; null arguments do nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ctx.startForegroundService(intent);
            } else {
                ctx.startService(intent);
            }
        }
    }
}
