/*
 * Adapts android.widget.Filter to any source that implements FilterSource. The query runs in
 * performFiltering on the filter's worker thread, and publishResults swaps the resulting cursor
 * into the source on the UI thread.
 */
package com.ixrovel.adapter;

import android.database.Cursor;
import android.widget.Filter;

class SearchFilter extends Filter {


    interface FilterSource {
        Cursor runQuery(CharSequence constraint);

        CharSequence convertToString(Cursor cursor);

        void changeCursor(Cursor cursor);

        Cursor getCursor();
    }

    FilterSource adapter;

    SearchFilter(FilterSource filterSource) {
        adapter = filterSource;
    }

    @Override
    public CharSequence convertResultToString(Object result) {
        return adapter.convertToString((Cursor) result);
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {

        Cursor cursor = adapter.runQuery(constraint);
        //already did query
        FilterResults results = new FilterResults();

        // A null cursor is reported as zero results.
        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        Cursor oldCursor = adapter.getCursor();

        // The cursor changes only for a non-null result that differs from the current one, so a
        // query that returns null keeps the old rows.
        if (results.values != null && results.values != oldCursor) {
            adapter.changeCursor((Cursor) results.values);
        }
    }


}
