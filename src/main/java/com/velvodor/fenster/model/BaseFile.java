/*
 * Serializable model base that carries one FileInfo value, so subclasses inherit its accessor pair
 * and its Gson mapping. FileInfo's fields are set only through its constructor.
 */
package com.velvodor.fenster.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Base of the video models: holds the technical info read by FileSpecUtils. Gson reads and writes
 * fileInfo under the "file_info" key (see LastPlayedVideoModel).
 */
public class BaseFile implements Serializable {

    /**
     * A fixed serial version keeps Java-serialized objects readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Package-private, so code in this package can read it directly; it is null until setFileInfo
     * is called.
     */
    @SerializedName("file_info")
    FileInfo fileInfo;

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    /**
     * Size in bytes, duration in milliseconds, bitrate in bits per second. The getters return
     * boxed values so the sort comparators can call compareTo on them.
     */
    public static class FileInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("width")
        int width;
        @SerializedName("height")
        int height;
        @SerializedName("size")
        long size;
        @SerializedName("duration")
        long duration;
        @SerializedName("bitrate")
        long bitrate;
        @SerializedName("file_type")
        int fileType;

        /**
         * Values are stored as given with no checks, so callers must supply the units described
         * above.
         */
        public FileInfo(int width, int height, long size, long duration, long bitrate, int fileType) {
            this.width = width;
            this.height = height;
            this.size = size;
            this.duration = duration;
            this.bitrate = bitrate;
            this.fileType = fileType;
        }

        public Long getDuration() {
            return duration;
        }

        public Long getSize() {
            return size;
        }
    }
}
