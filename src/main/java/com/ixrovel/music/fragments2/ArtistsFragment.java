/*
 * Lists MediaStore artists through CursorListFragment and exposes per-row actions that take a
 * position. Each action moves the shared cursor to that row and reads the artist id. MusicUtils
 * turns the id into song ids, which are then played, shuffled, queued, shown in the track list or
 * sent to AddToPlayListActivity. The addingToPlaylist flag ties the later result with request code
 * 1 back to this tab.
 */
package com.ixrovel.music.fragments2;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.ixrovel.adapter.ArtistAdapter;
import com.ixrovel.adapter.CursorRecyclerViewAdapter;
import com.ixrovel.listener.OnItemClickListener;
import com.ixrovel.music.MusicUtils;
import com.ixrovel.music.playlist.AddToPlayListActivity;

/**
 * The artists tab: play, shuffle, queue or open an artist's songs, or add them to a playlist.
 */
public class ArtistsFragment extends CursorListFragment implements OnItemClickListener {

    /** Set while the playlist picker is open for this tab. */
    private boolean addingToPlaylist;

    public ArtistsFragment() {
        super(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, MediaStore.Audio.Artists.ARTIST_KEY, MediaStore.Audio.Artists._ID,
                MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists.NUMBER_OF_ALBUMS, MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
    }

    @Override
    protected CursorRecyclerViewAdapter createAdapter() {
        return new ArtistAdapter(getActivity(), this, null);
    }

    /**
     * Leaves the shared cursor on row pos, so a caller can read other columns of the same artist
     * afterwards.
     */
    private long[] songs(int pos) {
        cursor.moveToPosition(pos);
        return MusicUtils.getSongListForArtist(getActivity(), cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID)));
    }

    public void playArtist(int pos) {
        // Starts playback at the first song of the artist's list.
        MusicUtils.playAll(getActivity(), songs(pos), 0);
    }

    public void shuffleArtist(int pos) {
        MusicUtils.playAllShuffled(getActivity(), songs(pos), 0);
    }

    public void addArtistToQueue(int pos) {
        MusicUtils.addToQueue(getActivity(), songs(pos));
    }

    public void openArtist(int pos) {
        cursor.moveToPosition(pos);
        TrackListFragment.show(this, TrackListFragment.of(new TrackListFragment(), TrackListFragment.ARTIST,
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST))));
    }

    /**
     * The ARTIST column is read after songs(pos) has already moved the cursor to that row.
     */
    public void addArtistToPlaylist(int pos) {
        long[] list = songs(pos);
        Intent intent = new Intent(getActivity(), AddToPlayListActivity.class);
        intent.putExtra("NAME", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST)));
        intent.putExtra("IDLIST", list);
        // The request goes through the parent fragment when this one is nested, otherwise through
        // this fragment; either way onActivityResult only acts on code 1 while this flag is set.
        addingToPlaylist = true;
        (getParentFragment() != null ? getParentFragment() : this).startActivityForResult(intent, 1);
    }

    @Override
    public void onItemClick(int position, ImageView sharedView) {
        openArtist(position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The flag is cleared whatever the outcome, so a cancelled picker does not let a later
        // code 1 result act here.
        if (requestCode == 1 && addingToPlaylist) {
            addingToPlaylist = false;
            if (resultCode == Activity.RESULT_OK) {
                // The picker returns the song ids and the chosen playlist id; a missing PLAYLIST
                // extra falls back to 0.
                MusicUtils.addToPlaylist(getActivity(), data.getLongArrayExtra("IDLIST"), data.getLongExtra("PLAYLIST", 0));
            }
        }
    }
}
