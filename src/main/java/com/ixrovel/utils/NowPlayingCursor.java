/*
 * Builds an in-memory cursor from audio ids. The constructor runs one MediaStore query for all the
 * ids, indexes the rows by id string, then copies them into the order of the given array, skipping
 * ids the query did not return. Every value is kept as a String, and the numeric getters parse it
 * on demand.
 */
package com.ixrovel.utils;

import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Track rows for a list of audio ids in the list's order (the play queue, or a track list built
 * from ids); ids no longer in the MediaStore are left out.
 */
public class NowPlayingCursor extends AbstractCursor {

    private static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA};
    private final List<String[]> rows = new ArrayList<>();

    public NowPlayingCursor(Context context, long[] ids) {
        // Null or empty ids give a cursor with zero rows, and no query is run.
        if (ids == null || ids.length == 0) return;
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) args[i] = String.valueOf(ids[i]);
        // The query returns rows in provider order, so this map puts them back in the order of
        // ids.
        Map<String, String[]> byId = new HashMap<>();
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, COLUMNS,
                MediaStore.Audio.Media._ID + " IN (" + TextUtils.join(",", java.util.Collections.nCopies(ids.length, "?")) + ")",
                args, null);
        if (c != null) {
            while (c.moveToNext()) {
                String[] row = new String[COLUMNS.length];
                for (int i = 0; i < row.length; i++) row[i] = c.getString(i);
                byId.put(row[0], row);
            }
            c.close();
        }
        // An id listed twice yields the same row twice, so a queue with repeats keeps them.
        for (String id : args) {
            if (byId.containsKey(id)) rows.add(byId.get(id));
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public String[] getColumnNames() {
        return COLUMNS;
    }

    @Override
    public String getString(int column) {
        // Reads the row at the cursor's current position, which AbstractCursor moves; before
        // moveToNext or moveToFirst there is no valid row.
        return rows.get(getPosition())[column];
    }

    @Override
    public short getShort(int column) {
        return (short) getLong(column);
    }

    @Override
    public int getInt(int column) {
        return (int) getLong(column);
    }

    @Override
    public long getLong(int column) {
        String v = getString(column);
        // A null value reads as 0. A non-numeric value such as a title throws
        // NumberFormatException, so only the id, album id and duration columns can be read this
        // way.
        return v == null ? 0 : Long.parseLong(v);
    }

    @Override
    public float getFloat(int column) {
        return (float) getDouble(column);
    }

    @Override
    public double getDouble(int column) {
        String v = getString(column);
        return v == null ? 0 : Double.parseDouble(v);
    }

    @Override
    public boolean isNull(int column) {
        return getString(column) == null;
    }
}
