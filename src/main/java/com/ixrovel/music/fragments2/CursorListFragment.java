/*
 * Base for MediaStore tabs: a subclass passes the query to the constructor and supplies an adapter
 * through createAdapter. This class then runs a CursorLoader with id 0 and hands each result both
 * to the adapter and to the inherited cursor field, which subclasses read by position.
 */
package com.ixrovel.music.fragments2;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.ixrovel.adapter.CursorRecyclerViewAdapter;

/**
 * A music tab whose rows a CursorLoader reads from uri (the projection columns, sorted by sortOrder)
 * into the adapter of createAdapter().
 */
public abstract class CursorListFragment extends SongListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private final Uri uri;
    private final String[] projection;
    private final String sortOrder;
    private CursorRecyclerViewAdapter adapter;

    /**
     * Every argument after sortOrder becomes a projection column.
     */
    protected CursorListFragment(Uri uri, String sortOrder, String... projection) {
        this.uri = uri;
        this.projection = projection;
        this.sortOrder = sortOrder;
    }

    protected abstract CursorRecyclerViewAdapter createAdapter();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created and attached before the loader starts, because onLoadFinished
        // writes straight into it.
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No selection is given, so every row of uri is returned.
        return new CursorLoader(getActivity(), uri, projection, null, null, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The field and the adapter get the same cursor, so a position reported by the adapter
        // indexes the row the subclass reads.
        cursor = data;
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Both references are dropped when the loader resets, so nothing keeps using the old
        // cursor.
        cursor = null;
        adapter.swapCursor(null);
    }
}
