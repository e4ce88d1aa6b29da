package com.ixrovel.music.fragments2;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixrovel.adapter.AlbumAdapter;
import com.ixrovel.listener.OnItemClickListener;
import com.ixrovel.music.MusicUtils;
import com.ixrovel.music.R;

/**
 * The albums tab (a grid); a tap opens the album's songs. AlbumAdapter's menu runs the rest and
 * notes the album here before opening the playlist screens, whose result comes back here.
 */
public class AlbumsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, OnItemClickListener {

    private RecyclerView recyclerView;
    private AlbumAdapter adapter;
    private Cursor cursor;
    private String albumId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.songsfragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.songList);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new AlbumAdapter(getActivity(), this, null);
        recyclerView.setAdapter(adapter);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
                        MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.ALBUM_ART},
                null, null, MediaStore.Audio.Albums.ALBUM_KEY);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        cursor = data;
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        cursor = null;
        adapter.swapCursor(null);
    }

    public void setAlbumId(String id) {
        albumId = id;
    }

    @Override
    public void onItemClick(int position, ImageView sharedView) {
        cursor.moveToPosition(position);
        TrackListFragment.show(this, TrackListFragment.of(new TrackListFragment(), TrackListFragment.ALBUM,
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM))));
    }

    /** 4: a playlist was created for the noted album; 1: a playlist was picked for its songs. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 1 || requestCode == 4) && albumId != null) {
            String album = albumId;
            albumId = null;
            if (resultCode != Activity.RESULT_OK || data == null) return;
            if (requestCode == 4) {
                MusicUtils.addToPlaylist(getActivity(), MusicUtils.getSongListForAlbum(getActivity(), Long.parseLong(album)),
                        Long.parseLong(data.getData().getLastPathSegment()));
            } else {
                MusicUtils.addToPlaylist(getActivity(), data.getLongArrayExtra("IDLIST"), data.getLongExtra("PLAYLIST", 0));
            }
        }
    }
}
