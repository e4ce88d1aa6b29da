/*
 * Shows the device's audio folders in a list and reports a tapped folder's name and path to the
 * host activity, which must implement FolderClickListener (checked in onAttach). In
 * onActivityCreated the fragment starts a FolderLoader through the LoaderManager. onLoadFinished
 * builds a new FolderAdapter over the loaded list and keeps that same list, so onItemClick can map
 * a row position back to its folder. The fragment is itself the adapter's TrackClickListener,
 * which closes that loop.
 */
package com.ixrovel.music.folders;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrovel.customview.WrapContentLinearLayoutManager;
import com.ixrovel.listener.TrackClickListener;
import com.ixrovel.music.R;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

public class FolderListFragment extends Fragment implements LoaderManager.LoaderCallbacks<ArrayList<FolderItem>>, TrackClickListener {

    /**
     * Fixed id under which the LoaderManager keeps this fragment's folder loader, so a recreated
     * fragment reconnects to the same loader and its cached result.
     */
    private int loaderId = 1246;
    private FolderClickListener adapterListener;
    private RecyclerView recyclerView;
    private View rootView;

    /**
     * The list last given to the adapter. Positions from onItemClick index into it, so it must
     * stay the same list the adapter shows.
     */
    private ArrayList<FolderItem> folders;

    @Override
    public void onLoadFinished(Loader<ArrayList<FolderItem>> loader, ArrayList<FolderItem> data) {
        onFoldersLoaded(loader, data);
    }

    /**
     * Implemented by the host activity to open a folder; it receives the folder's display name and
     * full path.
     */
    public interface FolderClickListener {
        void onFolderSelected(String name, String path);
    }

    public FolderListFragment() {
        // Required empty public constructor
    }

    public static FolderListFragment newInstance() {
        FolderListFragment fragment = new FolderListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Runs after onCreateView, so recyclerView already exists when load results arrive, even
        // if they are delivered at once from a cached loader.
        initFolderLoader();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_audio_folder, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewplaylist);
        // Vertical list, not reversed.
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .drawable(R.drawable.list_item_devider)
                .sizeResId(R.dimen.divider)
                .marginResId(R.dimen.image_h_w, R.dimen.image_text_gap)
                .build());
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement FolderClickListener fails at once with a
        // RuntimeException.
        if (context instanceof FolderClickListener) {
            adapterListener = (FolderClickListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that clicks arriving after detach are ignored by the null check in
        // onItemClick.
        adapterListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }


    private void initFolderLoader() {
        // initLoader creates a loader under this id if none exists; otherwise it reattaches this
        // fragment as its callbacks and redelivers any result the loader already holds.
        Loader<ArrayList<FolderItem>> loader = getLoaderManager().getLoader(loaderId);
        if (loader == null) { //If loader does not have created yet, then create a new loader one
            getLoaderManager().initLoader(loaderId, null, this);
        } else { // Otherwise try to connect with old one
            getLoaderManager().initLoader(loaderId, null, this);
        }
    }


    @Override
    public Loader<ArrayList<FolderItem>> onCreateLoader(int i, Bundle bundle) {
        return new FolderLoader(getActivity());
    }


    public void onFoldersLoaded(Loader<ArrayList<FolderItem>> loader, ArrayList<FolderItem> data) {
        // A null result leaves the current list on screen. Otherwise the adapter is replaced whole
        // rather than updated, so each reload rebuilds every row.
        if (data != null) {
            this.folders = data;
            FolderAdapter adapter = new FolderAdapter(getActivity(), this, data);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onItemClick(int position) {
        if (adapterListener != null && folders != null) {
            // Position is the adapter row index; for example, tapping the third row passes 2 and
            // reports the name and path of folders.get(2).
            adapterListener.onFolderSelected(folders.get(position).fileName, folders.get(position).folderPath);
        }
    }
}
