/*
 * Builds an ACTION_SEND chooser for one file path. The file becomes a content URI under the
 * authority packageName + ".provider", its MIME type is guessed from the file name, and the
 * receiving app gets read access to that URI.
 */
package com.ixrovel.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.net.URLConnection;

public class ShareUtils {

    /**
     * Shares one file through the app's FileProvider with the apps that take its type.
     */
    public static void shareFile(Activity activity, String path) {
        File file = new File(path);
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        String type = URLConnection.guessContentTypeFromName(file.getName());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type != null ? type : "*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }
}
