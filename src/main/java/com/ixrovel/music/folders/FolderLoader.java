/*
 * Loads one FolderItem per folder that holds audio, by querying the MediaStore files table for
 * audio rows grouped by parent folder on a background thread. Results are cached in cachedFolders
 * and redelivered at once when loading starts again. A fresh query runs only when nothing is
 * cached or the content observer has flagged a change. The observer watches the external audio
 * URI; it is registered on the first start and removed on reset or abandon, so library changes
 * trigger a reload while the loader is started.
 */
package com.ixrovel.music.folders;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import java.io.File;
import java.util.ArrayList;

public class FolderLoader extends AsyncTaskLoader {

    /**
     * Last delivered list. Null means nothing is loaded yet, which makes onStartLoading force a
     * query.
     */
    private ArrayList<FolderItem> cachedFolders;

    /**
     * The "count()" aggregate is read back as each folder's song count; the plain columns come
     * from one row of each group.
     */
    String[] projection = {" Distinct _id, COUNT(_data) AS totalFiles", MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.PARENT,
            MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DISPLAY_NAME, "count()"};

    // Closes the WHERE clause early so that audio rows are grouped by their parent folder
    String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = " + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO + ") GROUP BY (" + MediaStore.Files.FileColumns.PARENT;
    String sortOrder = MediaStore.Files.FileColumns.DISPLAY_NAME + " ASC";

    /**
     * Prevents the observer from being registered twice across repeated starts.
     */
    private boolean registered = false;

    /**
     * On a change this observer calls onContentChanged, which reloads at once if the loader is
     * started and otherwise marks a change for takeContentChanged to pick up on the next start.
     */
    private final Loader<ArrayList<FolderItem>>.ForceLoadContentObserver observer
            = new Loader.ForceLoadContentObserver();

    @Override
    public void deliverResult(Object data) {
        // Background results pass through deliverFolders, so they are cached and delivered only
        // while the loader is started and never after a reset.
        deliverFolders((ArrayList) data);
    }

    @Override
    public Object loadInBackground() {
        return loadFolders();
    }

    public FolderLoader(Context context) {
        super(context);
    }

    public void deliverFolders(ArrayList<FolderItem> folders) {
        // A load that finishes after a reset is discarded, so a cleared loader does not get its
        // cache back.
        if (isReset()) {
            //Loaded,but the reset was called,yeilding state
            return;
        }
        // Results that arrive while the loader is stopped are neither cached nor delivered.
        if (isStarted()) {
            //If Loader is in started state, deliver results
            cachedFolders = folders;
            super.deliverResult(folders);

        }

    }


    @Override
    protected void onStartLoading() {
        // The cache is delivered first so the list appears at once; the check below then decides
        // whether to refresh it.
        if (cachedFolders != null) {
            deliverFolders(cachedFolders);
        }
        // takeContentChanged also clears the flag, so one change causes one reload.
        if (takeContentChanged() || cachedFolders == null) {
            forceLoad();
        }
        registerObserver();

    }

    @Override
    protected void onStopLoading() {
        // Cancels a running query so that its result is not delivered.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // Dropping the cache makes the next start query again.
        cachedFolders = null;
        unregisterObserver();
    }

    @Override
    protected void onAbandon() {
        super.onAbandon();
        unregisterObserver();

    }

    public ArrayList<FolderItem> loadFolders() {
        return queryExternalFolders();
    }

    private ArrayList<FolderItem> queryExternalFolders() {
        return queryFolders(MediaStore.Files.getContentUri("external"));
    }

    private ArrayList<FolderItem> queryFolders(final Uri uri) {
        ArrayList<FolderItem> folders = new ArrayList<>();
        // No selection arguments are passed; the grouping comes entirely from the selection
        // string.
        Cursor cursor = getContext().getContentResolver().query(uri, projection, selection, null, sortOrder);
        if (cursor != null) {
            try {

                int columnId = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
                cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME);
                int columnPath = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                int columnCount = cursor.getColumnIndexOrThrow("count()");
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            FolderItem folderItem = new FolderItem();
                            // Id of the row that represents the group; the adapter uses it to
                            // fetch album art for that song.
                            folderItem.mediaId = cursor.getString(columnId);
                            folderItem.dataPath = cursor.getString(columnPath);
                            File file = new File(cursor.getString(columnPath));
                            // Folder fields come from the song's path:
                            // /storage/emulated/0/Music/Rock/a.mp3 gives fileName Rock and
                            // folderPath /storage/emulated/0/Music/Rock. A row that throws here is
                            // skipped, so the list can hold fewer folders than the cursor has
                            // rows.
                            folderItem.fileName = file.getParentFile().getName();
                            folderItem.folderPath = file.getParentFile().getPath();
                            folderItem.songCount = cursor.getInt(columnCount);

                            folders.add(folderItem);
                        } catch (Exception ignored) {
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                // Closing in finally releases the cursor even when getColumnIndexOrThrow throws
                // for a missing column.
                cursor.close();
            }
        }
        // Returns an empty list, never null, when the query yields no cursor or no rows.
        return folders;
    }

    private void registerObserver() {
        if (!registered) {
            final ContentResolver contentResolver = getContext().getContentResolver();
            // With descendants set to true, notifications on the audio media URI and on each song's
            // URI under it trigger a reload.
            contentResolver.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, observer);
            registered = true;
        }

    }

    /**
     * The flag is cleared here so that a later start registers the observer again.
     */
    private void unregisterObserver() {
        if (registered) {
            registered = false;
            final ContentResolver contentResolver = getContext().getContentResolver();
            contentResolver.unregisterContentObserver(observer);
        }
    }
}
