/*
 * Loads video folders on a background thread: one MediaStore query returns a row per bucket with
 * its file count, then the WhatsApp status folder, hidden folders from RootHelper and the saved
 * status folder are appended. The loader caches the last delivered list in folders, delivers it
 * again on each start, and forces a new load when nothing is cached or content has changed. A
 * ForceLoadContentObserver on the external video URI marks content as changed. The
 * observerRegistered flag makes registering and unregistering safe to repeat, and onReset clears
 * the cache so the next start queries again.
 */
package com.ixrovel.music.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ixrovel.photosgallery.photo.ExtensionFilter;
import com.velvodor.fenster.model.RootHelper;
import com.velvodor.fenster.model.VideoFolderinfo;
import com.ixrovel.themelibrary.SharedPrefs;
import com.ixrovel.themelibrary.dbstorage.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VideoFolderLoader extends AsyncTaskLoader<List<VideoFolderinfo>> {

    /**
     * count() is an aggregate column, and with the GROUP BY in the selection it gives one row per
     * bucket holding that bucket's video count; it is read back by the literal name "count()".
     */
    private static final String[] projection = new String[]{MediaStore.Video.VideoColumns.BUCKET_ID, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME + "", MediaStore.Video.VideoColumns.DATE_TAKEN, MediaStore.Video.VideoColumns.DATE_MODIFIED, MediaStore.Video.Media.DATA + "", "count()"};
    /**
     * Last list handed to the caller; null means nothing has been loaded since creation or the
     * last reset.
     */
    private List<VideoFolderinfo> folders;
    private boolean observerRegistered = false;
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    /**
     * Milliseconds read from preferences at the start of every load and compared with each
     * folder's modified time to set the "New" tag.
     */
    private long lastOpenTime;
    /**
     * Kept for getSavedStatusFolder, which passes it to StoragePaths.
     */
    private Context context;

    public VideoFolderLoader(Context context) {
        super(context);
        this.context = context;

    }

    @Override
    public List<VideoFolderinfo> loadInBackground() {
        return loadFolders();
    }

    @Override
    public void deliverResult(List<VideoFolderinfo> folders) {
        // A result arriving after reset or while stopped is dropped and not cached, so a stale
        // load never fills the cache.
        if (isReset() || !isStarted()) {
            return;
        }
        this.folders = folders;
        super.deliverResult(folders);
    }


    @Override
    protected void onStartLoading() {

        // The cached list is shown at once so the caller has data while any reload runs.
        if (folders != null) {
            deliverResult(folders);
        }

        // takeContentChanged also clears the flag the observer set, so one change causes one
        // reload.
        if (takeContentChanged() || folders == null) {
            forceLoad();
        }
        registerObserver();
    }

    @Override
    protected void onStopLoading() {
        // Stopping cancels the running load but keeps the cached list for the next start.
        cancelLoad();
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        super.onReset();
        // The order matters: cancel the running load, drop the cache, then stop watching
        // MediaStore, so the next start does a full query.
        onStopLoading();
        folders = null;
        unregisterObserver();
    }

    @Override
    protected void onAbandon() {
        // Abandoning only stops the observer; the cached list stays.
        super.onAbandon();
        unregisterObserver();
    }

    public List<VideoFolderinfo> loadFolders() {
        lastOpenTime = SharedPrefs.getLong(getContext(), "LASTOPENTIME");
        return queryVideoFolders();
    }

    private List<VideoFolderinfo> queryVideoFolders() {

            return queryFolders(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            projection,
                            MediaStore.Video.Media.BUCKET_ID,
                            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                            MediaStore.Video.Media.DATE_MODIFIED,
                            MediaStore.Video.Media.DATA);



    }

    /**
     * Returns an empty list when the query throws or yields no cursor; the extra folders are
     * appended only when a cursor was returned.
     */
    private List<VideoFolderinfo> queryFolders(final Uri endpointUri,
                                               final String[] projection,
                                               final String idColumn,
                                               final String titleColumn,
                                               final String dateModified,
                                               final String dataPath) {
        final List<VideoFolderinfo> folders = new LinkedList<>();

        Cursor cursor = null;
        try {
            // the selection closes the WHERE clause to group rows by bucket id and name
            cursor = getContext().getContentResolver().query(endpointUri,
                    projection, "1) GROUP BY 1,(2", null, "MAX(datetaken) DESC");
        }catch (final SQLiteException e){
            // On SQLiteException the cursor stays null and the method returns an empty list.
            Crashlytics.logException(new Throwable("Exception in Query",e));
        }


        if (cursor != null) {
            try {
                // getColumnIndexOrThrow throws IllegalArgumentException for a missing column; the
                // finally block still closes the cursor.
                final int bucketIdColumn = cursor.getColumnIndexOrThrow(idColumn);
                final int bucketNameColumn = cursor.getColumnIndexOrThrow(titleColumn);
                final int pathColumn = cursor.getColumnIndexOrThrow(dataPath);
                final int dateModifiedColumn = cursor.getColumnIndexOrThrow(dateModified);

                if (cursor.moveToFirst()) {
                    do {
                        VideoFolderinfo folder = new VideoFolderinfo();
                        folder.folderName = cursor.getString(bucketNameColumn);
                        folder.bucket_id = cursor.getString(bucketIdColumn);
                        // MediaStore stores this in seconds, which is why the comparison below
                        // multiplies by 1000.
                        folder.last_modified = cursor.getLong(dateModifiedColumn);
                        // At first this is the DATA path of one video in the bucket, not a
                        // directory; it is replaced by the parent directory below.
                        folder.folderPath = cursor.getString(pathColumn);
                        // The MediaStore count is kept only when the path is null, has no parent,
                        // or the lookup below throws.
                        folder.fileCount = cursor.getInt(cursor.getColumnIndex("count()")) + "";

                        // A folder is tagged "New" when its modified date is later than the stored
                        // last-open time (MediaStore dates are seconds, the stored time is ms).
                        if (folder.last_modified * 1000 > lastOpenTime) {
                            // For example last_modified 5 gives 5000 ms; with a stored
                            // lastOpenTime of 4000 the folder is tagged, and with 6000 it is not.
                            folder.newTag = "New";
                        }
                        Log.d("Date Modified", folder.last_modified + "");
                        if (folder.folderPath != null) {

                            File videoFile = new File(folder.folderPath);
                            // This is the size of that one video file, not of the whole folder.
                            folder.fileSize = videoFile.length();
                            if (videoFile != null) {
                                try {
                                    if (videoFile.getParentFile() != null) {
                                        // The canonical parent path becomes the folder path, and
                                        // the count is redone on disk as the number of non-empty
                                        // files in that directory that pass ExtensionFilter.
                                        folder.folderPath = videoFile.getParentFile().getCanonicalPath();
                                        folder.fileCount = countPlayableFiles(videoFile.getParentFile().listFiles(new ExtensionFilter())) + "";
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }catch (Exception e){
                                    Crashlytics.logException(e);
                                }
                            }

                        }

                        // Folders counted as zero are left out; for example a directory whose
                        // matching files are all empty counts 0 on disk and is dropped.
                        if (!folder.fileCount.equalsIgnoreCase("0")) {
                            folders.add(folder);
                        }

                    } while (cursor.moveToNext());

                }
            } finally {
                cursor.close();
            }

            // The appended entries skip the zero-count check and the "New" tag, and always come
            // after the MediaStore rows: status folder, hidden folders, then saved folder.
            VideoFolderinfo statusFolder = getWhatsAppStatusFolder();
            if (statusFolder != null) {
                folders.add(statusFolder);
            }


            ArrayList<VideoFolderinfo>  hidden = null;
            try {
                hidden = RootHelper.getHidenVideoFolderIfExistWithVideo(getContext());
                if (hidden != null) {
                    folders.addAll(hidden);
                }
            }catch (Exception e){
                // A failure while fetching hidden folders is logged and the rest of the list is
                // still returned.
                Crashlytics.logException(new Throwable("Issue in fetching hidden file", e));
            }

            VideoFolderinfo savedFolder = getSavedStatusFolder();
            if (savedFolder != null) {
                folders.add(savedFolder);
            }
        }

        return folders;

    }

    /**
     * Counts entries with length greater than zero, and returns 0 for a null array; for example
     * files of 10, 0 and 5 bytes give 2.
     */
    private long countPlayableFiles(File[] listFiles) {
        long count = 0;
        if (listFiles != null) {
            for (int i = 0; i < listFiles.length; i++) {
                if (listFiles[i].length() > 0) {
                    count++;
                }
            }
        }

        return count;
    }


    private void registerObserver() {
        if (!observerRegistered) {
            // With notifyForDescendants false, only notifications sent for this exact URI trigger
            // a reload.
            getContext().getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, observer);
            observerRegistered = true;
        }
    }

    private void unregisterObserver() {
        if (observerRegistered) {
            // The flag is cleared before unregistering, so a repeated call does nothing.
            observerRegistered = false;
            getContext().getContentResolver().unregisterContentObserver(observer);
        }
    }


    /**
     * Returns an entry for the hidden .Statuses folder only if it holds at least one file that
     * passes ExtensionFilter. Otherwise, or on any exception, it returns null. fileSize is the
     * directory entry's own length.
     */
    public VideoFolderinfo getWhatsAppStatusFolder() {
        try {

            String wp_status_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses";
            Log.d("PATH ", wp_status_path);
            File wp_status_folder = new File(wp_status_path);
            if (wp_status_folder.exists() && wp_status_folder.isDirectory()) {
                File[] list = wp_status_folder.listFiles(new ExtensionFilter());
                if (list != null && list.length > 0) {
                    VideoFolderinfo folder = new VideoFolderinfo();
                    // Unlike countPlayableFiles, this counts every ExtensionFilter match,
                    // including empty files.
                    folder.fileCount = "" + list.length;
                    folder.folderPath = wp_status_folder.getAbsolutePath();
                    folder.fileSize = wp_status_folder.length();
                    folder.folderName = wp_status_folder.getName();
                    // File.lastModified is in milliseconds, while MediaStore rows above hold
                    // seconds.
                    folder.last_modified = wp_status_folder.lastModified();
                    return folder;
                }
            }
        } catch (Exception e) {
            Log.d("Error in Whats app", e.toString());
        }

        return null;
    }

    /**
     * Same as getWhatsAppStatusFolder, but the directory comes from StoragePaths and the display
     * name is fixed; it returns null when the directory is missing or has no matches, and on any
     * exception, including a null directory from getSavedFolder.
     */
    public VideoFolderinfo getSavedStatusFolder() {
        try {

            File saved_status_folder = StoragePaths.getSavedFolder(context);
            if (saved_status_folder.exists() && saved_status_folder.isDirectory()) {
                File[] list = saved_status_folder.listFiles(new ExtensionFilter());
                if (list != null && list.length > 0) {
                    VideoFolderinfo folder = new VideoFolderinfo();
                    folder.fileCount = "" + list.length;
                    folder.folderPath = saved_status_folder.getAbsolutePath();
                    folder.fileSize = saved_status_folder.length();
                    folder.folderName = "Saved status videos";
                    folder.last_modified = saved_status_folder.lastModified();
                    return folder;
                }
            }
        } catch (Exception e) {
            Log.d("Error in Whats app", e.toString());
        }

        return null;
    }


}
