package com.ixrovel.music.playlist;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixrovel.music.R;

public class PlaylistUtils {
    /**
     * Built-in playlists use negative ids. TrackPlaylistAdapter treats only ids above 0 as
     * MediaStore playlists.
     */
    public enum PlaylistType {

        LastAdded(-1, R.string.playlist_last_added),
        RecentlyPlayed(-2, R.string.playlist_recently_played),
        TopTracks(-3, R.string.playlist_top_tracks);

        public long id;
        public int titleResId;


        PlaylistType(long id, int titleResId){
            this.id=id;
            this.titleResId = titleResId;
        }
    }

    /**
     * Gets the number of tracks in a playlist by querying the audio content resolver
     *
     * @param playlistId The playlist ID to query
     * @return The number of tracks in the playlist
     */
    public static final int countTracks(Context context, long playlistId) {
        // Query the Uri describing the playlist's members
        Uri membersUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        // Only members with IS_MUSIC=1 and a non-empty title are counted, so the result can be
        // lower than the raw member rows.
        Cursor cursor = context.getContentResolver().query(
            membersUri,
                // We only care about the primary key, which uniquely identifies each row
            new String[]{MediaStore.Audio.Playlists.Members._ID},
            MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.TITLE + " != ''",
            null, null);
        // A null cursor or no rows gives 0, and the cursor is closed on both paths.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The row count is the number of tracks in the playlist
                int count = cursor.getCount();
                cursor.close();
                return count;
            }
            cursor.close();
        }
        return 0;
    }


}
