/*
 * Raw Comparator over VideoFileInfo items, keyed on the duration from getFileInfo.
 */
package com.ixrovel.music.sort;

import com.velvodor.fenster.model.VideoFileInfo;

import java.util.Comparator;

public class DurationComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareByDuration((VideoFileInfo) o1, (VideoFileInfo) o2);
    }

    /**
     * Orders by duration, longest first.
     */
    public int compareByDuration(VideoFileInfo f1, VideoFileInfo f2) {
        int compare = 0;
        try {
            // Putting f2 before f1 gives descending order; any exception, such as from a null item
            // or file info, leaves 0, so the pair counts as equal.
            compare = f2.getFileInfo().getDuration().compareTo(f1.getFileInfo().getDuration());
        } catch (Exception e) {

        }
        return compare;
    }
}
