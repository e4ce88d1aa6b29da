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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixrovel.adapter.ArtistAdapter;
import com.ixrovel.listener.OnItemClickListener;
import com.ixrovel.music.MusicUtils;
import com.ixrovel.music.R;
import com.ixrovel.music.playlist.AddToPlayListActivity;

/**
 * The artists tab: play, shuffle, queue or open an artist's songs, or add them to a playlist.
 */
public class ArtistsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, OnItemClickListener {

    private RecyclerView recyclerView;
    private ArtistAdapter adapter;
    private Cursor cursor;
    /** Set while the playlist picker is open for this tab. */
    private boolean addingToPlaylist;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.songsfragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.songList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new ArtistAdapter(getActivity(), this, null);
        recyclerView.setAdapter(adapter);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST,
                        MediaStore.Audio.Artists.NUMBER_OF_ALBUMS, MediaStore.Audio.Artists.NUMBER_OF_TRACKS},
                null, null, MediaStore.Audio.Artists.ARTIST_KEY);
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

    private long[] songs(int pos) {
        cursor.moveToPosition(pos);
        return MusicUtils.getSongListForArtist(getActivity(), cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID)));
    }

    public void playArtist(int pos) {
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

    public void addArtistToPlaylist(int pos) {
        long[] list = songs(pos);
        Intent intent = new Intent(getActivity(), AddToPlayListActivity.class);
        intent.putExtra("NAME", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST)));
        intent.putExtra("IDLIST", list);
        addingToPlaylist = true;
        (getParentFragment() != null ? getParentFragment() : this).startActivityForResult(intent, 1);
    }

    @Override
    public void onItemClick(int position, ImageView sharedView) {
        openArtist(position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && addingToPlaylist) {
            addingToPlaylist = false;
            if (resultCode == Activity.RESULT_OK) {
                MusicUtils.addToPlaylist(getActivity(), data.getLongArrayExtra("IDLIST"), data.getLongExtra("PLAYLIST", 0));
            }
        }
    }
}
