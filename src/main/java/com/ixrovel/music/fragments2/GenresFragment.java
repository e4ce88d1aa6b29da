/*
 * Shows the playlists loaded by PlaylistQuery in a RecyclerView. The list is reloaded on every
 * resume and after a rename or delete, so the adapter always matches the playlists field. Taps go
 * to the hosting activity through GenresListener when the activity implements it. The play,
 * shuffle, rename and delete methods take a playlist id.
 */
package com.ixrovel.music.fragments2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixrovel.listener.TrackClickListener;
import com.ixrovel.music.MusicUtils;
import com.ixrovel.music.R;
import com.ixrovel.music.playlist.Playlist;
import com.ixrovel.music.playlist.PlaylistQuery;
import com.ixrovel.music.playlist.TrackPlaylistAdapter;

import java.util.ArrayList;
import java.util.Random;

/**
 * The playlists tab: recently played, top tracks and the user's playlists. A tap opens the
 * playlist's songs through the host; the row menu plays, shuffles, renames or deletes.
 */
public class GenresFragment extends Fragment implements TrackClickListener {

    private RecyclerView recyclerView;
    /**
     * Adapter rows in order; onItemClick indexes it by adapter position, so it is always replaced
     * together with the adapter.
     */
    private ArrayList<Playlist> playlists = new ArrayList<>();
    private GenresListener listener;

    public interface GenresListener {
        void onPlaylistSelected(String name, long id);
    }

    public static GenresFragment newInstance() {
        return new GenresFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement GenresListener, taps on rows do nothing.
        listener = context instanceof GenresListener ? (GenresListener) context : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.playlistfragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.play_listView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    private void reload() {
        // A new list and a new adapter are built on each reload rather than updating the old
        // adapter.
        playlists = new ArrayList<>(PlaylistQuery.loadPlaylists(getActivity(), true));
        recyclerView.setAdapter(new TrackPlaylistAdapter(this, this, playlists));
    }

    @Override
    public void onItemClick(int position) {
        if (listener != null) {
            listener.onPlaylistSelected(playlists.get(position).name, playlists.get(position).id);
        }
    }

    public void playPlaylist(long playlistId) {
        MusicUtils.playAll(getActivity(), MusicUtils.getSongListForPlaylist(getActivity(), playlistId), 0);
    }

    public void shufflePlaylist(long playlistId) {
        MusicUtils.playAllShuffled(getActivity(), MusicUtils.getSongListForPlaylist(getActivity(), playlistId), 0);
    }

    /** Plays the playlist in its order from a random track. */
    public void partialShufflePlaylist(long playlistId) {
        // An empty playlist does nothing, which also keeps nextInt from getting 0 and throwing.
        // With 8 tracks, playback starts at a random index from 0 to 7 and continues in order.
        long[] list = MusicUtils.getSongListForPlaylist(getActivity(), playlistId);
        if (list.length > 0) MusicUtils.playAll(getActivity(), list, new Random().nextInt(list.length));
    }

    public void renamePlaylist(final long playlistId) {
        final EditText input = new EditText(getActivity());
        // Prefills the current name; if two entries share the id, the last one wins.
        for (Playlist p : playlists) {
            if (p.id == playlistId) input.setText(p.name);
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.rename_playlist_menu)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Surrounding spaces are trimmed, and a blank name leaves the playlist
                        // unchanged.
                        String name = input.getText().toString().trim();
                        if (!name.isEmpty()) {
                            MusicUtils.renamePlaylist(getActivity(), playlistId, name);
                            reload();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void deletePlaylist(long playlistId) {
        MusicUtils.deletePlaylist(getActivity(), playlistId);
        // Reloading drops the deleted row, so list positions stay aligned with the adapter.
        reload();
    }
}
