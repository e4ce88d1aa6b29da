/*
 * Raw Comparator over VideoFileInfo items, keyed on getCreatedTime.
 */
package com.ixrovel.music.sort;

import com.velvodor.fenster.model.VideoFileInfo;

import java.util.Comparator;

public class NewestFirstComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareByCreatedTime((VideoFileInfo) o1, (VideoFileInfo) o2);
    }

    /**
     * Orders by created time, newest first.
     */
    public int compareByCreatedTime(VideoFileInfo f1, VideoFileInfo f2) {
        // A null item compares equal to anything; unlike the other comparators, nothing here
        // catches an exception from getCreatedTime or compareTo.
        if (f2 != null && f1 != null) {
            return f2.getCreatedTime().compareTo(f1.getCreatedTime());
        } else {
            return 0;
        }
    }
}
