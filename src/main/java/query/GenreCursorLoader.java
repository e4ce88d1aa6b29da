/*
 * Adds no behaviour: every argument, with genreName as the filter, goes straight to QueryLoader.
 */
package query;

import android.content.Context;

/** The genre list loader; genreName filters by name. */
public class GenreCursorLoader extends QueryLoader {

    public GenreCursorLoader(Context context, String[] columns, String selection, QueryType type, String genreName) {
        super(context, columns, selection, type, genreName);
    }
}
