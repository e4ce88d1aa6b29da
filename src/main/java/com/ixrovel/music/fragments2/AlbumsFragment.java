/*
 * Lists MediaStore albums in a two-column grid, with CursorListFragment loading the rows and
 * AlbumAdapter drawing them and reporting taps here. A tap reads the album id and title from the
 * shared cursor and opens TrackListFragment in album mode. setAlbumId records which album a
 * pending playlist request is for. onActivityResult consumes that id once and adds the album's
 * songs to the playlist that was picked or created.
 */
package com.ixrovel.music.fragments2;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.ixrovel.adapter.AlbumAdapter;
import com.ixrovel.adapter.CursorRecyclerViewAdapter;
import com.ixrovel.listener.OnItemClickListener;
import com.ixrovel.music.MusicUtils;

/**
 * The albums tab (a grid); a tap opens the album's songs. AlbumAdapter's menu runs the rest and
 * notes the album here before opening the playlist screens, whose result comes back here.
 */
public class AlbumsFragment extends CursorListFragment implements OnItemClickListener {

    public AlbumsFragment() {
        // Rows are sorted by ALBUM_KEY; the projection holds the columns that the adapter and
        // onItemClick read.
        super(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, MediaStore.Audio.Albums.ALBUM_KEY, MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.ALBUM_ART);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getActivity(), 2);
    }

    @Override
    protected CursorRecyclerViewAdapter createAdapter() {
        return new AlbumAdapter(getActivity(), this, null);
    }

    /**
     * Album id as a string, noted before a playlist screen opens; while it is null, results for
     * request codes 1 and 4 are ignored here.
     */
    private String albumId;

    public void setAlbumId(String id) {
        albumId = id;
    }

    @Override
    public void onItemClick(int position, ImageView sharedView) {
        // The cursor is shared with the adapter, so this move changes its current row until the
        // next move.
        cursor.moveToPosition(position);
        TrackListFragment.show(this, TrackListFragment.of(new TrackListFragment(), TrackListFragment.ALBUM,
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM))));
    }

    /** 4: a playlist was created for the noted album; 1: a playlist was picked for its songs. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 1 || requestCode == 4) && albumId != null) {
            // The id is cleared before the result is checked, so a cancelled request does not
            // leave a stale album for a later result.
            String album = albumId;
            albumId = null;
            if (resultCode != Activity.RESULT_OK || data == null) return;
            if (requestCode == 4) {
                // For code 4 the new playlist id is the last path segment of the returned URI, so
                // a URI ending in /12 gives playlist 12.
                MusicUtils.addToPlaylist(getActivity(), MusicUtils.getSongListForAlbum(getActivity(), Long.parseLong(album)),
                        Long.parseLong(data.getData().getLastPathSegment()));
            } else {
                MusicUtils.addToPlaylist(getActivity(), data.getLongArrayExtra("IDLIST"), data.getLongExtra("PLAYLIST", 0));
            }
        }
    }
}
