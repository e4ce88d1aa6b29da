/*
 * Shows photos from the device media store in a three-span grid split into titled sections, with
 * long-press multi-select for sharing and deleting. Once storage permissions are held, or granted
 * through EasyPermissions, a LoadingDialog is shown and the loader starts. onLoadFinished passes
 * the list to showMedia, which builds a new SectionedRecyclerViewAdapter and groups the list.
 * Grouping is by folder name or, when duplicate filtering is on, by each item's hashCode, keeping
 * only groups with two or more items. Selection lives in two places: the fragment's
 * selectedPositions, keyed by section start plus item index, sets the action-mode title count.
 * Each PhotoSection's own selectedPositions, keyed by index within its list, drives the check
 * marks and the share and delete targets.
 */
package com.ixrovel.photosgallery.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.ixrovel.photosgallery.FullScreenPhotos;
import com.ixrovel.photosgallery.MediaClickListener;
import com.ixrovel.photosgallery.PhotoAlbumDetailActivity;
import com.ixrovel.photosgallery.R;
import com.ixrovel.photosgallery.SaveAlbumTask;
import com.ixrovel.photosgallery.mediadatastore.MediaStoreData;
import com.ixrovel.photosgallery.mediadatastore.MediaStoreLoader;
import com.ixrovel.photosgallery.ui.CheckView;
import com.ixrovel.photosgallery.ui.GridSpacingItemDecoration;
import com.ixrovel.photosgallery.utils.MediaUtils;
import com.ixrovel.themelibrary.PermissionUtils;
import com.ixrovel.themelibrary.ThemeUtils;
import com.ixrovel.themelibrary.WrappableGridLayoutManager;
import com.ixrovel.themelibrary.ui.LoadingDialog;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class PhotoGridFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<List<MediaStoreData>>, ActionMode.Callback, MediaClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final String ARG_COLUMN_BUCKET_IDS = "bucket_id";
    private static final String ARG_COLUMN_FILTER_DUPLICTE = "ARG_COLUMN_FILTER_DUPLICTE";

    /**
     * Used when no arguments are given. A value of 1 or less picks a linear layout in
     * onCreateView, but showMedia installs a three-span grid manager whenever non-empty data
     * arrives.
     */
    private int columnCount = 2;

    private RecyclerView recyclerView;
    /**
     * Shown before each loader start and dismissed by dismissLoading when results come back.
     */
    private LoadingDialog loadingDialog;

    /**
     * Null until the first non-empty load, and rebuilt on every such load, so the selection
     * helpers check it for null before use.
     */
    private SectionedRecyclerViewAdapter sectionAdapter;

    /**
     * Non-null only while the multi-select action mode is running. Click handlers test it to
     * choose between toggling a selection and opening the full-screen viewer.
     */
    private ActionMode actionMode;

    /**
     * Read at bind time to show or hide the check views on headers and photos.
     */
    private boolean isMultiSelecting = false;
    private List<MediaStoreData> mediaList;

    /**
     * Fragment-level selection keyed by the section's start position plus the item index, used
     * only for the count in the action-mode title. It is created in showMedia, so it is null
     * before the first non-empty load.
     */
    private SparseBooleanArray selectedPositions;
    private View rootView;
    /**
     * Holds the single bucket id argument as a one-element array, or stays null when none was
     * given, in which case onCreateLoader passes null to MediaStoreLoader.
     */
    private String[] bucketIds;
    /**
     * Set when request 2001 restarts loading and reset once showMedia has built the grid.
     */
    private boolean needsReload = false;


    /**
     * bucketIds is one string and becomes a one-element array in onCreate. filterDuplicate selects
     * hash-based grouping instead of grouping by folder.
     */
    public static PhotoGridFragment newInstance(int columnCount, String bucketIds, boolean filterDuplicate) {
        PhotoGridFragment fragment = new PhotoGridFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putString(ARG_COLUMN_BUCKET_IDS, bucketIds);
        args.putBoolean(ARG_COLUMN_FILTER_DUPLICTE, filterDuplicate);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the defaults stand: columnCount 2, filterDuplicates true, and
        // bucketIds null.
        if (getArguments() != null) {
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
            String bucketsIds = getArguments().getString(ARG_COLUMN_BUCKET_IDS);

            filterDuplicates = getArguments().getBoolean(ARG_COLUMN_FILTER_DUPLICTE);
            if (bucketsIds != null) {
                bucketIds = new String[]{bucketsIds};
            }

        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With permission already held, loading starts at once. Otherwise permission is requested,
        // and onPermissionsGranted later repeats the same start steps.
        if(EasyPermissions.hasPermissions(getContext(), PermissionUtils.storageAndReadPermissions))
        {
            // An older dialog that is not showing is dismissed before the field is replaced by a
            // new one.
            if (loadingDialog != null) {
                if (!loadingDialog.isShowing()) {
                    if(getActivity()!=null)
                    {
                        loadingDialog.dismiss();
                    }
                }
            }

            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.show();

            // initLoader reuses a loader already registered under this id instead of creating a
            // new one. Its results arrive in onLoadFinished.
            getLoaderManager().initLoader(R.id.loader_id_media_store_data, null, this);

            // The options menu is enabled only after permission is confirmed.
            setHasOptionsMenu(true);
        }
        else
        {
            // The result comes back through onRequestPermissionsResult, which hands it to
            // EasyPermissions to call onPermissionsGranted or onPermissionsDenied.
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.read_extrenal),
                120, PermissionUtils.storageAndReadPermissions);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_item_list, container, false);
        // recyclerView is assigned only when the inflated root is itself a RecyclerView. showMedia
        // relies on it being set.
        if (rootView instanceof RecyclerView) {
            Context context = rootView.getContext();
            recyclerView = (RecyclerView) rootView;
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {

                int spacing = getResources().getDimensionPixelSize(R.dimen.photo_grid_spacing);

                // The span count of 3 matches the three-span WrappableGridLayoutManager that
                // showMedia installs.
                recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, spacing, true));
                recyclerView.setHasFixedSize(true);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
            }
        }
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the empty marker interface, or attaching fails with a
        // RuntimeException.
        if (!(context instanceof OnListFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public Loader<List<MediaStoreData>> onCreateLoader(int id, Bundle args) {
        // A non-empty bucketIds array limits the loader to those buckets. Otherwise null is
        // passed.
        if (bucketIds != null && bucketIds.length > 0) {
            return new MediaStoreLoader(getActivity(), bucketIds, filterDuplicates);
        } else {
            return new MediaStoreLoader(getActivity(), null, filterDuplicates);
        }
    }

    /**
     * Defaults to true and is overwritten in onCreate whenever arguments exist.
     */
    boolean filterDuplicates = true;

    @Override
    public void onLoadFinished(Loader<List<MediaStoreData>> loader, List<MediaStoreData> data) {
        showMedia(loader, data);
    }

    /**
     * The loading dialog is dismissed even for null or empty data. In those cases the previous
     * adapter and layout stay untouched. Any exception while building the grid is logged to
     * Crashlytics instead of propagating.
     */
    public void showMedia(Loader<List<MediaStoreData>> loader, List<MediaStoreData> data) {

        dismissLoading();

        if (data != null) {
            try {

                if (data.size() > 0) {
                    mediaList = data;

                    // A new adapter and selection set per load keep sections and selections from
                    // an earlier result from carrying over.
                    sectionAdapter = new SectionedRecyclerViewAdapter();
                    selectedPositions = new SparseBooleanArray();

                    WrappableGridLayoutManager wrappableGridLayoutManager = new WrappableGridLayoutManager(getActivity(), 3);
                    wrappableGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // Each photo takes one of the three spans and a header takes all
                            // three, so headers sit on their own row. If the view-type lookup
                            // throws, the position falls back to one span.
                            int type = 1;
                            try {
                                switch (sectionAdapter.getSectionItemViewType(position)) {
                                    // section headers span the whole row
                                    case SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER:
                                        type = 3;
                                        break;
                                }
                            } catch (Exception e) {

                            }
                            return type;
                        }
                    });
                    recyclerView.setLayoutManager(wrappableGridLayoutManager);

                    // The adapter is attached while still empty. groupPhotosIntoSections then adds
                    // sections to it directly.
                    recyclerView.setAdapter(sectionAdapter);

                    this.mediaList = data;

                    groupPhotosIntoSections(mediaList);

                    needsReload = false;
                    // The hint is shown only while the activity is alive and a root view exists,
                    // since it needs both to build and style the Snackbar.
                    if(ThemeUtils.isActivityAlive(getActivity()) && rootView!=null)
                    {
                        showLongPressHint(rootView);
                    }

                }
            } catch (Exception e) {
                Crashlytics.logException(new Throwable("Issue Exception in All Photo Load finish", e));
            }

        }
    }

    /**
     * isDestroyed exists only from API 17, so older versions test isFinishing instead before
     * dismissing the dialog.
     */
    private void dismissLoading() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getActivity() != null) {
                if (!getActivity().isDestroyed() && loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        } else {
            if (getActivity() != null) {
                if (!getActivity().isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List<MediaStoreData>> loader) {

    }

    /**
     * LinkedHashMap keeps keys in first-seen order, so sections follow the loader's order. For
     * example, with folders A, B, A and no filtering, the result is section A with two photos,
     * then B with one. With filtering, items whose hashCode values are 7, 9, 7 form group "7" with
     * two items, shown as a section, while group "9" has one item and is left out.
     */
    private void groupPhotosIntoSections(List<MediaStoreData> photos) {

        Map<String, List<MediaStoreData>> groupedByFolder = new LinkedHashMap<>();

        if (filterDuplicates) {
            for (int x = 0; x < photos.size(); x++) {
                if (!groupedByFolder.containsKey(photos.get(x).hashCode() + "")) {
                    List<MediaStoreData> listForHashCode = new ArrayList<>();
                    listForHashCode.add(photos.get(x));

                    groupedByFolder.put(photos.get(x).hashCode() + "", listForHashCode);
                } else {
                    groupedByFolder.get(photos.get(x).hashCode() + "").add(photos.get(x));
                }
            }
            Log.d("Map Size", groupedByFolder.size() + "");
            for (Map.Entry<String, List<MediaStoreData>> entry : groupedByFolder.entrySet()) {
                String key = entry.getKey();
                List<MediaStoreData> values = entry.getValue();

                // only groups with more than one entry are duplicates
                if (values != null && values.size() > 1) {

                    // A duplicate group is titled with the file name of its first item. If that
                    // item has no path, its folderName is used instead.
                    String fileName = getFileName(values.get(0).path);

                    if (fileName != null) {
                        PhotoSection photoSection = new PhotoSection(fileName, values);
                        sectionAdapter.addSection(fileName, photoSection);
                    } else {
                        PhotoSection photoSection = new PhotoSection(values.get(0).folderName, values);
                        sectionAdapter.addSection(values.get(0).folderName, photoSection);
                    }
                }
            }
        } else {
            for (int x = 0; x < photos.size(); x++) {
                // HashMap-based maps accept a null key, so items with a null folderName are
                // grouped together like any other value.
                if (!groupedByFolder.containsKey(photos.get(x).folderName)) {
                    List<MediaStoreData> listForFolder = new ArrayList<>();
                    listForFolder.add(photos.get(x));

                    groupedByFolder.put(photos.get(x).folderName, listForFolder);
                } else {
                    groupedByFolder.get(photos.get(x).folderName).add(photos.get(x));
                }
            }

            for (Map.Entry<String, List<MediaStoreData>> entry : groupedByFolder.entrySet()) {
                String key = entry.getKey();
                List<MediaStoreData> values = entry.getValue();

                PhotoSection photoSection = new PhotoSection(key, values);
                sectionAdapter.addSection(key, photoSection);
            }
        }
    }

    /**
     * Returns the last path segment, so "/a/b/c.jpg" gives "c.jpg". A null path gives null, which
     * makes the caller fall back to the folder name.
     */
    private String getFileName(String filePath)
    {
        if(filePath!=null)
        {
            File f = new File(filePath);
            return f.getName();
        }
        else
        {
            return null;
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Inflates the multi-select menu whose delete and share items are handled in
        // onActionItemClicked.
        mode.getMenuInflater().inflate(R.menu.list_multielect_menu, menu);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed here.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Both actions finish the action mode themselves, which leads to onDestroyActionMode
        // resetting selection state.
        int itemId = item.getItemId();
        if (itemId == R.id.action_delete) {
            deleteSelected();
        } else if (itemId == R.id.action_share) {
            shareSelected();
        }
        return false;
    }

    /**
     * Collects paths from every section's selection using section-local indexes and clears each
     * section's selection. It then ends the action mode before sharing. A failure inside
     * shareImages shows a toast and is logged, and an empty selection shows a different toast when
     * the activity is alive.
     */
    private void shareSelected() {
        Map<String, Section> allSections = sectionAdapter.getCopyOfSectionsMap();
        ArrayList<String> filePaths = new ArrayList<>();
        for (Map.Entry<String, Section> entry : allSections.entrySet()) {
            PhotoSection section = (PhotoSection) entry.getValue();

            if (section.selectedPositions != null && section.selectedPositions.size() > 0) {
                for (int i = 0; i < section.selectedPositions.size(); i++) {
                    // Only keys are read here, which is enough because toggleItemSelection deletes
                    // entries rather than storing false. Every key is therefore a selected index.
                    filePaths.add(section.getPhotos().get(section.selectedPositions.keyAt(i)).path);
                }

                section.selectedPositions.clear();
            }
        }

        if (actionMode != null) {
            actionMode.finish();
        }

        if (filePaths != null && filePaths.size() > 0) {
            try {
                MediaUtils.shareImages(getActivity(), filePaths);
            } catch (Exception e) {
                Toast.makeText(getActivity(),"Protected photos! can't share",Toast.LENGTH_LONG).show();
                Crashlytics.logException(new Throwable("Error in Muiltiple image sharrig", e));
            }
        } else {
            if (ThemeUtils.isActivityAlive(getActivity()))
                Toast.makeText(getActivity(), "Seems that No item is selected to share", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * For each section, takes the selected indexes, removes those photos from the section's list,
     * and notifies the adapter per item while collecting the photo ids. The ids then go to
     * SaveAlbumTask, the action mode ends, and sections left empty are dropped.
     */
    private void deleteSelected() {

        ArrayList<Long> photoIdsToDelete = new ArrayList<>();
        Map<String, Section> allSections = sectionAdapter.getCopyOfSectionsMap();
        for (Map.Entry<String, Section> entry : allSections.entrySet()) {
            PhotoSection section = (PhotoSection) entry.getValue();

            if (section.selectedPositions != null && section.selectedPositions.size() > 0) {
                List<MediaStoreData> files = new ArrayList<>();
                files.addAll(section.getPhotos());

                List<Integer> positionsToUpdate = new ArrayList<>();
                for (int i = 0; i < section.selectedPositions.size(); i++) {
                    positionsToUpdate.add(section.selectedPositions.keyAt(i));
                }

                // remove from the highest position down so earlier indices stay valid
                Collections.sort(positionsToUpdate);
                Collections.reverse(positionsToUpdate);

                // For selected indexes 1 and 3 in [a, b, c, d], removing 3 and then 1 leaves [a,
                // c]. Removing 1 first would shift d to index 2, leaving index 3 out of range.
                for (int p = 0; p < positionsToUpdate.size(); p++) {
                    try {
                        // The id is read before the removal, while the index still points at the
                        // selected photo. A failure for one index is logged and the loop carries
                        // on with the rest.
                        photoIdsToDelete.add(section.getPhotos().get(positionsToUpdate.get(p)).id);
                        // The cast makes List.remove take an index. An Integer argument would
                        // select remove(Object) and look for an equal element instead.
                        section.getPhotos().remove((int) positionsToUpdate.get(p));
                        sectionAdapter.notifyItemRemovedFromSection(section, positionsToUpdate.get(p));
                    } catch (Exception e) {
                        Log.d("Position Exception", e.toString());
                    }
                }

                section.selectedPositions.clear();
            }
        }

        // The photos have already left the grid at this point. The task starts only if the
        // activity is alive, runs on the thread-pool executor, and gets this fragment as its
        // completion callback.
        if (photoIdsToDelete != null && photoIdsToDelete.size() > 0) {
            if (ThemeUtils.isActivityAlive(getActivity())) {
                new SaveAlbumTask(getActivity(), this, photoIdsToDelete).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        if (actionMode != null) {
            actionMode.finish();
        }

        // Runs after all per-item removals, so a section whose every photo was deleted is removed
        // in one step.
        removeEmptySections();
    }

    /**
     * Removes sections whose photo lists have become empty. Sections with a null list are kept,
     * and any exception is swallowed, leaving the remaining sections as they are.
     */
    private void removeEmptySections() {
        if (sectionAdapter != null) {
            try {
                Map<String, Section> sectionMap = sectionAdapter.getCopyOfSectionsMap();
                List<String> keyList = new ArrayList<>(sectionMap.keySet());
                Collections.reverse(keyList);
                for (int i = 0; i < keyList.size(); i++) {
                    PhotoSection section = (PhotoSection) sectionMap.get(keyList.get(i));
                    if (section.photos != null && section.photos.size() < 1) {
                        sectionAdapter.removeSection(section);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing actionMode first means clearSelectionIfNotSelecting also drops per-section
        // selections during the rebinds that follow.
        actionMode = null;
        isMultiSelecting = false;

        clearSelection();
        // Rebinds every header and photo, so no check view stays shown outside multi-select.
        if (sectionAdapter != null) {
            sectionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Flips the position in the fragment-level set and retitles the action mode. For example, with
     * two items already selected, tapping a third gives "Selected 3".
     */
    private void toggleSelectionAndUpdateTitle(int position) {
        Log.d("Position ", position + "");
        toggleItem(position);

        String title = "Selected " + getSelectedCount();

        if (actionMode != null) {
            actionMode.setTitle(title);
        }
    }

    /**
     * Requires selectedPositions to exist, which holds once a load has built the grid. The title
     * is refreshed even when the position was not selected.
     */
    public void deselectItem(int position) {
        if (selectedPositions.get(position, false)) {
            selectedPositions.delete(position);
        }

        String title = "Selected " + getSelectedCount();

        if (actionMode != null) {
            actionMode.setTitle(title);
        }
    }

    /**
     * put is idempotent, so selecting an already selected position leaves the count unchanged. It
     * requires a running action mode, since actionMode is used without a null check. The header
     * check view that calls this is hidden outside multi-select.
     */
    public void selectItem(int position) {

        selectedPositions.put(position, true);

        String title = "Selected " + getSelectedCount();
        actionMode.setTitle(title);

    }

    public void toggleItem(int position) {
        if (selectedPositions.get(position, false)) {
            selectedPositions.delete(position);
        } else {
            selectedPositions.put(position, true);
        }
    }

    /**
     * Clears each section's selection and rebinds its header, then clears the fragment-level set.
     * Nothing is cleared while no adapter exists.
     */
    public void clearSelection() {
        if (sectionAdapter != null) {
            Map<String, Section> allSections = sectionAdapter.getCopyOfSectionsMap();

            if (allSections != null) {
                for (Map.Entry<String, Section> entry : allSections.entrySet()) {
                    PhotoSection section = (PhotoSection) entry.getValue();

                    if (section != null) {
                        if (section.selectedPositions != null && section.selectedPositions.size() > 0) {
                            section.selectedPositions.clear();

                            sectionAdapter.notifyHeaderChangedInSection(section);
                        }
                    }
                }
            }

            if (selectedPositions != null) {
                selectedPositions.clear();
            }
        }
    }

    /**
     * Returns 0 before the first load has created the set.
     */
    public int getSelectedCount() {
        return selectedPositions != null ? selectedPositions.size() : 0;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen ends the action mode, drops the multi-select state and clears every
        // section's selection, so nothing stays checked on return.
        if (actionMode != null) {
            actionMode.finish();
        }
        // Reset here as well, so the state is cleared even when no action mode was running.
        actionMode = null;
        isMultiSelecting = false;

        clearSelection();
    }

    /**
     * Does nothing once the activity is gone. Otherwise it flags PhotoAlbumDetailActivity hosts
     * and shows a confirmation toast.
     */
    @Override
    public void onTaskComplete() {
        FragmentActivity activity = getActivity();
        if (!ThemeUtils.isActivityAlive(activity)) {
            return;
        }

        if (activity instanceof PhotoAlbumDetailActivity) {
            ((PhotoAlbumDetailActivity) activity).adLoaded = true;
        }


        Toast.makeText(activity, "File(s) have been deleted successfully.",Toast.LENGTH_SHORT).show();
    }


    /**
     * Holds a section header's title and the check view that selects or clears the whole section.
     */
    private class SectionViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final CheckView sectionCheckView;

        SectionViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.sectionTextView);
            sectionCheckView = view.findViewById(R.id.check_view);
        }
    }

    /**
     * itemRoot receives click and long-click. coverView is shown over a photo while it is
     * selected.
     */
    private class PhotoViewHolder extends RecyclerView.ViewHolder {

        private final View itemRoot;
        private final ImageView imageView;
        private final CheckView checkView;
        private final View coverView;

        PhotoViewHolder(View view) {
            super(view);
            itemRoot = view;
            imageView = view.findViewById(R.id.imageViewPhoto);
            checkView = view.findViewById(R.id.item_check_view);
            coverView = view.findViewById(R.id.coverbg);
        }
    }

    /**
     * One grid section per group. It keeps the group list by reference and its own selection keyed
     * by index within that list. Removing photos through getPhotos therefore changes what the
     * section reports and binds.
     */
    private class PhotoSection extends StatelessSection {

        String sectionTitle;
        List<MediaStoreData> photos;
        SparseBooleanArray selectedPositions = new SparseBooleanArray();
        private RequestOptions placeholderOptions;

        PhotoSection(String title, List<MediaStoreData> list) {
            // Photo rows use photos_fragment_item and the header uses section_item.
            super(new SectionParameters.Builder(R.layout.photos_fragment_item)
                    .headerResourceId(R.layout.section_item)
                    .build());

            sectionTitle = title;
            photos = list;

            placeholderOptions = new RequestOptions();

            // Needs a non-null activity when a section is built, because the placeholder color is
            // read from its resources.
            placeholderOptions.placeholder(new ColorDrawable(getActivity().getResources().getColor(R.color.image_placeholder)));
        }

        @Override
        public int getContentItemsTotal() {
            return photos.size();
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new PhotoViewHolder(view);
        }


        @Override
        public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            final PhotoViewHolder itemHolder = (PhotoViewHolder) holder;

            // Outside an action mode, any leftover section selection is dropped before the check
            // state is drawn.
            clearSelectionIfNotSelecting();

            // The load is tied to the fragment's lifecycle, with a thumbnail request at 0.6 of the
            // full size shown first.
            Glide.with(PhotoGridFragment.this)
                    .asBitmap()
                    .thumbnail(0.6f)
                    .load(photos.get(position).path)
                    .apply(placeholderOptions)
                    .transition(GenericTransitionOptions.with(ThemeUtils.fadeInAnim))
                    .into(itemHolder.imageView);

            if (isMultiSelecting) {
                if (itemHolder.checkView.getVisibility() == View.GONE) {
                    itemHolder.checkView.setVisibility(View.VISIBLE);
                }
            } else {
                if (itemHolder.checkView.getVisibility() == View.VISIBLE) {
                    itemHolder.checkView.setVisibility(View.GONE);
                }
            }

            // SparseBooleanArray.get returns false for absent keys, so unselected indexes draw
            // unchecked.
            updateCheckState(selectedPositions.get(position), itemHolder.checkView, itemHolder.coverView);

            itemHolder.itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (actionMode != null) {

                        // The fragment-level set uses the section's start position plus the index.
                        // If the section starts at 4 and this is item 2, the fragment records 6
                        // while the section records 2.
                        int finalPosition = sectionAdapter.getSectionPosition(sectionTitle) + position;

                        toggleSelectionAndUpdateTitle(finalPosition);
                        toggleItemSelection(position);
                    } else {
                        // Outside multi-select, a tap opens the full-screen viewer over this
                        // section's photos, starting at the tapped one.
                        FullScreenPhotos.launch(getActivity(), FullScreenPhotos.class, photos, position);
                    }
                }
            });

            itemHolder.itemRoot.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returns true only when this press starts the action mode, so the press is
                    // consumed. During an active mode it returns false and the press is left
                    // unhandled.
                    boolean returnValue = false;
                    if (actionMode != null) {
                        returnValue = false;
                    } else {

                        // The host must be an AppCompatActivity. Starting the mode calls
                        // onCreateActionMode, which inflates the share and delete menu.
                        actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(PhotoGridFragment.this);
                        isMultiSelecting = true;

                        // Marks the pressed item at once. toggleItemSelection below then records
                        // it and asks the adapter to rebind it.
                        itemHolder.checkView.setSelected(true);
                        itemHolder.checkView.setChecked(true);

                        int defaultPosition = sectionAdapter.getSectionPosition(sectionTitle);
                        int finalPosition = defaultPosition + position;

                        toggleSelectionAndUpdateTitle(finalPosition);
                        toggleItemSelection(position);

                        returnValue = true;
                    }

                    return returnValue;
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new SectionViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(final RecyclerView.ViewHolder holder) {
            final SectionViewHolder headerHolder = (SectionViewHolder) holder;

            clearSelectionIfNotSelecting();


            headerHolder.titleView.setText(sectionTitle);

            if (isMultiSelecting) {
                if (headerHolder.sectionCheckView.getVisibility() == View.GONE) {
                    headerHolder.sectionCheckView.setVisibility(View.VISIBLE);
                }
            } else {
                if (headerHolder.sectionCheckView.getVisibility() == View.VISIBLE) {
                    headerHolder.sectionCheckView.setVisibility(View.GONE);
                }
            }

            // Selects or clears every photo in the section. The inner checks flip only items whose
            // state differs from the target, so with three photos where index 1 is already
            // selected, selecting all toggles only indexes 0 and 2.
            headerHolder.sectionCheckView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (headerHolder.sectionCheckView.isSelected()) {
                        headerHolder.sectionCheckView.setChecked(false);
                        headerHolder.sectionCheckView.setSelected(false);

                        for (int i = 0; i < photos.size(); i++) {

                            int finalPosition = sectionAdapter.getSectionPosition(sectionTitle) + i;

                            deselectItem(finalPosition);
                            // Inside PhotoSection this name resolves to the section's own
                            // selection map, not the fragment's field of the same name.
                            // deselectItem and selectItem update the fragment's set.
                            if (selectedPositions.get(i)) {
                                toggleItemSelection(i);
                            }
                        }
                    } else {
                        headerHolder.sectionCheckView.setChecked(true);
                        headerHolder.sectionCheckView.setSelected(true);

                        for (int i = 0; i < photos.size(); i++) {

                            int finalPosition = sectionAdapter.getSectionPosition(sectionTitle) + i;

                            selectItem(finalPosition);
                            if (!selectedPositions.get(i)) {
                                toggleItemSelection(i);
                            }
                        }
                    }
                }
            });

            // During multi-select, tapping the title acts like the header check view. Otherwise it
            // opens the full-screen viewer at the section's first photo.
            headerHolder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (actionMode != null) {

                        if (headerHolder.sectionCheckView.isSelected()) {
                            headerHolder.sectionCheckView.setChecked(false);
                            headerHolder.sectionCheckView.setSelected(false);

                            for (int i = 0; i < photos.size(); i++) {

                                int finalPosition = sectionAdapter.getSectionPosition(sectionTitle) + i;

                                deselectItem(finalPosition);
                                if (selectedPositions.get(i)) {
                                    toggleItemSelection(i);
                                }
                            }
                        } else {
                            headerHolder.sectionCheckView.setChecked(true);
                            headerHolder.sectionCheckView.setSelected(true);

                            for (int i = 0; i < photos.size(); i++) {

                                int finalPosition = sectionAdapter.getSectionPosition(sectionTitle) + i;

                                selectItem(finalPosition);
                                if (!selectedPositions.get(i)) {
                                    toggleItemSelection(i);
                                }
                            }
                        }

                    } else {
                        FullScreenPhotos.launch(getActivity(), FullScreenPhotos.class, photos, 0);
                    }
                }
            });
        }

        /**
         * Flips the section-local index and rebinds that item so its check mark and cover update.
         */
        private void toggleItemSelection(int position) {

            if (selectedPositions.get(position, false)) {
                selectedPositions.delete(position);
            } else {
                selectedPositions.put(position, true);
            }

            // The adapter translates the section-local index into an adapter position before
            // notifying.
            sectionAdapter.notifyItemChangedInSection(this, position);
        }

        /**
         * Called from both bind methods, so a section rebound outside multi-select never shows
         * stale selections.
         */
        private void clearSelectionIfNotSelecting() {
            if (actionMode == null) {
                if (selectedPositions != null && selectedPositions.size() > 0) {
                    selectedPositions.clear();
                }
            }
        }

        public List<MediaStoreData> getPhotos() {
            return photos;
        }
    }

    /**
     * The cover and the checked state always change together, so a selected photo shows both and
     * an unselected one neither.
     */
    private void updateCheckState(boolean isSelected, CheckView cv, View coverView) {
        if (isSelected) {
            coverView.setVisibility(View.VISIBLE);
            cv.setChecked(true);
        } else {
            cv.setChecked(false);
            coverView.setVisibility(View.GONE);
        }
    }

    /**
     * Repeats the loading start used in onActivityCreated once permission arrives.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (loadingDialog != null) {
            if (!loadingDialog.isShowing()) {
                if(getActivity()!=null)
                {
                    loadingDialog.dismiss();
                }
            }
        }

        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();

        getLoaderManager().initLoader(R.id.loader_id_media_store_data, null, this);

        setHasOptionsMenu(true);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only a permanent denial leads to the settings dialog. Otherwise nothing loads and the
        // grid stays empty.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passes the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result restarts loading with a new dialog, but only while the activity is
        // not finishing.
        if (requestCode == 2001) {
            if (resultCode == Activity.RESULT_OK) {
                if (loadingDialog != null) {
                    if (!loadingDialog.isShowing()) {
                        if(getActivity()!=null)
                        {
                            loadingDialog.dismiss();
                        }
                    }
                }

                if (getActivity() != null && !getActivity().isFinishing()) {
                    loadingDialog = new LoadingDialog(getActivity());
                    loadingDialog.show();

                    getLoaderManager().initLoader(R.id.loader_id_media_store_data, null, this);
                    needsReload = true;
                }
            }
        }

        // A successful result rebinds every header and photo in the existing adapter.
        if (requestCode == 201) {
            if (resultCode == Activity.RESULT_OK) {
                if (sectionAdapter != null) {
                    sectionAdapter.notifyDataSetChanged();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Marker interface with no methods. onAttach requires the host activity to implement it.
     */
    public interface OnListFragmentInteractionListener {
    }

    /**
     * Styles the Snackbar for night mode on API 17 and above. Older versions always get the dark
     * colors, since isDestroyed is unavailable there. Any exception, such as a missing list view,
     * is ignored and no hint is shown.
     */
    private void showLongPressHint(View view)
    {
        try {
            Snackbar snackbar = Snackbar.make(view.findViewById(R.id.list), "Long press to delete the photo!", Snackbar.LENGTH_SHORT);
            View sbView = snackbar.getView();
            TextView textView = sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(getResources().getColor(R.color.textcolormain));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (getActivity() != null && !getActivity().isDestroyed() && ThemeUtils.isNightMode(getActivity())) {
                    sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.night_mode_bg_default));
                    textView.setTextColor(getResources().getColor(R.color.white));
                } else {
                    sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                    textView.setTextColor(getResources().getColor(R.color.material_gray_900));
                }
            } else {
                sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.night_mode_bg_default));
                textView.setTextColor(getResources().getColor(R.color.white));
            }
            snackbar.setActionTextColor(getResources().getColor(R.color.nit_common_color));

            snackbar.show();
        }
        catch (Exception e)
        {

        }
    }
}
