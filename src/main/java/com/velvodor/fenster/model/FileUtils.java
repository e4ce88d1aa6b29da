/*
 * Filters a restored queue against the disk: only VideoFileInfo items with a non-null path that
 * still exists are kept.
 */
package com.velvodor.fenster.model;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class FileUtils {

    /**
     * Returns a new list with the items of the saved queue whose file still exists, in the same
     * order. Null entries and entries that are not VideoFileInfo are dropped; a null list gives
     * an empty one.
     */
    public static List<VideoFileInfo> filterDeletedItemFromList(List list) {
        List<VideoFileInfo> result = new LinkedList<>();
        if (list != null) {
            // The list is raw, so any element type may appear; the instanceof check keeps the
            // result type-correct.
            for (Object item : list) {
                if (item instanceof VideoFileInfo) {
                    VideoFileInfo video = (VideoFileInfo) item;
                    if (video.file_path != null && new File(video.file_path).exists()) {
                        result.add(video);
                    }
                }
            }
        }
        return result;
    }
}
