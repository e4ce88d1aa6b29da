/*
 * Projection for genre queries: the row id and the genre name.
 */
package query;

import android.provider.MediaStore;

/** Columns of the genre list. */
public final class AudioColumns {
    public static final String[] genreColumns = {MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME};
}
