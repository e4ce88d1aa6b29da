/*
 * Where-clause that drops genres with an empty name.
 */
package query;

import android.provider.MediaStore;

/** Selection of the genre list: named genres only. */
public final class AudioQueryParams {
    public static final String genreQuery = MediaStore.Audio.Genres.NAME + " != ''";
}
