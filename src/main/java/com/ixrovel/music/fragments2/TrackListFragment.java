package com.ixrovel.music.fragments2;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ixrovel.adapter.TrackAdapter;
import com.ixrovel.listener.PermissionCallback;
import com.ixrovel.listener.TrackClickListener;
import com.ixrovel.music.MusicUtils;
import com.ixrovel.utils.NowPlayingCursor;

/**
 * The tracks of a genre, playlist, artist or album; a tap plays the list from that track.
 */
public class TrackListFragment extends SongListFragment implements TrackClickListener, PermissionCallback {

    static final int GENRE = 0, PLAYLIST = 1, ARTIST = 2, ALBUM = 3;
    private long pendingId;

    public static TrackListFragment newInstance(boolean isPlaylist, long id, String name) {
        return of(new TrackListFragment(), isPlaylist ? PLAYLIST : GENRE, id, name);
    }

    static TrackListFragment of(TrackListFragment fragment, int kind, long id, String name) {
        Bundle args = new Bundle();
        args.putInt("kind", kind);
        args.putLong("id", id);
        args.putString("name", name);
        fragment.setArguments(args);
        return fragment;
    }

    /** Shows the list in place of the screen that holds from (the music tabs); the toolbar shows its name. */
    static void show(Fragment from, Fragment list) {
        Fragment screen = from.getParentFragment() != null ? from.getParentFragment() : from;
        int container = ((View) screen.getView().getParent()).getId();
        screen.getFragmentManager().beginTransaction().replace(container, list).addToBackStack(null).commit();
        ((AppCompatActivity) from.getActivity()).getSupportActionBar().setTitle(list.getArguments().getString("name"));
    }

    @Override
    public void onResume() {
        super.onResume();
        cursor = new NowPlayingCursor(getActivity(), loadTrackIds());
        recyclerView.setAdapter(new TrackAdapter(this, getActivity(), cursor, this));
    }

    protected long[] loadTrackIds() {
        long id = getArguments().getLong("id");
        switch (getArguments().getInt("kind")) {
            case PLAYLIST:
                return MusicUtils.getSongListForPlaylist(getActivity(), id);
            case ARTIST:
                return MusicUtils.getSongListForArtist(getActivity(), id);
            case ALBUM:
                return MusicUtils.getSongListForAlbum(getActivity(), id);
            default:
                return MusicUtils.getSongListForGenre(getActivity(), id);
        }
    }

    @Override
    public void onTrackClick(int position) {
        MusicUtils.playAllFromCursor(getActivity(), cursor, position);
    }

    @Override
    public void onMenuItemClickListener(long audioId, int action) {
        if (action == 2) {
            pendingId = audioId;
        }
    }

    /** 1: one track picked for a playlist; 543: back from the write-settings screen. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data.hasExtra("ID")) {
            MusicUtils.addToPlaylist(getActivity(), new long[]{data.getIntExtra("ID", 0)}, data.getLongExtra("PLAYLIST", 0));
        } else if (requestCode == 543 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(getContext())) {
            MusicUtils.setRingtone(getActivity(), pendingId);
        }
    }
}
