/*
 * Returns a named folder under the external storage root, creating it with mkdirs on first use;
 * both public methods go through folder.
 */
package com.ixrovel.themelibrary.dbstorage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's two folders in external storage, created on demand.
 */
public class StoragePaths {

    /** Locked videos. The leading dot keeps the media scanner and normal folder lists away. */
    public static File getPrivateFolder(Context context) {
        return folder(".videoplayer_private");
    }

    /**
     * Copies of saved WhatsApp statuses. A dot folder like the private one: MediaStore doesn't list
     * it, so the home shows it once, as the row VideoFolderLoader adds for it.
     */
    public static File getSavedFolder(Context context) {
        return folder(".Saved Status");
    }

    /**
     * Every call checks that the folder exists, so one removed while the app runs is made again on
     * the next call.
     */
    private static File folder(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
