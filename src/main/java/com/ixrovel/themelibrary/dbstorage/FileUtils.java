/*
 * Copies a file by streaming it through a buffer, and moves a file by renaming it, falling back to
 * copy then delete. Both create the target's parent folders first.
 */
package com.ixrovel.themelibrary.dbstorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copy and move of single files, used by the copy/lock tasks.
 */
public class FileUtils {

    /** Copies src to dst, creating dst's folder if needed and overwriting dst. */
    public static void copyFile(String src, String dst) throws IOException {
        File target = new File(dst);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // A missing src throws FileNotFoundException here, before dst is opened.
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                // Each read takes up to 64 KiB, and the loop writes only the bytes actually read,
                // so the final partial chunk is copied exactly.
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Renames src to dst; when that fails (e.g. across storages) copies and deletes src. Returns
     * false when src does not exist or could not be removed after the copy.
     */
    public static boolean moveFile(String src, String dst) throws IOException {
        File source = new File(src);
        if (!source.exists()) {
            return false;
        }
        File target = new File(dst);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // When renameTo succeeds the file moves without its data being copied.
        if (source.renameTo(target)) {
            return true;
        }
        // A failed copy throws and leaves src in place.
        copyFile(src, dst);
        if (source.delete()) {
            return true;
        }
        // When src cannot be deleted the copy is removed again, so src stays the only file.
        target.delete();
        return false;
    }
}
