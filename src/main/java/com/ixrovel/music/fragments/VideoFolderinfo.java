/*
 * Serializable record of one video folder, with Gson field names for its name, path, file count,
 * total size, last-modified time and bucket ID.
 */
package com.ixrovel.music.fragments;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoFolderinfo implements Serializable {
    /**
     * A fixed version keeps serialized instances readable while the fields stay unchanged.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("folderName")
    public String  folderName;

    @SerializedName("folderPath")
    public String  folderPath;

    /**
     * The count is stored as a String, not a number.
     */
    @SerializedName("fileCount")
    public String fileCount;

    @SerializedName("fileSize")
    public long fileSize;

    @SerializedName("last_modified")
    public long lastModified;


    @SerializedName("bucket_id")
    public String  bucketId;

    @Override
    public String toString() {
        return "VideoFolderinfo{" +
                "folderName='" + folderName + '\'' +
                ", folderPath='" + folderPath + '\'' +
                ", fileCount='" + fileCount + '\'' +
                ", fileSize=" + fileSize +
                ", last_modified=" + lastModified +
                ", bucket_id=" + bucketId +
                '}';
    }


}
