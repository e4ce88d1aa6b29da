/*
 * Value object for one video. Gson reads and writes its public fields under fixed JSON keys. The
 * getters turn the millisecond duration and size from the inherited fileInfo, and the modified
 * time, into display strings. Identity rests on file_path alone.
 */
package com.velvodor.fenster.model;

import android.text.format.DateUtils;

import com.google.gson.annotations.SerializedName;
import com.ixrovel.themelibrary.StorageUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One video of the lists, the players' queues and the saved last-played queue (Gson, inside
 * LastPlayedVideoModel). Size and duration live in the inherited FileInfo. Two items are equal
 * when they have the same file_path.
 */
public class VideoFileInfo extends BaseFile {

    private static final long serialVersionUID = 1L;

    public @SerializedName("file_name")
    String file_name;
    public @SerializedName("file_path")
    String file_path;
    /** MediaStore.Video _ID, 0 when the file is not in MediaStore (deleted by path then). */
    public @SerializedName("row_id")
    long row_ID;
    /** "New" for files changed since the app was last opened, else null. */
    public @SerializedName("tag")
    String newTag;
    /** Resume position in milliseconds (MediaStore bookmark). */
    public @SerializedName("last_played")
    long lastPlayedDuration;
    /** Last-modified time of the file in milliseconds. */
    public @SerializedName("created_time")
    long created_time;

    public long getRow_ID() {
        return row_ID;
    }

    public Long getCreatedTime() {
        return created_time;
    }

    /**
     * A missing fileInfo counts as zero length, so the duration getters yield 0, "00:00" or ""
     * rather than failing.
     */
    private long durationMillis() {
        return fileInfo != null ? fileInfo.duration : 0;
    }

    /** Duration in whole seconds: the unit of the resume progress bar (position / 1000). */
    public long getFileDuration() {
        // Integer division drops the fraction, so 1999 ms gives 1 second.
        return durationMillis() / 1000;
    }

    /** Short form, e.g. "01:02" or "1:02:03". */
    public String getFile_duration() {
        return DateUtils.formatElapsedTime(getFileDuration());
    }

    /** Long form, e.g. "1 hrs 2 min 5 sec"; "" under one second. */
    public String getFile_duration_inDetail() {
        // For 3725 s this gives hours 1, minutes 125 / 60 = 2 and sec 5. Once hours is non-zero a
        // zero minute count is still printed, so 3605 s reads "1 hrs 0 min 5 sec".
        long seconds = getFileDuration();
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long sec = seconds % 60;
        if (hours > 0) {
            return hours + " hrs " + minutes + " min " + sec + " sec";
        } else if (minutes > 0) {
            return minutes + " min " + sec + " sec";
        } else if (sec > 0) {
            return sec + " sec";
        }
        return "";
    }

    /** Human readable size, e.g. "1.5 MB". */
    public String getStringSizeLengthFile() {
        return StorageUtils.formatFileSize(fileInfo != null ? fileInfo.size : 0);
    }

    /** Date of created_time as yyyy-MM-dd (same form as the folders). */
    public String getCreatedDateFormat() {
        // A new formatter is built on each call, so none is shared between threads. The date
        // follows the device time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(created_time);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VideoFileInfo)) {
            return false;
        }
        // Two null paths count as equal, and hashCode must keep hashing the same field.
        String other = ((VideoFileInfo) o).file_path;
        return file_path != null ? file_path.equals(other) : other == null;
    }

    @Override
    public int hashCode() {
        return file_path != null ? file_path.hashCode() : 0;
    }
}
