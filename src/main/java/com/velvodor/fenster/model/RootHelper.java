/*
 * Scans the file system directly, matching videos by extension. A single MediaStore LIKE query on
 * the folder's path prefix then fills in ids, durations and bookmarks. Both public list methods
 * share listVideos, which collects the files first and then builds the rows. Hidden-folder
 * discovery walks the storage root to a fixed depth and counts the non-empty videos in each dot
 * folder. Paths are compared in canonical form, so other spellings of a skipped folder still
 * match.
 */
package com.velvodor.fenster.model;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.ixrovel.photosgallery.photo.ExtensionFilter;
import com.ixrovel.themelibrary.SharedPrefs;
import com.ixrovel.themelibrary.dbstorage.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Finds videos on the file system, for folders MediaStore does not list (WhatsApp statuses,
 * hidden and private folders). Lists are LinkedLists (VideoListFragment keeps them as such).
 */
public class RootHelper {

    private static final int MEDIA_TYPE_VIDEO = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
    /** How deep under the storage root hidden folders are looked for (e.g. WhatsApp/Media/.x). */
    private static final int HIDDEN_SCAN_DEPTH = 3;

    /**
     * Videos in rootPath and all its sub-folders. Hidden (dot) folders and files are entered only
     * with showHidden; the private folder only when it is rootPath itself.
     *
     * @param extensionsRes string array of lower-case extensions without dot (R.array.video)
     * @param withInfo      read size and duration for every file (MediaStore, else the file's
     *                      metadata); false keeps the size and only a duration MediaStore knows
     * @param skipEmpty     leave out 0-byte files, as VideoFolderLoader does when counting
     */
    public static List<VideoFileInfo> getVideoFilesList(Context context, String rootPath, int extensionsRes,
                                                        boolean withInfo, boolean skipEmpty, boolean showHidden) {
        return listVideos(context, rootPath, extensionsRes, withInfo, skipEmpty, showHidden, true);
    }

    /** Same as getVideoFilesList, but only the files directly inside folderPath. */
    public static List<VideoFileInfo> getVideoFilesListFromFolder(Context context, String folderPath, int extensionsRes,
                                                                  boolean withInfo, boolean skipEmpty, boolean showHidden) {
        return listVideos(context, folderPath, extensionsRes, withInfo, skipEmpty, showHidden, false);
    }

    /** Paths of the video files directly inside folderPath; dot files only with showHidden. */
    public static List<String> getVideoFilesPathList(String folderPath, boolean showHidden) {
        List<String> paths = new LinkedList<>();
        // A null path or an unreadable folder gives an empty list. Matching here uses
        // ExtensionFilter, not the extension array resource the other methods take.
        File[] files = folderPath != null ? new File(folderPath).listFiles(new ExtensionFilter()) : null;
        if (files != null) {
            for (File f : files) {
                // Sub-folders are never entered; only regular files are listed.
                if (f.isFile() && (showHidden || !f.getName().startsWith("."))) {
                    paths.add(f.getAbsolutePath());
                }
            }
        }
        return paths;
    }

    /**
     * Hidden (dot) folders under the storage root that hold at least one non-empty video, as
     * folder rows without bucket id (so they open through the file system). Left out: the
     * private folder, and WhatsApp's .Statuses and the saved-status folder, which VideoFolderLoader
     * adds itself.
     */
    public static ArrayList<VideoFolderinfo> getHidenVideoFolderIfExistWithVideo(Context context) {
        ArrayList<VideoFolderinfo> folders = new ArrayList<>();
        File root = Environment.getExternalStorageDirectory();
        // Entries are matched by canonical path in contains, so they hit even when the same folder
        // is reached through another spelling.
        List<File> skip = new ArrayList<>();
        skip.add(StoragePaths.getPrivateFolder(context));
        skip.add(new File(root, "WhatsApp/Media/.Statuses"));
        skip.add(StoragePaths.getSavedFolder(context));
        findHiddenFolders(root, HIDDEN_SCAN_DEPTH, skip, folders);
        return folders;
    }

    private static void findHiddenFolders(File dir, int depth, List<File> skip, List<VideoFolderinfo> out) {
        // listFiles gives null for unreadable entries; such branches are skipped.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (!child.isDirectory()) {
                continue;
            }
            String name = child.getName();
            // A dot folder is checked but never descended into, so a hidden folder nested inside
            // another one is not found.
            if (name.startsWith(".")) {
                if (!contains(skip, child)) {
                    VideoFolderinfo folder = hiddenFolderRow(child);
                    if (folder != null) {
                        out.add(folder);
                    }
                }
            } else if (depth > 1 && !(depth == HIDDEN_SCAN_DEPTH && name.equals("Android"))) {
                findHiddenFolders(child, depth - 1, skip, out);
            }
        }
    }

    private static VideoFolderinfo hiddenFolderRow(File dir) {
        // Only the folder's direct files count, and 0-byte files are ignored, so a dot folder with
        // only empty videos gives no row.
        File[] videos = dir.listFiles(new ExtensionFilter());
        int count = 0;
        if (videos != null) {
            for (File f : videos) {
                if (f.isFile() && f.length() > 0) {
                    count++;
                }
            }
        }
        if (count == 0) {
            return null;
        }
        VideoFolderinfo folder = new VideoFolderinfo();
        folder.folderName = dir.getName();
        folder.folderPath = dir.getAbsolutePath();
        folder.fileCount = String.valueOf(count);
        folder.fileSize = dir.length();
        folder.last_modified = dir.lastModified();
        return folder;
    }

    private static List<VideoFileInfo> listVideos(Context context, String folderPath, int extensionsRes, boolean withInfo,
                                                  boolean skipEmpty, boolean showHidden, boolean recursive) {
        LinkedList<VideoFileInfo> videos = new LinkedList<>();
        if (folderPath == null) {
            return videos;
        }
        // Extensions come from the resource array, so an entry added there widens every scan that
        // uses it.
        String[] extensions = context.getResources().getStringArray(extensionsRes);
        List<File> skip = new ArrayList<>();
        // Non-recursive listings never enter sub-folders, so they need no skip list.
        if (recursive) {
            skip.add(StoragePaths.getPrivateFolder(context));
        }
        List<File> files = new ArrayList<>();
        collect(new File(folderPath), extensions, skipEmpty, showHidden, recursive, skip, files);
        if (files.isEmpty()) {
            return videos;
        }

        // One query covers the whole folder prefix, followed by a map lookup per file, instead of
        // one query per file.
        Map<String, long[]> rows = queryMediaStore(context, folderPath);
        long lastOpenTime = SharedPrefs.getLong(context, "LASTOPENTIME");
        for (File f : files) {
            VideoFileInfo video = new VideoFileInfo();
            video.file_name = f.getName();
            video.file_path = f.getAbsolutePath();
            // Unlike MediaStoreVideoLoader, the date here is the file's own modification time,
            // already in milliseconds.
            video.created_time = f.lastModified();
            if (lastOpenTime > 0 && video.created_time > lastOpenTime) {
                video.newTag = "New";
            }
            long duration = 0;
            long[] row = rows.get(video.file_path);
            // Files MediaStore does not list keep the model's default id and bookmark, and
            // duration stays 0.
            if (row != null) {
                video.row_ID = row[0];
                duration = row[1];
                video.lastPlayedDuration = row[2];
            }
            // With withInfo, a file with no MediaStore duration is read through the File overload.
            // Otherwise only the known size and duration (possibly 0) are passed on.
            if (withInfo && duration <= 0) {
                video.setFileInfo(FileSpecUtils.getInfo(f, MEDIA_TYPE_VIDEO));
            } else {
                video.setFileInfo(FileSpecUtils.getInfo(f.length(), duration, MEDIA_TYPE_VIDEO));
            }
            videos.add(video);
        }
        return videos;
    }

    private static void collect(File dir, String[] extensions, boolean skipEmpty, boolean showHidden,
                                boolean recursive, List<File> skip, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            String name = f.getName();
            // With showHidden false, dot entries are dropped before the directory test, so hidden
            // sub-folders are not entered either.
            if (!showHidden && name.startsWith(".")) {
                continue;
            }
            if (f.isDirectory()) {
                // A sub-folder that matches a skip entry is pruned along with everything below it.
                if (recursive && !contains(skip, f)) {
                    collect(f, extensions, skipEmpty, showHidden, true, skip, out);
                }
            } else if (hasExtension(name, extensions) && !(skipEmpty && f.length() == 0)) {
                out.add(f);
            }
        }
    }

    private static boolean hasExtension(String name, String[] extensions) {
        // Lower-casing with Locale.US keeps matching stable in locales such as Turkish. With
        // lower-case extensions that have no dot, CLIP.MP4 matches "mp4" through ".mp4".
        String lower = name.toLowerCase(Locale.US);
        for (String ext : extensions) {
            if (lower.endsWith("." + ext)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(List<File> files, File file) {
        String path = canonical(file);
        for (File f : files) {
            if (canonical(f).equals(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Falls back to the absolute path when canonical resolution fails, so comparison still works,
     * only without resolving links.
     */
    private static String canonical(File f) {
        try {
            return f.getCanonicalPath();
        } catch (IOException e) {
            return f.getAbsolutePath();
        }
    }

    /**
     * MediaStore rows under folderPath: path to {_ID, duration ms, bookmark ms}. Empty when the
     * query fails (files of hidden folders are usually not in MediaStore).
     */
    private static Map<String, long[]> queryMediaStore(Context context, String folderPath) {
        Map<String, long[]> rows = new HashMap<>();
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.BOOKMARK};
        // The trailing slash keeps /a/b from matching files under /a/bc. The % then also matches
        // files in sub-folders, which recursive scans need.
        String prefix = folderPath.endsWith("/") ? folderPath : folderPath + "/";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Video.Media.DATA + " LIKE ?", new String[]{prefix + "%"}, null);
            while (cursor != null && cursor.moveToNext()) {
                // Keyed by MediaStore's DATA path, so a lookup hits only when the file's absolute
                // path is spelled the same way.
                rows.put(cursor.getString(1), new long[]{cursor.getLong(0), cursor.getLong(2), cursor.getLong(3)});
            }
        } catch (Exception e) {
            // no MediaStore data: ids stay 0 and durations come from the files
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rows;
    }
}
