/*
 * Describes one video folder for listing and JSON storage: its name, path, file count as text,
 * total size, modification time, bucket id and a tag.
 */
package com.velvodor.fenster.model;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;

public class VideoFolderinfo implements  Serializable {

    private static final long serialVersionUID = 1L;

    public @SerializedName("folderName")
    String folderName;
    public @SerializedName("folderPath")
    String folderPath;
    public @SerializedName("fileCount")
    String fileCount;
    public @SerializedName("fileSize")
    long fileSize;
    public @SerializedName("last_modified")
    long last_modified;

    public @SerializedName("bucket_id")
    String bucket_id;

    /**
     * The JSON key "tag" maps to newTag, which toString leaves out.
     */
    public @SerializedName("tag")
    String newTag;

    public String getNewTag() {
        return newTag;
    }

    /**
     * Reads the folder's modification time from disk at call time rather than using last_modified;
     * a folder that does not exist reports 0, which formats as the epoch date in the default time
     * zone.
     */
    public String getCreatedDateFormat() {
        File folder = new File(folderPath);
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(folder.lastModified());
    }

    @Override
    public String toString() {
        return "VideoFolderinfo{" +
                "folderName='" + folderName + '\'' +
                ", folderPath='" + folderPath + '\'' +
                ", fileCount='" + fileCount + '\'' +
                ", fileSize=" + fileSize +
                ", last_modified=" + last_modified +
                ", bucket_id=" + bucket_id +
                '}';
    }
}
