/*
 * Reads the device's playlists from the MediaStore external playlists table, sorted by name.
 * getPlaylists chains queryPlaylists and readPlaylists and returns entries with a track count of
 * -1. loadPlaylists also counts each playlist's tracks through PlaylistUtils and can put the
 * recently played and top tracks entries first. loadPlaylists keeps its list and cursor in static
 * fields that each call replaces, so every caller shares them.
 */
package com.ixrovel.music.playlist;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Playlists;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class PlaylistQuery {

    static ArrayList<Playlist> playlists;
    private static Cursor cursor;

    @NonNull
    public static ArrayList<Playlist> getPlaylists(@NonNull Context context) {
        // queryPlaylists returns null when permission is missing, and readPlaylists turns that
        // into an empty list.
        Cursor cursor = queryPlaylists(context, null, null);
        return readPlaylists(cursor);
    }

    @NonNull
    public static ArrayList<Playlist> readPlaylists(@Nullable Cursor cursor) {
        ArrayList<Playlist> result = new ArrayList<>();

        // Each row becomes a Playlist, and the cursor is closed here, so the caller hands over
        // ownership of it.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                result.add(readPlaylist(cursor));
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    public static List<Playlist> loadPlaylists(Context context, boolean defaultPlaylist)
    {
        playlists = new ArrayList<>();
        if (defaultPlaylist) {
            playlists.addAll(defaultPlaylists(context));
        }

        cursor = queryAllPlaylists(context);
        if (cursor != null && cursor.moveToFirst()) {
            Playlist playlistItem = null;
            do {
                // Columns 0 and 1 are _ID and NAME, following the projection order in
                // queryAllPlaylists.
                long id = cursor.getLong(0);
                String name = cursor.getString(1);
                // Each playlist costs one more MediaStore query to count its music tracks.
                int songCount = PlaylistUtils.countTracks(context,id);

                playlistItem = new Playlist(id,name,songCount);
                playlists.add(playlistItem);
            } while (cursor != null && cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
            cursor = null;
        }

        return playlists;
    }

    @NonNull
    private static Playlist readPlaylist(@NonNull Cursor cursor) {
        // Reads _ID and NAME by their projection positions 0 and 1; no track count is queried, so
        // the count is set to -1.
        int id = cursor.getInt(0);
        String name = cursor.getString(1);
        int tracksCount=-1;

        return new Playlist(id, name,tracksCount);
    }

    @Nullable
    public static Cursor queryPlaylists(@NonNull Context context, @Nullable String selection,
                                        @Nullable String[] values) {

        Cursor cursor = null;
        try {
             // The projection _ID then NAME fixes the column positions readPlaylist depends on,
             // and rows are ordered by NAME.
             cursor = context.getContentResolver().query(
                     Playlists.EXTERNAL_CONTENT_URI,
                     new String[]{
                     Playlists._ID,
                     Playlists.NAME},
                    selection,
                    values,
                    Playlists.NAME);
        } catch (SecurityException e) {
            // Without storage permission no cursor is returned
        }

        return cursor;
    }


    public static final Cursor queryAllPlaylists(Context context)
    {

        // The same query as queryPlaylists with no selection, except that a SecurityException is
        // not caught here and reaches the caller.
        return context.getContentResolver().query(Playlists.EXTERNAL_CONTENT_URI,
                new String[]{Playlists._ID,Playlists.NAME}, null, null, Playlists.NAME);

    }

    private static ArrayList<Playlist> defaultPlaylists(Context context) {
        Resources resources = context.getResources();
        ArrayList<Playlist> list = new ArrayList<>();
        // The built-in entries take PlaylistType's negative ids, -2 and -3, and
        // TrackPlaylistAdapter tells them apart from stored playlists by these exact ids and by an
        // id of 0 or below.
        list.add(new Playlist(PlaylistUtils.PlaylistType.RecentlyPlayed.id,
                resources.getString(PlaylistUtils.PlaylistType.RecentlyPlayed.titleResId), -1));
        list.add(new Playlist(PlaylistUtils.PlaylistType.TopTracks.id,
                resources.getString(PlaylistUtils.PlaylistType.TopTracks.titleResId), -1));
        return list;
    }

}
