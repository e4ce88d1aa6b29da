/*
 * Builds BaseFile.FileInfo records for media files and tells whether a file name or MIME type
 * denotes an image. The File overload reads duration, bitrate and video size through
 * MediaMetadataRetriever and falls back to a size-only record when any step throws. The other
 * overload builds a record from a size and duration the caller already has.
 */
package com.velvodor.fenster.model;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;
import java.net.URLConnection;

public class FileSpecUtils {

    public static BaseFile.FileInfo getInfo(File entry, int fileType) {
        BaseFile.FileInfo nFile;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // The retriever is released whether or not the metadata parses.
            try {
                // The path goes through Uri.parse and back to a string, so the retriever receives
                // the path text.
                retriever.setDataSource(String.valueOf(Uri.parse(entry.getPath())));
                String mDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String bRate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                String Width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String Height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                // A missing key yields null, and parsing null throws; an audio file with no width
                // therefore lands in the catch and keeps only its length.
                nFile = new BaseFile.FileInfo(Integer.parseInt(Width), Integer.parseInt(Height), entry.length(), Long.parseLong(mDuration), Long.parseLong(bRate), fileType);
            } finally {
                retriever.release();
            }
        } catch (Exception e) {
            // Metadata unavailable or unparsable: keep only the file size
            nFile = new BaseFile.FileInfo(0, 0, entry.length(), 0, 0, fileType);
        }
        return nFile;
    }

    public static BaseFile.FileInfo getInfo(long fileSize, long duration, int fileType) {
        BaseFile.FileInfo nFile;
        try {
            // Only the duration is carried over; width, height and bitrate stay zero.
            nFile = new BaseFile.FileInfo(0, 0, fileSize, duration, 0, fileType);
        } catch (Exception e) {
            nFile = new BaseFile.FileInfo(0, 0, fileSize, 0, 0, fileType);
        }
        return nFile;
    }

    public static boolean isImageFile(String fileName) {
        // The guess is made from the extension alone, and an unknown extension gives null.
        String type = URLConnection.guessContentTypeFromName(fileName);

        return type != null && type.startsWith("image");
    }

    public static boolean isImageFileFilterUsingMimeType(String mime) {
        // This is a prefix match, so "image/png" passes and a null MIME type fails.
        return mime!=null && mime.startsWith("image");
    }
}
