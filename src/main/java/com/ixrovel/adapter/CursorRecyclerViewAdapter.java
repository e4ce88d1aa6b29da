/*
 * Binds RecyclerView rows straight from a Cursor. onBindViewHolder moves the held cursor to the
 * row's position and hands it to the subclass's cursor overload, and swapCursor replaces the
 * cursor and refreshes every row.
 */
package com.ixrovel.adapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView adapter over a Cursor: one row per cursor row. Subclasses bind the row the cursor
 * has been moved to.
 */
public abstract class CursorRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Cursor cursor;

    public CursorRecyclerViewAdapter(Cursor cursor) {
        this.cursor = cursor;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A false moveToPosition means the position lies outside the cursor's rows, and this is
        // reported instead of binding stale data.
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        onBindViewHolder(holder, cursor);
    }

    @Override
    public int getItemCount() {
        // With no cursor, or a closed one, the list is empty, so no bind is asked for.
        return cursor != null && !cursor.isClosed() ? cursor.getCount() : 0;
    }

    /**
     * Shows the new cursor and returns the old one (not closed: the loader owns it), or null when
     * the same cursor comes again.
     */
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return null;
        }
        Cursor old = cursor;
        cursor = newCursor;
        notifyDataSetChanged();
        return old;
    }
}
