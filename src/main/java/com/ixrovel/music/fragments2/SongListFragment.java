package com.ixrovel.music.fragments2;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrovel.music.R;

/**
 * A music list on the songsfragment layout; cursor holds the rows shown.
 */
public abstract class SongListFragment extends Fragment {

    protected RecyclerView recyclerView;
    protected Cursor cursor;

    /** A plain list; the albums tab makes a grid. */
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.songsfragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.songList);
        recyclerView.setLayoutManager(createLayoutManager());
        return rootView;
    }
}
