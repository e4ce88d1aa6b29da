/*
 * Lists audio genres loaded by GenreCursorLoader into a RecyclerView through GenreAdapter. The
 * adapter is built in onActivityCreated with whatever cursor is held, which is null at first, and
 * then loader 0 starts; each result is swapped into the adapter. Row clicks and the popup's view
 * item pass the genre name and id to the host's GenreSelectListener, which onAttach requires. The
 * other popup items play, queue or shuffle the genre through MusicUtils.
 */
package com.ixrovel.music.genre;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupMenu;

import com.ixrovel.customview.WrapContentLinearLayoutManager;
import com.ixrovel.listener.TrackClickListener;
import com.ixrovel.music.MusicUtils;
import com.ixrovel.music.R;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import query.AudioColumns;
import query.AudioQueryParams;
import query.GenreCursorLoader;
import query.QueryType;

/**
 * A fragment that lists all the genres on the device.
 */
public class PlaylistsFragment extends Fragment  implements LoaderManager.LoaderCallbacks,View
        .OnCreateContextMenuListener, TrackClickListener {
    RecyclerView recyclerView;
    /**
     * The latest loader cursor, also read by the context menu for its header title.
     */
    public Cursor cursor;
    private GenreAdapter adapter;
    private GenreSelectListener listener;
    /**
     * Passed to the loader as it is; nothing in this class assigns it.
     */
    private String genreName = null;
    private boolean contextMenuDisabled;
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        updateCursor(loader, (Cursor) data);
    }

    /**
     * The arguments bundle is empty, since the fragment takes no parameters.
     */
    public static PlaylistsFragment newInstance() {
        PlaylistsFragment fragment = new PlaylistsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement GenreSelectListener, or attaching throws.
        if (context instanceof GenreSelectListener) {
            listener = (GenreSelectListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.playlistfragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.play_listView);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .drawable(R.drawable.list_item_devider)
                .sizeResId(R.dimen.divider)
                .marginResId(R.dimen.devider_left_margin, R.dimen.image_text_gap)
                .build());
        // Long-presses on the list are routed to onCreateContextMenu below.
        recyclerView.setOnCreateContextMenuListener(this);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // On first creation the cursor is null; the adapter gets its column indexes on the first
        // swap.
        adapter = new GenreAdapter(this,cursor);
        recyclerView.setAdapter(adapter);
        // initLoader with ID 0 reuses an existing loader and its data when one is already
        // registered.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new GenreCursorLoader(getActivity(), AudioColumns.genreColumns,AudioQueryParams.genreQuery, QueryType.GENERE,genreName);

    }

    public void updateCursor(Loader<Cursor> loader, Cursor data) {
        this.cursor =data;
        // GenreAdapter.swapCursor also re-reads the column indexes before the list is redrawn.
        adapter.swapCursor(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader loader) {
      // Removes the cursor from the adapter so it is no longer read once the loader releases it.
      adapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // Item ID 8 toggles shuffle; the event still goes on to super.
            case 8:
                MusicUtils.toggleShuffle();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfoIn) {
        // contextMenuDisabled is never set to true in this class. A long-press on the list itself
        // comes with no row info, so no menu is built for it.
        if (contextMenuDisabled == true || menuInfoIn == null) {
            return;
        }
        AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfoIn;
        // Example: mi.id = 3 gives play, delete and rename; mi.id = -1 gives play and edit.
        menu.add(0, 5, 0, R.string.play_selection);
        if (mi.id >= 0) {
            menu.add(0, 15, 0, R.string.delete_playlist_menu);
        }
        if (mi.id == -1) {
            menu.add(0, 16, 0, R.string.edit_playlist_menu);
        }
        if (mi.id >= 0) {
            menu.add(0, 17, 0, R.string.rename_playlist_menu);
        }
        // The header title comes from the "name" column of the pressed row.
        cursor.moveToPosition(mi.position);
        menu.setHeaderTitle(cursor.getString(cursor.getColumnIndexOrThrow("name")));
    }

    public void playGenre(int genreId) {
        MusicUtils.playGenre(getActivity(),genreId);
    }

    @Override
    public void onItemClick(int position) {
        // The adapter's current cursor is used, with the position that was captured at bind time.
        Cursor cursor  = adapter.getCursor();
        if(cursor != null) {
            cursor.moveToPosition(position);
            int genreId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            String name =  cursor.getString(cursor.getColumnIndexOrThrow("name"));
            // The host activity receives the genre's name and id.
            listener.onGenreSelected(name, genreId);
        }
    }

    public void showGenreMenu(View v, final int genreId, final String name) {
        // The popup is anchored to the row's menu button.
        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        popupMenu.getMenuInflater().inflate(R.menu.menu_genre,popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                final int id = item.getItemId();
                if (id == R.id.action_play) {
                    playGenre(genreId);
                }else if (id == R.id.action_addtoque) {
                    addGenreToQueue(genreId);
                } else if(id == R.id.action_shuffle ) {
                    shuffleGenre(genreId);
                } else if(id == R.id.action_view ) {
                    openTrackList(genreId,name);
                }
                // Every click counts as handled, including items that match none of the branches.
                return true;
            }
        });
        popupMenu.show();
    }

    private void addGenreToQueue(int genreId) {
        // The genre's song IDs are resolved first and then appended to the play queue.
        long[] songIds = MusicUtils.getSongListForGenre(getActivity(),genreId);
        MusicUtils.addToQueue(getActivity(),songIds);

    }

    public void shuffleGenre(int genreId) {
        MusicUtils.shuffleGenre(getActivity(),genreId);
    }

    /**
     * Follows the same path as a row click, handing the genre to the host activity.
     */
    public void openTrackList(int genreId ,String name) {
        listener.onGenreSelected(name, genreId);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     */
    public interface GenreSelectListener {
        /**
         * Called with the chosen genre's name and id.
         */
        public void onGenreSelected(String genreName, int genreId);
    }

}
