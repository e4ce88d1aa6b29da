/*
 * Screens call these static helpers instead of binding the service themselves. withService runs an
 * action on playbackService at once when the service is bound; otherwise it queues the action in
 * pending and starts one bind, whose PlaybackConnection runs the queue on connect. The other
 * helpers read MediaStore and the service's shared preferences into arrays of audio ids, or write
 * playlists, deletions and the ringtone through the content resolver.
 */
package com.ixrovel.music;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.widget.Toast;

import com.ixrovel.music.playlist.PlaylistUtils;
import com.ixrovel.playback.PlaybackInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The screens' way to the playback service, and the MediaStore look-ups the music lists need
 * (songs of an album, artist, genre or playlist; playlists; ringtone; delete).
 */
public class MusicUtils {

    /** The bound playback service, null until bound. */
    public static MediaPlaybackService playbackService;
    /**
     * Holds the actions that withService queued while no service was bound; they run in order on
     * the next connect.
     */
    private static final List<Runnable> pending = new ArrayList<>();

    /** Publishes the service to playbackService, runs what waited for it, then tells the callback. */
    public static class PlaybackConnection implements ServiceConnection {
        private final Context context;
        private final ServiceConnection callback;

        PlaybackConnection(Context context, ServiceConnection callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            playbackService = ((MediaPlaybackService.LocalBinder) binder).getService();
            // The copy runs after pending is cleared, so an action can call withService again
            // without changing the list being walked. By then playbackService is set, so such
            // calls run at once.
            List<Runnable> actions = new ArrayList<>(pending);
            pending.clear();
            for (Runnable action : actions) action.run();
            if (callback != null) callback.onServiceConnected(name, binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field sends later withService calls back to queueing and binding.
            playbackService = null;
            if (callback != null) callback.onServiceDisconnected(name);
        }
    }

    public static PlaybackConnection bindPlayback(Context context, ServiceConnection callback) {
        // Binding with the application context keeps the service bound past the calling activity,
        // and unbindPlayback later uses the same context.
        Context app = context.getApplicationContext();
        PlaybackConnection connection = new PlaybackConnection(app, callback);
        boolean bound = app.bindService(new Intent(app, MediaPlaybackService.class), connection, Context.BIND_AUTO_CREATE);
        // When bindService returns false there is nothing to unbind, so null is returned, and
        // unbindPlayback accepts null.
        return bound ? connection : null;
    }

    public static void unbindPlayback(PlaybackConnection connection) {
        if (connection != null) connection.context.unbindService(connection);
    }

    /** Runs the action on the service now, or once it is bound. */
    private static void withService(Context context, Runnable action) {
        if (playbackService != null) {
            action.run();
            return;
        }
        pending.add(action);
        // Only the first queued action starts a bind. For example, three calls made before the
        // connection arrives cause one bindService, and all three run in order on connect.
        if (pending.size() == 1) bindPlayback(context, null);
    }

    public static void playAll(Context context, final long[] list, final int position) {
        withService(context, new Runnable() {
            public void run() {
                playbackService.open(list, position);
            }
        });
    }

    /**
     * Both cursor overloads read the ids with getSongListForCursor and then play them like the
     * array form.
     */
    public static void playAll(Context context, Cursor cursor, int position) {
        playAll(context, getSongListForCursor(cursor), position);
    }

    public static void playAllFromCursor(Context context, Cursor cursor, int position) {
        playAll(context, getSongListForCursor(cursor), position);
    }

    /** Plays the list in random order from a random track; the position is not used. */
    public static void playAllShuffled(Context context, final long[] list, int position) {
        if (list == null || list.length == 0) return;
        withService(context, new Runnable() {
            public void run() {
                // open starts at a random track, then toggleShuffle moves that track to the front
                // and shuffles the rest.
                playbackService.open(list, new Random().nextInt(list.length));
                playbackService.toggleShuffle();
            }
        });
    }

    public static void shuffleAll(Context context, long[] list, int position) {
        playAllShuffled(context, list, position);
    }

    /** Opens the saved queue at position; a service already there keeps its state. */
    public static void playQueue(Context context, final long[] queue, final int position) {
        withService(context, new Runnable() {
            public void run() {
                // Reopening only when the queue or position differs leaves a service already on
                // that queue untouched, so the current track does not restart.
                if (!Arrays.equals(playbackService.getQueue(), queue) || playbackService.getQueuePosition() != position) {
                    playbackService.open(queue, position);
                }
            }
        });
    }

    public static void addToQueue(Context context, final long[] list) {
        withService(context, new Runnable() {
            public void run() {
                playbackService.enqueue(list);
            }
        });
        // The toast shows at once, even while the enqueue is still waiting for the service.
        Toast.makeText(context, list.length + " song(s) added to the queue", Toast.LENGTH_SHORT).show();
    }

    public static void toggleShuffle() {
        if (playbackService != null) playbackService.toggleShuffle();
    }

    public static PlaybackInfo getPlaybackInfo(Context context) {
        SharedPreferences p = context.getSharedPreferences(MediaPlaybackService.STATE_PREFS, Context.MODE_PRIVATE);
        // When nothing was saved the defaults are an empty queue, position 0, no title and album
        // id -1.
        return new PlaybackInfo(MediaPlaybackService.split(p.getString("queue", "")), p.getLong("position", 0),
                p.getString("title", null), p.getLong("album_id", -1));
    }

    /** m:ss, or h:mm:ss from an hour. */
    public static String formatDuration(Context context, long seconds) {
        if (seconds >= 3600) {
            // Example: 3725 seconds gives 1:02:05, and 125 gives 2:05.
            return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    /** The audio ids of the cursor's rows (AUDIO_ID for playlist members, else _ID). */
    public static long[] getSongListForCursor(Cursor cursor) {
        if (cursor == null) return new long[0];
        // Playlist member cursors carry the AUDIO_ID column, while other audio cursors carry only
        // _ID. A cursor with neither makes getColumnIndexOrThrow throw IllegalArgumentException.
        int column = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
        if (column < 0) column = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
        long[] list = new long[cursor.getCount()];
        int old = cursor.getPosition();
        // moveToPosition returns false past the last row, which ends the loop, and the caller's
        // row is restored afterwards.
        for (int i = 0; cursor.moveToPosition(i); i++) list[i] = cursor.getLong(column);
        cursor.moveToPosition(old);
        return list;
    }

    public static long[] getSongListForAlbum(Context context, long albumId) {
        // Only rows marked IS_MUSIC are included, ordered by track number and then by title.
        return query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM_ID + " = ? AND " + MediaStore.Audio.Media.IS_MUSIC + " != 0",
                new String[]{String.valueOf(albumId)}, MediaStore.Audio.Media.TRACK + ", " + MediaStore.Audio.Media.TITLE_KEY);
    }

    public static long[] getSongListForArtist(Context context, long artistId) {
        // Only music is included, grouped by album and ordered by track within each album.
        return query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST_ID + " = ? AND " + MediaStore.Audio.Media.IS_MUSIC + " != 0",
                new String[]{String.valueOf(artistId)}, MediaStore.Audio.Media.ALBUM_KEY + ", " + MediaStore.Audio.Media.TRACK);
    }

    public static long[] getSongListForGenre(Context context, long genreId) {
        return query(context, MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                MediaStore.Audio.Genres.Members.AUDIO_ID, null, null, MediaStore.Audio.Media.TITLE_KEY);
    }

    /** Members in play order; the built-in ids give the recently played and the most played. */
    public static long[] getSongListForPlaylist(Context context, long playlistId) {
        SharedPreferences history = context.getSharedPreferences(MediaPlaybackService.HISTORY_PREFS, Context.MODE_PRIVATE);
        // The built-in playlists come from the play history the service keeps, not from
        // MediaStore.
        if (playlistId == PlaylistUtils.PlaylistType.RecentlyPlayed.id) {
            return MediaPlaybackService.split(history.getString("recent", ""));
        }
        if (playlistId == PlaylistUtils.PlaylistType.TopTracks.id) {
            List<Long> ids = new ArrayList<>();
            for (long id : MediaPlaybackService.split(history.getString("recent", ""))) ids.add(id);
            // Sorts the recent ids by play count, highest first. Collections.sort is stable, so
            // tracks with equal counts keep the most recent first. Only tracks still among the 100
            // recent ids can rank.
            Collections.sort(ids, (a, b) -> history.getInt("count_" + b, 0) - history.getInt("count_" + a, 0));
            // At most 25 ids are returned.
            long[] top = new long[Math.min(ids.size(), 25)];
            for (int i = 0; i < top.length; i++) top[i] = ids.get(i);
            return top;
        }
        return query(context, MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                MediaStore.Audio.Playlists.Members.AUDIO_ID, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
    }

    public static void playGenre(Context context, int genreId) {
        playAll(context, getSongListForGenre(context, genreId), 0);
    }

    public static void shuffleGenre(Context context, int genreId) {
        playAllShuffled(context, getSongListForGenre(context, genreId), 0);
    }

    /** Adds the tracks after the playlist's last member. */
    public static void addToPlaylist(Context context, long[] ids, long playlistId) {
        if (ids == null || ids.length == 0) return;
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        // New members get play orders after the current count: with 4 members, three new tracks
        // get 4, 5 and 6.
        int base = getSongListForPlaylist(context, playlistId).length;
        ContentValues[] values = new ContentValues[ids.length];
        for (int i = 0; i < ids.length; i++) {
            values[i] = new ContentValues();
            values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, ids[i]);
            values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + i);
        }
        // The toast reports the number of rows bulkInsert says it added.
        int added = context.getContentResolver().bulkInsert(uri, values);
        Toast.makeText(context, added + " song(s) added to the playlist", Toast.LENGTH_SHORT).show();
    }

    public static Uri createPlaylist(Context context, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        // Returns the new playlist's Uri, or null when the insert fails, which CreatePlaylist
        // checks.
        return context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
    }

    public static void renamePlaylist(Context context, long playlistId, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        context.getContentResolver().update(ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlistId),
                values, null, null);
    }

    public static void deletePlaylist(Context context, long playlistId) {
        context.getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlistId), null, null);
    }

    /** Deletes the tracks' MediaStore rows, which deletes their files too. */
    public static void deleteTracks(Context context, long[] ids) {
        ContentResolver resolver = context.getContentResolver();
        for (long id : ids) {
            // An id with no row deletes nothing, and the loop carries on.
            resolver.delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), null, null);
        }
    }

    public static void setRingtone(Context context, long audioId) {
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId);
        try {
            // Writing the default ringtone needs the WRITE_SETTINGS grant. Without it a
            // SecurityException is caught and a failure toast is shown.
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
            Toast.makeText(context, "Ringtone set", Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Toast.makeText(context, "Ringtone not set", Toast.LENGTH_SHORT).show();
        }
    }

    private static long[] query(Context context, Uri uri, String column, String selection, String[] args, String order) {
        Cursor c = context.getContentResolver().query(uri, new String[]{column}, selection, args, order);
        // A null cursor gives an empty array. Otherwise the ids come from the cursor's single
        // column, in the cursor's order.
        if (c == null) return new long[0];
        long[] list = new long[c.getCount()];
        for (int i = 0; c.moveToNext(); i++) list[i] = c.getLong(0);
        c.close();
        return list;
    }
}
