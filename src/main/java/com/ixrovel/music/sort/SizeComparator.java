/*
 * Raw Comparator over VideoFileInfo items, keyed on the size from getFileInfo.
 */
package com.ixrovel.music.sort;

import com.velvodor.fenster.model.VideoFileInfo;

import java.util.Comparator;

public class SizeComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareBySize((VideoFileInfo) o1, (VideoFileInfo) o2);
    }

    /**
     * Orders by file size, largest first.
     */
    public int compareBySize(VideoFileInfo f1, VideoFileInfo f2) {
        int compare = 0;
        try {
            // Putting f2 before f1 gives descending order, so sizes 10 and 30 sort as 30, 10; any
            // exception is logged and the pair counts as equal.
            compare = f2.getFileInfo().getSize().compareTo(f1.getFileInfo().getSize());
        } catch (Exception e) {
            com.crashlytics.android.Crashlytics.logException(e);
        }
        return compare;
    }
}
