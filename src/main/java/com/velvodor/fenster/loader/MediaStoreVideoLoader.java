/*
 * Background loader that runs one MediaStore query, newest modification first, and turns each row
 * into a VideoFileInfo with id, path, name, date, bookmark and size/duration info. Bucket
 * filtering happens in the query's selection. The existence check on disk happens while the rows
 * are read.
 */
package com.velvodor.fenster.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ixrovel.loader.WrappedAsyncTaskLoader;
import com.ixrovel.themelibrary.SharedPrefs;
import com.velvodor.fenster.model.FileSpecUtils;
import com.velvodor.fenster.model.VideoFileInfo;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Loads the videos MediaStore knows, all of them or only those of the given buckets (folders).
 * Rows whose file is gone are left out. The list is cached and reloaded when MediaStore's videos
 * change.
 */
public class MediaStoreVideoLoader extends WrappedAsyncTaskLoader<List<VideoFileInfo>> {

    /**
     * This order fixes the cursor indices read below: 0 id, 1 path, 2 name, 3 duration, 4 modified
     * date, 5 bookmark.
     */
    private static final String[] PROJECTION = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.BOOKMARK};

    private final String[] bucketIds;

    /**
     * @param bucketIds MediaStore bucket ids to keep, or null for all videos
     */
    public MediaStoreVideoLoader(Context context, String[] bucketIds) {
        super(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false);
        this.bucketIds = bucketIds;
    }

    @Override
    public List<VideoFileInfo> loadInBackground() {
        List<VideoFileInfo> list = new LinkedList<>();
        String selection = null;
        if (bucketIds != null && bucketIds.length > 0) {
            // One placeholder per id, so three buckets give BUCKET_ID IN (?,?,?). The ids go in as
            // selection arguments rather than as SQL text.
            selection = MediaStore.Video.Media.BUCKET_ID + " IN ("
                    + TextUtils.join(",", java.util.Collections.nCopies(bucketIds.length, "?")) + ")";
        }
        // Files modified after this stored time get the New tag; a value of 0 or less turns
        // tagging off.
        long lastOpenTime = SharedPrefs.getLong(getContext(), "LASTOPENTIME");
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, selection, selection != null ? bucketIds : null,
                MediaStore.Video.Media.DATE_MODIFIED + " DESC");
        // The query can return null; the result is then an empty list.
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                File file = path != null ? new File(path) : null;
                if (file == null || !file.exists()) {
                    continue;
                }
                VideoFileInfo video = new VideoFileInfo();
                video.row_ID = cursor.getLong(0);
                video.file_path = path;
                // The display name can be null, and the file's own name is used then.
                video.file_name = cursor.getString(2) != null ? cursor.getString(2) : file.getName();
                // MediaStore dates are in seconds; the model keeps milliseconds like RootHelper.
                video.created_time = cursor.getLong(4) * 1000;
                video.lastPlayedDuration = cursor.getLong(5);
                if (lastOpenTime > 0 && video.created_time > lastOpenTime) {
                    video.newTag = "New";
                }
                // Size comes from the file on disk and duration from MediaStore.
                video.setFileInfo(FileSpecUtils.getInfo(file.length(), cursor.getLong(3),
                        MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
                list.add(video);
            }
        } finally {
            // Closing in finally releases the cursor even if reading a row throws.
            cursor.close();
        }
        return list;
    }
}
