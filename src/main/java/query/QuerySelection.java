/*
 * Where-clause for track lists: music files with a non-empty title.
 */
package query;

import android.provider.MediaStore;

/** Selections of the music lists. */
public final class QuerySelection {
    public static final String TRACK = MediaStore.Audio.Media.IS_MUSIC + " != 0 AND "
            + MediaStore.Audio.Media.TITLE + " != ''";
}
