/*
 * Column set for track lists: the ids, the text fields, the album id, the duration and the file
 * path in DATA.
 */
package query;

import android.provider.MediaStore;

/** Columns of the music lists. */
public final class QueryProjection {
    public static final String[] TRACK = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA};
}
