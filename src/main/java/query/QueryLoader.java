/*
 * CursorLoader set up entirely in the constructor from a type, a projection, a selection and an
 * optional substring filter.
 */
package query;

import android.content.Context;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

/**
 * Loads tracks (ALl_TRACK) or genres (GENERE) from the MediaStore; a non-empty filter keeps the
 * rows whose title (or genre name) contains it.
 */
public class QueryLoader extends CursorLoader {

    public QueryLoader(Context context, String[] projection, String selection, QueryType type, String filter) {
        super(context);
        boolean genres = type == QueryType.GENERE;
        String column = genres ? MediaStore.Audio.Genres.NAME : MediaStore.Audio.Media.TITLE;
        setUri(genres ? MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        setProjection(projection);
        if (!TextUtils.isEmpty(filter)) {
            // The filter is bound as an argument, not pasted into the SQL. For example, selection
            // "a" with a genre filter "rock" gives "(a) AND name LIKE ?" bound to "%rock%". A % or
            // _ in the filter still acts as a wildcard.
            selection = (TextUtils.isEmpty(selection) ? "" : "(" + selection + ") AND ") + column + " LIKE ?";
            setSelectionArgs(new String[]{"%" + filter + "%"});
        }
        setSelection(selection);
        setSortOrder(genres ? column : MediaStore.Audio.Media.TITLE_KEY);
    }
}
