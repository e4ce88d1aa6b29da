/*
 * Holds one media file's MediaStore row values as immutable public fields, plus a mutable hidden
 * flag, and is Serializable so it can be written with Java serialization.
 */
package com.ixrovel.photosgallery.mediadatastore;

import java.io.Serializable;

/**
 * One photo (or other media file) as the gallery lists it. id is its MediaStore row id, or 0 for a
 * file that MediaStore doesn't list; folderName is the label of the group it is shown under.
 */
public class MediaStoreData implements Serializable {
    public final long id;
    public final String path;
    public final long size;
    public final String mimeType;
    /**
     * Milliseconds, as MediaStoreLoader fills it; when MediaStore has no date taken, it equals
     * dateModified.
     */
    public final long dateTaken;
    public final long dateModified;
    public final int orientation;
    /**
     * MediaStoreLoader sets this to the formatted date taken.
     */
    public final String folderName;
    private boolean hidden;

    public MediaStoreData(long id, String path, long size, String mimeType, long dateTaken, long dateModified,
                          int orientation, String folderName) {
        this.id = id;
        this.path = path;
        this.size = size;
        this.mimeType = mimeType;
        this.dateTaken = dateTaken;
        this.dateModified = dateModified;
        this.orientation = orientation;
        this.folderName = folderName;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
