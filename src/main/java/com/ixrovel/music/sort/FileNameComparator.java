/*
 * Raw Comparator over VideoFileInfo items, keyed on their file_name field.
 */
package com.ixrovel.music.sort;

import com.velvodor.fenster.model.VideoFileInfo;

import java.util.Comparator;

public class FileNameComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareByFileName((VideoFileInfo) o1, (VideoFileInfo) o2);
    }

    /**
     * Orders by file name in reverse order.
     */
    public int compareByFileName(VideoFileInfo f1, VideoFileInfo f2) {
        int compare = 0;
        try {
            // String.compareTo compares char values, so the order is case-sensitive: "b" sorts
            // before "a", which sorts before "B". An exception is logged and gives 0.
            compare = f2.file_name.compareTo(f1.file_name);
        } catch (Exception e) {
            com.crashlytics.android.Crashlytics.logException(e);
        }
        return compare;
    }
}
