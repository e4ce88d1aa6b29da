/*
 * Static helpers for a media gallery: readable size and date labels, sharing image files through a
 * send-multiple intent, deleting files or MediaStore image and video rows, and finding a display
 * name and a MediaStore bucket for a Uri. The methods share no state. getBucketId is the only one
 * that chains, passing getFileName's result into a MediaStore query. Failures in sharing and video
 * deletion are logged to Crashlytics and not thrown. Image deletion and the two Uri lookups let
 * exceptions reach the caller.
 */
package com.ixrovel.photosgallery.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;

import com.ixrovel.themelibrary.ThemeUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MediaUtils {

    /**
     * Divides by 1024 steps and uses the largest unit the size reaches, with two decimals. For
     * example, 1536 bytes gives "1.50 Kb". Every size under a megabyte uses kilobytes, so 500
     * bytes gives "0.49 Kb". Zero, negative sizes and sizes of a terabyte or more give an empty
     * string.
     */
    public static String formatSize(long size) {
        if (size < 1) {
            return "";
        }

        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        float kb = 1024.0f;
        float mb = 1024.0f * kb;
        float gb = 1024.0f * mb;
        float tb = 1024.0f * gb;
        if (size < mb) {
            return decimalFormat.format(size / kb) + " Kb";
        } else if (size < gb) {
            return decimalFormat.format(size / mb) + " MB";
        } else if (size < tb) {
            return decimalFormat.format(size / gb) + " GB";
        }

        return "";
    }

    /**
     * Picks a label by comparing calendar fields with today. The tiers are: the same day, the
     * previous day of the same month, or 2 to 4 days earlier in the same month (the weekday name),
     * each of this year.
     * After those comes the same year (weekday, day and month), and otherwise the full date with
     * the year.
     */
    public static String formatDate(long mills) {
        Calendar givenCalendar = Calendar.getInstance();
        givenCalendar.setTimeInMillis(mills);
        Calendar currentCalendar = Calendar.getInstance();

        // Both calendars use the default time zone, and only day of month, month and year are
        // compared, never the time of day. For example, if today is the 10th and the given time is
        // the 7th of the same month, the difference is 3, so the weekday tier applies.
        if (currentCalendar.get(Calendar.DAY_OF_MONTH) == givenCalendar.get(Calendar.DAY_OF_MONTH)
                && currentCalendar.get(Calendar.MONTH) == givenCalendar.get(Calendar.MONTH)
                && currentCalendar.get(Calendar.YEAR) == givenCalendar.get(Calendar.YEAR)) {
            return "Today ";
        } else if (currentCalendar.get(Calendar.DAY_OF_MONTH) - givenCalendar.get(Calendar.DAY_OF_MONTH) == 1
                && currentCalendar.get(Calendar.MONTH) == givenCalendar.get(Calendar.MONTH)
                && currentCalendar.get(Calendar.YEAR) == givenCalendar.get(Calendar.YEAR)) {
            return "Yesterday";
        } else if ((currentCalendar.get(Calendar.DAY_OF_MONTH) - givenCalendar.get(Calendar.DAY_OF_MONTH)) > 1
                && ((currentCalendar.get(Calendar.DAY_OF_MONTH) - givenCalendar.get(Calendar.DAY_OF_MONTH)) < 5)
                && currentCalendar.get(Calendar.MONTH) == givenCalendar.get(Calendar.MONTH)
                && currentCalendar.get(Calendar.YEAR) == givenCalendar.get(Calendar.YEAR)) {
            return DateFormat.format("EEEE", givenCalendar).toString();
        } else if (currentCalendar.get(Calendar.YEAR) == givenCalendar.get(Calendar.YEAR)) {
            return DateFormat.format("EEEE, dd MMM", givenCalendar).toString();
        } else {
            return DateFormat.format("EEEE, dd MMM yyyy", givenCalendar).toString();
        }
    }


    /**
     * On API 17 and up, which isDestroyed needs, each non-empty path that exists on disk becomes a
     * Uri. A path that is missing is skipped, and a path whose conversion throws is logged while
     * the loop goes on. The intent is sent even if no Uri was collected.
     */
    public static void shareImages(Activity activity, ArrayList<String> selectedImageList) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity != null && !activity.isDestroyed()) {
                Intent intent = new Intent();

                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Photo Shared from SampleGallery");

                intent.setType("image/*");
                final ArrayList<Uri> imageUris = new ArrayList<>();
                for (String path : selectedImageList) {
                    if (path != null && !path.equals("")) {
                        File file = new File(path);
                        if (file != null) {

                            try {
                                if (file.exists()) {

                                    // From Nougat on, file Uris can't be handed to other apps, so
                                    // a content Uri is built through FileProvider. The authority
                                    // must match a provider declared in the manifest, or
                                    // getUriForFile throws and this path is logged and left out.
                                    if (ThemeUtils.isNougatOrAbove()) {
                                        Uri fileURI = FileProvider.getUriForFile(activity, "com.ggmxp.media.videoplayer.provider", file);
                                        if (fileURI != null) {
                                            imageUris.add(fileURI);
                                        }
                                    } else {
                                        Uri fileUri = Uri.fromFile(file);
                                        if (fileUri != null) {
                                            imageUris.add(fileUri);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                com.crashlytics.android.Crashlytics.logException(new Throwable("FileProvider URI issue ", e));
                            }
                        }
                    }
                }

                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                // Lets the receiving app read the content Uris in EXTRA_STREAM; without this grant
                // it could not open the FileProvider Uris.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(intent);
            }
        } else {
            // Below API 17 only isFinishing is checked, and every path becomes a file Uri with no
            // null, empty or existence check.
            if (activity != null && !activity.isFinishing()) {
                Intent intent = new Intent();

                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Share pics");
                intent.setType("image/jpeg");

                final ArrayList<Uri> imageUris = new ArrayList<>();

                for (String file : selectedImageList) {
                    File fileIn = new File(file);
                    Uri u = Uri.fromFile(fileIn);
                    imageUris.add(u);
                }

                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Returns false both when nothing exists at the path and when the delete fails, so the two
     * cases look the same to the caller.
     */
    public static boolean deleteFile(String path) {
        boolean deleted = false;
        File file = new File(path);
        if (file.exists())
            deleted = file.delete();

        return deleted;
    }

    /**
     * Each element is cast to Long, so an element of any other type throws ClassCastException.
     * Deletion stops at the first exception, and rows deleted before it stay deleted.
     */
    public static void deleteImages(Context context, ArrayList selectedImageList) {
        ContentResolver cr = context.getContentResolver();
        for (Object imageId : selectedImageList) {
            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ((Long) imageId).longValue());
            cr.delete(deleteUri, null, null);
        }
    }

    /**
     * Deletes one MediaStore image row by id. Unlike deleteVideo, any exception from the resolver
     * reaches the caller.
     */
    public static void deleteImage(Context context, long imageId) {
        Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
        context.getContentResolver().delete(deleteUri, null, null);
    }

    public static void deleteVideo(Context context, long videoId) {
        try {
            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId);
            context.getContentResolver().delete(deleteUri, null, null);
        } catch (Exception e) {
            com.crashlytics.android.Crashlytics.logException(new Throwable("delete files failed", e));
        }
    }

    /**
     * A file Uri takes its name from the last path segment. A content Uri takes the DISPLAY_NAME
     * column of the first row. Other schemes, an empty cursor or a null column value fall through
     * to the path fallback below.
     */
    public static String getFileName(Context context, Uri uri) {
        String name = null;
        if (uri.getScheme().equals("file")) {
            name = uri.getLastPathSegment();
        } else if (uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Fall back to the last segment of the URI path.
        if (name == null) {
            // For example, a path of /storage/DCIM/a.jpg gives a.jpg, and a path with no slash is
            // returned whole.
            name = uri.getPath();
            int cut = name.lastIndexOf('/');
            if (cut != -1) {
                name = name.substring(cut + 1);
            }
        }
        return name;
    }

    /**
     * Matches by substring of the stored DATA path, so when several images contain the name, the
     * first row returned wins. Returns 0 when no image matches.
     */
    public static long getBucketId(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String filename = getFileName(context,uri);
            String[] projection = {MediaStore.Images.ImageColumns.BUCKET_ID};
            // The name is wrapped in % wildcards for the LIKE match, so a.jpg becomes %a.jpg%.
            // Only the BUCKET_ID column is requested.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + " like ? ", new String[]{"%" + filename + "%"}, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID);
            return cursor.moveToFirst() ? cursor.getLong(columnIndex) : 0;
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
