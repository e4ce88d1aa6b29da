package com.ixrovel.music.sort;

import java.io.File;

public class FileSizeHelper {

    /**
     * Bytes of every file in the folder and its subfolders.
     */
    public static long getFolderSize(File folder) {
        long size = 0;
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? getFolderSize(file) : file.length();
            }
        }
        return size;
    }
}
