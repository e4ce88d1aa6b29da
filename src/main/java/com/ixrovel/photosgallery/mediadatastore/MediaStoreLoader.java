/*
 * Queries MediaStore images, optionally restricted to a set of bucket ids, and turns each cursor
 * row into a MediaStoreData; in the statuses or hidden-file modes it hands the work to
 * MediaFileScanner instead. The constructors only store the mode flags, and all work happens in
 * loadInBackground on the loader's background thread. MediaStore rows come sorted by date taken,
 * newest first.
 */
package com.ixrovel.photosgallery.mediadatastore;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ixrovel.loader.WrappedAsyncTaskLoader;
import com.ixrovel.photosgallery.photo.FILE_MIME_TYPE;
import com.ixrovel.photosgallery.photo.MediaFileScanner;
import com.ixrovel.photosgallery.utils.MediaUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Loads the photos of the given buckets (all buckets for null) from MediaStore, newest first, each
 * labelled with its formatted date. The WhatsApp statuses or the hidden (.nomedia) files of a kind
 * come from MediaFileScanner instead. Duplicate grouping is left to the caller, which gets
 * filterDuplicates too.
 */
public class MediaStoreLoader extends WrappedAsyncTaskLoader<List<MediaStoreData>> {

    private static final Uri IMAGES_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    /**
     * The column order here fixes the indices read in loadInBackground: 0 id, 1 path, 2 size, 3
     * MIME type, 4 date taken, 5 date modified, 6 orientation. Reordering it means changing those
     * reads too.
     */
    private static final String[] PROJECTION = {MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.SIZE,
            MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.DATE_MODIFIED, MediaStore.Images.ImageColumns.ORIENTATION};

    private final String[] bucketIds;
    private final boolean onlyHidden;
    private final boolean onlyStatuses;
    private final FILE_MIME_TYPE mimeType;

    public MediaStoreLoader(Context context, String[] bucketIds, boolean filterDuplicates) {
        this(context, bucketIds, filterDuplicates, false, false, FILE_MIME_TYPE.IMAGE);
    }

    public MediaStoreLoader(Context context, String[] bucketIds, boolean filterDuplicates, boolean onlyHidden,
                            boolean onlyStatuses, FILE_MIME_TYPE mimeType) {
        // A change in MediaStore (a photo deleted or added) loads the list again.
        super(context, IMAGES_URI, true);
        this.bucketIds = bucketIds;
        this.onlyHidden = onlyHidden;
        this.onlyStatuses = onlyStatuses;
        this.mimeType = mimeType;
    }

    @Override
    public List<MediaStoreData> loadInBackground() {
        // onlyStatuses is tested first, so when both flags are true the statuses are returned and
        // mimeType is not used.
        if (onlyStatuses) {
            return MediaFileScanner.loadWhatsAppStatuses();
        }
        if (onlyHidden) {
            return MediaFileScanner.loadMediaFiles(getContext(), mimeType);
        }
        String selection = null;
        // A null or empty array leaves selection null, which queries every bucket. For three ids
        // the selection becomes "bucket_id IN (?,?,?)", one placeholder per id, with the ids bound
        // as the arguments.
        if (bucketIds != null && bucketIds.length > 0) {
            selection = MediaStore.Images.ImageColumns.BUCKET_ID + " IN ("
                    + TextUtils.join(",", Collections.nCopies(bucketIds.length, "?")) + ")";
        }
        List<MediaStoreData> data = new ArrayList<>();
        Cursor cursor = getContext().getContentResolver().query(IMAGES_URI, PROJECTION, selection,
                selection == null ? null : Arrays.copyOf(bucketIds, bucketIds.length),
                MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
        // A null cursor yields an empty list, not an exception.
        if (cursor == null) {
            return data;
        }
        try {
            while (cursor.moveToNext()) {
                // MediaStore keeps DATE_MODIFIED in seconds and DATE_TAKEN in milliseconds, so
                // this converts to milliseconds: 1000 becomes 1,000,000. A row with no date taken
                // uses this value instead.
                long dateModified = cursor.getLong(5) * 1000;
                long dateTaken = cursor.isNull(4) ? dateModified : cursor.getLong(4);
                data.add(new MediaStoreData(cursor.getLong(0), cursor.getString(1), cursor.getLong(2),
                        cursor.getString(3), dateTaken, dateModified, cursor.getInt(6),
                        MediaUtils.formatDate(dateTaken)));
            }
        } finally {
            cursor.close();
        }
        return data;
    }
}
