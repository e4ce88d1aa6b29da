/*
 * Plain holder for one folder row: the folder name and path, the media id used for album art, and
 * the song count; isDirectory and files keep their defaults in the loader shown.
 */
package com.ixrovel.music.folders;

import java.io.File;
import java.util.Arrays;

public class FolderItem {
    public String fileName;
    public String folderPath;
    public String mediaId;
    public int songCount;
    public  boolean isDirectory;
    public File[] files;
    public  String dataPath;

    /**
     * Strings start empty rather than null; songCount stays 0 and dataPath null until set.
     */
    public FolderItem() {
        this.fileName = "";
        this.folderPath = "";
        this.mediaId = "";
        this.isDirectory = false;
        this.files = null;
        this.dataPath = null;
    }

    @Override
    public String toString() {
        // Debug text that labels songCount as totalcount and leaves out the path fields.
        return "FolderItem{" +
                "fileName='" + fileName + '\'' +
                ", totalcount=" + songCount +
                ", isDirectory=" + isDirectory +
                ", files=" + Arrays.toString(files) +
                '}';
    }
}
