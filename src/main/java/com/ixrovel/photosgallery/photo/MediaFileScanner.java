/*
 * Finds media files by listing folders directly on storage. loadMediaFiles asks the MediaStore
 * files table for entries whose title contains ".nomedia", lists the folder holding each one with
 * a filter picked by media kind, and wraps every match as MediaStoreData. getStatusFolder and
 * loadWhatsAppStatuses both read one fixed statuses folder under external storage; the first
 * summarizes it as a StatusFolder, the second returns its visible image files. All methods are
 * static and keep no state between calls.
 */
package com.ixrovel.photosgallery.photo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.crashlytics.android.Crashlytics;
import com.ixrovel.photosgallery.mediadatastore.MediaStoreData;
import com.ixrovel.photosgallery.model.StatusFolder;
import com.ixrovel.photosgallery.utils.MediaUtils;
import com.ixrovel.themelibrary.ExtensionFilenameFilter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class MediaFileScanner {


    /**
     * Lowercase extensions without the dot; ImageFileFilter reads this array, so editing it
     * changes that filter too.
     */
    public final static String[] IMAGE_EXTENSIONS = new String[]{"jpg", "jpeg", "png"};
    public final static String[] VIDEO_EXTENSIONS = new String[]{
            "mp4", "mp4v", "avi",
            "asf", "avchd", "dav",
            "arf", "ts", "mov",
            "qt", "trc", "dv4",
            "dv4", "mpg", "mpeg",
            "mpeg4", "webm", "ogv",
            "vp9", "vob", "3gp",
            "riff", "m2ts", "m3u",
            "avc", "mkv", "wav",
            "flv", "wmv", "divx",
            "swf"
    };


    /**
     * Returns an empty list, never null, when nothing matches. Each row's parent folder is listed
     * once per row, so two matching rows in one folder add that folder's files twice.
     */
    public static List<MediaStoreData> loadMediaFiles(Context context, FILE_MIME_TYPE mime_type) {
        FilenameFilter fileFilter;
        // IMAGE and AUDIO get their own filters; VIDEO and any other value, including null, fall
        // through to ExtensionFilter.
        if (mime_type == FILE_MIME_TYPE.IMAGE) {
            fileFilter = new ImageFileFilter();
        } else if (mime_type == FILE_MIME_TYPE.AUDIO) {
            fileFilter = new AudioFileFilter();
        } else {
            fileFilter = new ExtensionFilter();
        }
        List<MediaStoreData> hiddenFiles = new ArrayList<>();
        // Matches non-media rows (MEDIA_TYPE_NONE) whose title contains ".nomedia"; the ? is bound
        // from selectionArgs, so the pattern becomes %.nomedia%.
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_NONE
                + " AND " + MediaStore.MediaColumns.TITLE + " LIKE ?";
        String[] selectionArgs = new String[]{"%" + ".nomedia" + "%"};
        String[] projection = new String[]{MediaStore.MediaColumns.DATA};
        Uri extUri = MediaStore.Files.getContentUri("external");
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(extUri, projection, selection, selectionArgs, null);
        // A null cursor skips the loop and the list comes back empty.
        while (cursor != null && cursor.moveToNext()) {
            int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            String path = cursor.getString(columnIndex);
            if (path == null) {
                continue;
            }
            File file = new File(path);
            // A row is skipped when its path is null, the file no longer exists, the parent is not
            // a directory, or the filter finds nothing; listFiles returns null on an I/O error,
            // which the later null check covers.
            if (file == null || !file.exists()) {
                continue;
            }
            File parentFolder = file.getParentFile();
            if (parentFolder == null || !parentFolder.isDirectory()) {
                continue;
            }
            final File[] files = parentFolder.listFiles(fileFilter);
            if (files == null || files.length <= 0) {
                continue;
            }

            for (final File f : files) {
                if (f != null) {
                    MediaStoreData mediaStoreData = new
                            MediaStoreData(0, f.getPath(), f.length(), null,
                            f.lastModified(), f.lastModified(), 0, MediaUtils.formatDate(f.lastModified()));
                    mediaStoreData.setHidden(false);
                    hiddenFiles.add(mediaStoreData);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return hiddenFiles;
    }

    /**
     * Returns null when the folder is missing, lists no matching files, or any exception is
     * thrown. Otherwise count is the number of listed files, e.g. "5", and modified comes from the
     * first entry in listing order, which File.listFiles does not sort.
     */
    public static StatusFolder getStatusFolder() {
        try {
            String folder;
            folder = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/WhatsApp/Media/.Statuses";
            File file = new File(folder);
            if (file != null && file.exists()) {
                final File[] files = file.listFiles(new ExtensionFilenameFilter());
                if (files != null && files.length > 0) {
                    StatusFolder statusFolder = new StatusFolder();
                    statusFolder.setTitle("");
                    statusFolder.setName(".Statuses");
                    statusFolder.setModified("" + files[0].lastModified());
                    statusFolder.setCount("" + files.length);
                    statusFolder.setFolderPath(folder);
                    // The sample path is the first non-empty file; if every file is zero-length,
                    // filePath stays unset.
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].length() > 0) {
                            statusFolder.setFilePath(files[i].getPath());
                            break;
                        }
                    }
                    return statusFolder;
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }


    /**
     * Reads the same statuses folder with the image filter and returns files whose names do not
     * start with a dot and that File.isHidden reports as visible. If listFiles returns null,
     * reading its length throws, and the catch logs it and returns the empty list.
     */
    public static List<MediaStoreData> loadWhatsAppStatuses() {

        //Get Whats App Statuses Directory
        String folder = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/WhatsApp/Media/.Statuses";
        File file = new File(folder);
        List<MediaStoreData> statusFilesList = new ArrayList<>();
        try {
            if (file != null && file.exists()) {
                final File[] files = file.listFiles(new ImageFileFilter());
                if (files.length > 0) {
                    for (final File f : files) {
                        //Filter hidden files
                        if (f.getName().startsWith(".")) {
                            continue;
                        }
                        MediaStoreData mediaStoreData = new
                                MediaStoreData(0, f.getPath(), f.length(), null,
                                f.lastModified(), f.lastModified(), 0, MediaUtils.formatDate(f.lastModified()));
                        mediaStoreData.setHidden(false);
                        //Skip if file is hidden
                        if (f.isHidden()) {
                            continue;
                        }
                        statusFilesList.add(mediaStoreData);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return statusFilesList;
    }
}
