/*
 * Keeps a play queue of MediaStore audio ids and plays one entry at a time through a single
 * MediaPlayer. open, enqueue, setQueuePosition, next and prev change the queue or position and
 * then go through openAt, which loads the track's metadata and file, saves state and broadcasts
 * META_CHANGED. play, pause and completion broadcast PLAYSTATE_CHANGED. The prepared flag guards
 * every player call that needs a loaded track, and the playing flag is kept here rather than asked
 * of the player.
 */
package com.ixrovel.music;

import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The music player: holds the play queue and one MediaPlayer, and tells the screens about track
 * and play-state changes with the com.android.music broadcasts. Bound locally (LocalBinder).
 * The queue, position and shown track are saved for the mini player (MusicUtils.getPlaybackInfo);
 * each started track is counted for the recently played and top tracks playlists.
 */
public class MediaPlaybackService extends Service implements MediaPlayer.OnCompletionListener {

    public static final String META_CHANGED = "com.android.music.metachanged";
    public static final String PLAYSTATE_CHANGED = "com.android.music.playstatechanged";
    static final String STATE_PREFS = "playback_state";
    static final String HISTORY_PREFS = "playback_history";

    private final IBinder binder = new LocalBinder();
    private MediaPlayer player;
    /**
     * True only after openAt has prepared the current track, and reset to false at the start of
     * every openAt.
     */
    private boolean prepared;
    private boolean playing;
    private long[] queue = new long[0];
    /** The queue in its order before shuffling; null while shuffle is off. */
    private long[] unshuffled;
    /**
     * -1 until a track is first opened; audioId and albumId also start at -1.
     */
    private int position = -1;
    private long audioId = -1;
    private long albumId = -1;
    private String trackName;
    private String artistName;
    private String albumName;

    public class LocalBinder extends Binder {
        public MediaPlaybackService getService() {
            return MediaPlaybackService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnCompletionListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        player.release();
        super.onDestroy();
    }

    /** Replaces the queue and plays from position. */
    public void open(long[] list, int position) {
        if (list == null || list.length == 0) return;
        // The queue is a copy, so later changes to the caller's array don't reach it, and any
        // shuffle is turned off.
        queue = list.clone();
        unshuffled = null;
        // The position is clamped into the queue: with 5 tracks, 9 opens index 4 and -2 opens
        // index 0. Playback starts only if the track could be prepared.
        if (openAt(Math.max(0, Math.min(position, queue.length - 1)))) play();
    }

    /** Adds the tracks at the end of the queue; an empty queue is opened at its first track. */
    public void enqueue(long[] list) {
        if (list == null || list.length == 0) return;
        boolean empty = queue.length == 0;
        queue = concat(queue, list);
        // Appending to the saved order as well means turning shuffle off keeps the added tracks.
        if (unshuffled != null) unshuffled = concat(unshuffled, list);
        // On an empty queue the first track is loaded but not started.
        if (empty) openAt(0);
        saveState();
        notifyChange(META_CHANGED);
    }

    public void setQueuePosition(int pos) {
        // Out-of-range positions are ignored. A track that fails to open stays loaded as the
        // current one but does not play.
        if (pos >= 0 && pos < queue.length && openAt(pos)) play();
    }

    public void play() {
        if (!prepared) return;
        player.start();
        playing = true;
        notifyChange(PLAYSTATE_CHANGED);
    }

    public void pause() {
        // player.pause runs only while playing, but the flag and the broadcast are updated either
        // way.
        if (playing) {
            player.pause();
        }
        playing = false;
        notifyChange(PLAYSTATE_CHANGED);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void next() {
        if (queue.length == 0) return;
        // Wraps from the last entry to the first: position 4 of 5 gives 0.
        setQueuePosition((position + 1) % queue.length);
    }

    /** Past the first 3 seconds this restarts the track, else it goes to the one before. */
    public void prev() {
        if (queue.length == 0) return;
        // 3000 ms is the restart threshold. At or below it the previous entry is opened, wrapping
        // from the first to the last (position 0 of 5 gives 4).
        if (prepared && player.getCurrentPosition() > 3000) {
            seek(0);
            return;
        }
        setQueuePosition((position - 1 + queue.length) % queue.length);
    }

    public void seek(long ms) {
        if (prepared) player.seekTo((int) ms);
    }

    public long position() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public long duration() {
        return prepared ? player.getDuration() : 0;
    }

    /**
     * Shuffle on: the current track moves to the front and the rest follow in random order.
     * Shuffle off: the order before shuffling comes back, at the current track.
     */
    public void toggleShuffle() {
        if (queue.length == 0) return;
        if (unshuffled == null) {
            unshuffled = queue.clone();
            // Example: queue [a, b, c, d] playing c at position 2 saves that order, shuffles [a,
            // b, d], and writes c followed by the three shuffled tracks back into the same array.
            List<Long> rest = new ArrayList<>();
            for (int i = 0; i < queue.length; i++) {
                if (i != position) rest.add(queue[i]);
            }
            Collections.shuffle(rest);
            // queue[0] takes audioId, the current track, so position becomes 0 while the loaded
            // track keeps playing.
            queue[0] = audioId;
            for (int i = 0; i < rest.size(); i++) queue[i + 1] = rest.get(i);
            position = 0;
        } else {
            queue = unshuffled;
            unshuffled = null;
            for (int i = 0; i < queue.length; i++) {
                // If the track occurs more than once, the last match sets position.
                if (queue[i] == audioId) position = i;
            }
        }
        saveState();
        notifyChange(META_CHANGED);
    }

    public boolean getShuffleMode() {
        return unshuffled != null;
    }

    public long[] getQueue() {
        return queue.clone();
    }

    public int getQueuePosition() {
        return position;
    }

    public long getAudioId() {
        return audioId;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getTrackName() {
        return trackName;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // At the end of the queue playback stops instead of wrapping, unlike next.
        if (position + 1 < queue.length) {
            next();
        } else {
            playing = false;
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    /** Loads the track at pos into the player; false when it can't be read. */
    private boolean openAt(int pos) {
        // Position and audioId change before loading, so a failed open still leaves this entry as
        // the current one.
        position = pos;
        audioId = queue[pos];
        prepared = false;
        playing = false;
        player.reset();
        String path = null;
        Cursor c = getContentResolver().query(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId),
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA},
                null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                trackName = c.getString(0);
                artistName = c.getString(1);
                albumName = c.getString(2);
                albumId = c.getLong(3);
                path = c.getString(4);
            }
            c.close();
        }
        // A missing row or file, or a failing setDataSource or prepare, is logged and leaves
        // prepared false. Plays are counted only for tracks that opened.
        try {
            if (path == null) throw new IllegalStateException("no track " + audioId);
            player.setDataSource(path);
            player.prepare();
            prepared = true;
            countPlay(audioId);
        } catch (Exception e) {
            Log.e("MediaPlaybackService", "can't open " + path, e);
        }
        // State is saved and META_CHANGED is sent whether or not the track opened.
        saveState();
        notifyChange(META_CHANGED);
        return prepared;
    }

    private void notifyChange(String what) {
        Intent i = new Intent(what);
        i.putExtra("id", audioId);
        i.putExtra("track", trackName);
        i.putExtra("artist", artistName);
        i.putExtra("album", albumName);
        // Every broadcast carries the current track and the play flag, so receivers need not query
        // the service.
        i.putExtra("playing", playing);
        sendBroadcast(i);
    }

    private void saveState() {
        // Position is stored as a long and the queue as the join string;
        // MusicUtils.getPlaybackInfo reads these keys back.
        getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE).edit()
                .putString("queue", join(queue))
                .putLong("position", position)
                .putString("title", trackName)
                .putLong("album_id", albumId)
                .apply();
    }

    /** Recent plays, newest first (at most 100), and a play count per track. */
    private void countPlay(long id) {
        SharedPreferences prefs = getSharedPreferences(HISTORY_PREFS, Context.MODE_PRIVATE);
        List<Long> recent = new ArrayList<>();
        // Example: with recent "5,3,9", a play of 3 gives "3,5,9" and raises count_3 by one. The
        // id is moved to the front, never duplicated, and the list stops at 100.
        recent.add(id);
        for (long r : split(prefs.getString("recent", ""))) {
            if (r != id && recent.size() < 100) recent.add(r);
        }
        long[] ids = new long[recent.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = recent.get(i);
        prefs.edit().putString("recent", join(ids)).putInt("count_" + id, prefs.getInt("count_" + id, 0) + 1).apply();
    }

    /**
     * Ids are comma-separated: [1, 2, 3] gives "1,2,3", and an empty array gives an empty string,
     * which split turns back into an empty array.
     */
    static String join(long[] ids) {
        StringBuilder sb = new StringBuilder();
        for (long id : ids) sb.append(sb.length() > 0 ? "," : "").append(id);
        return sb.toString();
    }

    static long[] split(String s) {
        // Null or empty input gives no ids. A part that is not a number throws
        // NumberFormatException.
        if (TextUtils.isEmpty(s)) return new long[0];
        String[] parts = s.split(",");
        long[] ids = new long[parts.length];
        for (int i = 0; i < parts.length; i++) ids[i] = Long.parseLong(parts[i]);
        return ids;
    }

    private static long[] concat(long[] a, long[] b) {
        long[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
