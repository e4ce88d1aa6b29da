/*
 * Shows one media category as a grid and lets the user select, share and delete items. Arguments
 * from newInstance are read in onCreate; once storage permission is present, a loader built in
 * onCreateLoader runs under a fixed id, and onLoadFinished copies its result into mediaList and a
 * fresh PhotoAdapter. Selection lives in a SparseBooleanArray of list positions that the action
 * mode callbacks, the adapter and the share and delete paths all read. After a delete,
 * hasDeletedFiles blocks further reloads for the rest of this fragment instance.
 */
package com.ixrovel.photosgallery.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.crashlytics.android.Crashlytics;
import com.ixrovel.photosgallery.MediaClickListener;
import com.ixrovel.photosgallery.R;
import com.ixrovel.photosgallery.SaveAlbumTask;
import com.ixrovel.photosgallery.mediadatastore.MediaStoreData;
import com.ixrovel.photosgallery.mediadatastore.MediaStoreLoader;
import com.ixrovel.photosgallery.utils.MediaUtils;
import com.ixrovel.themelibrary.ItemClickListener;
import com.ixrovel.themelibrary.PermissionUtils;
import com.ixrovel.themelibrary.ThemeUtils;
import com.ixrovel.themelibrary.WrappableGridLayoutManager;
import com.ixrovel.themelibrary.dbstorage.DeletedFilesStore;
import com.ixrovel.themelibrary.ui.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class PhotosFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<MediaStoreData>>,
        SwipeRefreshLayout.OnRefreshListener,
        ActionMode.Callback, MediaClickListener, ItemClickListener {


    /**
     * Bundle key for the category: 0 loads images, 2 audio, any other value video (see
     * onCreateLoader).
     */
    private static final String ARG_MEDIA_CATEGORY = "param1";
    private View rootView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;

    private ActionMode actionMode;
    private LoadingDialog loadingDialog;
    /**
     * Holds only selected positions mapped to true; deselect deletes the key, so size() equals the
     * selected count. Created in onActivityCreated.
     */
    private SparseBooleanArray selectedItems;
    private MediaSelectionListener listener;
    private PhotoAdapter adapter;
    /**
     * Set after a confirmed delete and never cleared in this class; while true, refreshMedia only
     * stops the spinner.
     */
    private boolean hasDeletedFiles = false;
    /**
     * initLoader with this fixed id reattaches to an existing loader instead of creating a new
     * one; refresh restarts it to query again.
     */
    private int loaderId = 123456;
    /**
     * True only between a swipe refresh starting and the loader or refreshMedia stopping the
     * spinner.
     */
    private boolean refreshing = false;
    /**
     * Copy of the last non-empty load; selection keys are indices into this list, and delete
     * removes from it in place.
     */
    private List<MediaStoreData> mediaList;
    String[] bucketIds = null;
    /**
     * Set as a side effect of onCreateLoader and read by onLoadFinished to pick the column count.
     */
    private FILE_MIME_TYPE mimeType;
    private int mediaCategory;
    /**
     * Defaults to true for the one-argument factory; the three-argument factory stores false.
     */
    private boolean onlyHidden = true;
    private boolean onlyStatuses = false;

    public PhotosFragment() {
    }

    /**
     * Stores only the category, so onCreate keeps bucketIds null, onlyHidden true and onlyStatuses
     * false.
     */
    public static PhotosFragment newInstance(int mediaCategory) {
        PhotosFragment fragment = new PhotosFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MEDIA_CATEGORY, mediaCategory);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * buckets is used only when mediaCategory is 0 (images). Audio and video loaders ignore it.
     */
    public static PhotosFragment newInstance(int mediaCategory, String[] buckets, boolean onlyStatuses) {
        PhotosFragment fragment = new PhotosFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MEDIA_CATEGORY, mediaCategory);
        args.putBoolean("onlyStatuses", onlyStatuses);
        args.putBoolean("onlyHidden", false);
        args.putStringArray("bucket_id", buckets);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the selection array, then either shows the loading dialog and attaches the loader,
     * or asks for storage permission with request code 120. The options menu is enabled only on
     * the granted path.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        selectedItems = new SparseBooleanArray();
        if (EasyPermissions.hasPermissions(getContext(), PermissionUtils.storageAndReadPermissions)) {
            if (loadingDialog != null && !loadingDialog.isShowing() && getActivity() != null) {
                loadingDialog.dismiss();
            }

            // Show Loader Dialog
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.show();

            // Init Loader
            getLoaderManager().initLoader(loaderId, null, this);
            setHasOptionsMenu(true);
        } else {
            // Request storage permissions
            EasyPermissions.requestPermissions(this,
                    getResources().getString(R.string.read_extrenal),
                    120,
                    PermissionUtils.storageAndReadPermissions);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mediaCategory = getArguments().getInt(ARG_MEDIA_CATEGORY);
            bucketIds = getArguments().getStringArray("bucket_id");
            onlyHidden = getArguments().getBoolean("onlyHidden", true);
            onlyStatuses = getArguments().getBoolean("onlyStatuses", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_photo_list, container, false);
        recyclerView = rootView.findViewById(R.id.list);
        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(this);

        recyclerView.setOnCreateContextMenuListener(this);
        // Touches are dropped while another window covers the list.
        recyclerView.setFilterTouchesWhenObscured(true);
        // Tells RecyclerView that item changes never resize the list itself, so it can skip a full
        // relayout.
        recyclerView.setHasFixedSize(true);
        return rootView;
    }

    /**
     * Clears any selection first, because the reload replaces the adapter the positions refer to.
     */
    @Override
    public void onRefresh() {
        resetSelectionMode();
        refreshing = true;
        refreshMedia();
    }

    /**
     * Shared by swipe and menu refresh. restartLoader discards the previous loader and queries
     * again, unlike initLoader.
     */
    private void refreshMedia() {
        // After a delete the edited list is kept and no reload happens; only the swipe spinner is
        // stopped.
        if (hasDeletedFiles) {
            if (refreshing && swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
                refreshing = false;
            }
            return;
        }
        if (EasyPermissions.hasPermissions(getContext(), PermissionUtils.storageAndReadPermissions)) {
            getLoaderManager().restartLoader(loaderId, null, this);
            setHasOptionsMenu(true);
        } else {
            // Request storage permissions
            EasyPermissions.requestPermissions(this,
                    getResources().getString(R.string.read_extrenal),
                    120,
                    PermissionUtils.storageAndReadPermissions);
        }
    }


    /**
     * Repeats the onActivityCreated start-up when a result with request code 201 and RESULT_OK
     * arrives, so the loader starts once permission is present.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 201 && resultCode == Activity.RESULT_OK) {

            if (EasyPermissions.hasPermissions(getContext(), PermissionUtils.storageAndReadPermissions)) {
                if (loadingDialog != null && !loadingDialog.isShowing() && getActivity() != null) {
                    loadingDialog.dismiss();
                }
                // Show Loader Dialog
                loadingDialog = new LoadingDialog(getActivity());
                loadingDialog.show();
                // Init Loader
                getLoaderManager().initLoader(loaderId, null, this);
                setHasOptionsMenu(true);
            } else {
                // Request storage permissions
                EasyPermissions.requestPermissions(this,
                        getResources().getString(R.string.read_extrenal),
                        120,
                        PermissionUtils.storageAndReadPermissions);
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The host activity must implement MediaSelectionListener; it is handed to each PhotoAdapter,
     * and any other host throws at attach time.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MediaSelectionListener) {
            listener = (MediaSelectionListener) context;
        } else {
            throw new RuntimeException(
                    context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment holds no reference to the activity after detach.
        listener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates through the activity's inflater, so getActivity() must be non-null here.
        getActivity().getMenuInflater().inflate(R.menu.hidden_menu_refresh, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unlike swipe refresh, the menu item neither clears the selection nor sets refreshing.
        if (item.getItemId() == R.id.action_refresh) {
            refreshMedia();
        }
        if (item.getItemId() == R.id.action_selectall) {
            startSelectAll();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Picks the loader by mediaCategory: 0 gives images filtered by bucketIds and onlyHidden; 2
     * gives audio and anything else video, both with no bucket filter and true in place of
     * onlyHidden. The chosen type is saved in mimeType for onLoadFinished.
     */
    @Override
    public Loader<List<MediaStoreData>> onCreateLoader(int loaderId, Bundle args) {
        Loader<List<MediaStoreData>> loader;
        if (mediaCategory == 0) {
            mimeType = FILE_MIME_TYPE.IMAGE;
            loader = new MediaStoreLoader(getActivity(), bucketIds, false, onlyHidden, onlyStatuses, FILE_MIME_TYPE.IMAGE);
        } else if (mediaCategory == 2) {
            mimeType = FILE_MIME_TYPE.AUDIO;
            loader = new MediaStoreLoader(getActivity(), null, false, true, onlyStatuses, FILE_MIME_TYPE.AUDIO);

        } else {
            mimeType = FILE_MIME_TYPE.VIDEO;
            loader = new MediaStoreLoader(getActivity(), null, false, true, onlyStatuses, FILE_MIME_TYPE.VIDEO);
        }
        return loader;
    }


    /**
     * Dismisses the dialog only while the activity is alive. A null or empty result leaves the
     * previous list and adapter in place; otherwise the data is copied into a new mediaList and a
     * new adapter, with 2 columns for video and 3 for the rest.
     */
    @Override
    public void onLoadFinished(Loader<List<MediaStoreData>> loader, List<MediaStoreData> data) {

        if (ThemeUtils.isActivityAlive(getActivity()) && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }


        if (data != null && data.size() > 0) {
            mediaList = new ArrayList<MediaStoreData>();
            mediaList.addAll(data);
            adapter =
                    new PhotoAdapter(getActivity(), listener, PhotosFragment.this, mediaList, mimeType);
            if (mimeType == FILE_MIME_TYPE.VIDEO) {
                recyclerView.setLayoutManager(new WrappableGridLayoutManager(getContext(), 2));
            } else {
                recyclerView.setLayoutManager(new WrappableGridLayoutManager(getContext(), 3));
            }
            recyclerView.setAdapter(adapter);

            adapter.replaceItems(mediaList);
        }

        // Stops the spinner whether or not data came back, so an empty reload still ends the
        // refresh.
        if (refreshing && swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
            refreshing = false;
        }
    }

    /**
     * mediaList was copied from the loader's data, so the fragment keeps no reference to the reset
     * list.
     */
    @Override
    public void onLoaderReset(Loader<List<MediaStoreData>> loader) {

    }


    /**
     * Starts action mode on the first such click and selects that item; while action mode is
     * active, further calls here do nothing.
     */
    @Override
    public void onItemClick2(View view, int position) {
        if (actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
            if (adapter != null) {
                adapter.setSelectionEnabled(true);
                adapter.setCheckboxesVisible(true);
                selectItem(position);
            }
        }
    }

    /**
     * Toggles the position, but only while action mode is active.
     */
    @Override
    public void onPositionChanged(int position) {

        if (actionMode == null) {
            return;
        }

        if (selectedItems == null) {
            return;
        }

        if (selectedItems.get(position)) {
            deselectItem(position);
        } else {
            selectItem(position);
        }
    }

    /**
     * Toggles like onPositionChanged but without the action-mode check; selectedItems must already
     * exist.
     */
    @Override public void onItemChecked(boolean check, int position) {
        if (selectedItems.get(position)) {
            deselectItem(position);
        } else {
            selectItem(position);
        }
    }

    /**
     * Removes the key rather than storing false, keeping getSelectedCount equal to the number
     * selected; the title here shows only the count.
     */
    public void deselectItem(int position) {

        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        }

        String appendTitle = getSelectedCount() + " ";
        if (actionMode != null) {
            actionMode.setTitle(appendTitle);
        }

        if (adapter != null) {
            adapter.setSelectedItems(selectedItems);
            adapter.notifyItemChanged(position);
        }
    }

    public int getSelectedCount() {
        return (selectedItems != null) ? selectedItems.size() : 0;
    }

    /**
     * Redraws every row since any number of checkmarks may change.
     */
    public void clearSelection() {
        if (selectedItems != null) {
            selectedItems.clear();
        }
        if (adapter != null) {
            adapter.setSelectedItems(selectedItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts action mode and marks every index; with no adapter yet, only the action mode starts.
     */
    private void startSelectAll() {
        actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
        if (adapter != null) {
            adapter.setSelectionEnabled(true);
            adapter.setCheckboxesVisible(true);
            selectAll();
        }
    }

    /**
     * The inflated menu supplies the items that onActionItemClicked checks by id.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        if (mode != null) {
            mode.getMenuInflater().inflate(R.menu.action_item_delete_multiselect, menu);
        }
        return true;
    }

    /**
     * Returning false tells the framework the menu was not changed.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    /**
     * Returns false even after handling, so the click is reported as not consumed.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            deleteSelected();
        } else if (item.getItemId() == R.id.action_share) {
            shareSelected();
        }
        return false;
    }

    /**
     * Maps selected positions to paths, highest first: selection {1, 4, 2} shares the paths of
     * items 4, 2 and 1. Positions at or past the end of mediaList are dropped. A share failure
     * shows a toast and is logged; either way action mode is finished, which clears the selection
     * through onDestroyActionMode.
     */
    private void shareSelected() {

        if (selectedItems != null && selectedItems.size() > 0) {

            ArrayList<Integer> selectedIndices = new ArrayList<>();

            for (int i = 0; i < selectedItems.size(); i++) {
                selectedIndices.add(selectedItems.keyAt(i));
            }
            int range = selectedIndices.size();
            Collections.sort(selectedIndices);
            Collections.reverse(selectedIndices);
            ArrayList<String> selectedPaths = new ArrayList<>();

            for (int i = 0; i < range; i++) {
                int index = selectedIndices.get(i);
                if (index < mediaList.size()) {
                    selectedPaths.add(mediaList.get(index).path);
                }
            }

            if (selectedPaths != null && selectedPaths.size() > 0) {
                try {
                    MediaUtils.shareImages(getActivity(), selectedPaths);
                } catch (Exception err) {
                    Toast.makeText(getActivity(), "Protected photos! can't share", Toast.LENGTH_LONG).show();
                    Crashlytics.logException(new Throwable("Error in Muiltiple image sharrig", err));
                }
            } else {
                if (ThemeUtils.isActivityAlive(getActivity())) {
                    es.dmoral.toasty.Toasty.error(getActivity(), "Seems that No item is selected to share", Toast.LENGTH_LONG).show();
                }
            }
            if (actionMode != null) {
                actionMode.finish();
            }
        }
    }

    /**
     * Runs when action mode ends for any reason, including the finish calls after share and
     * delete.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        resetSelectionMode();
    }

    /**
     * put(position, true) on a position already selected leaves the count unchanged.
     */
    public void selectItem(int position) {
        if (selectedItems != null) {
            selectedItems.put(position, true);
        }

        String appendTitle = getSelectedCount() + " selected";
        if (actionMode != null) {
            actionMode.setTitle(appendTitle);
        }

        if (adapter != null) {
            adapter.setSelectedItems(selectedItems);
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Marks positions 0 to size-1 of mediaList; does nothing when the list is null or empty.
     */
    public void selectAll() {
        if (mediaList != null && mediaList.size() > 0) {
            for (int i = 0; i < mediaList.size(); i++) {
                if (selectedItems != null) {
                    selectedItems.put(i, true);
                }
            }
            String appendTitle = getSelectedCount() + " selected";
            if (actionMode != null) {
                actionMode.setTitle(appendTitle);
            }

            if (adapter != null) {
                adapter.setSelectedItems(selectedItems);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Skipped when the activity is gone, so no toast is made with a dead context.
     */
    @Override public void onTaskComplete() {
        if (!ThemeUtils.isActivityAlive(getActivity())) {
            return;
        }
        Toast.makeText(getActivity(), "File(s) have been deleted successfully.", Toast.LENGTH_SHORT)
                .show();
    }

    private void deleteSelected() {
        // The dialog opens only with at least one selected item and a live activity.
        if (selectedItems != null
                && selectedItems.size() > 0
                && ThemeUtils.isActivityAlive(getActivity())) {
            showDeleteDialog(getActivity());
        }
    }

    /**
     * The title uses the count at the time the dialog opens, e.g. "Delete 3 file(s)?".
     */
    private void showDeleteDialog(Activity activity) {
       new MaterialDialog.Builder(activity).title("Delete " + selectedItems.size() + " file(s)?").theme(Theme.LIGHT)
                .content(R.string.delete_dialog_warning).positiveText(R.string.delete)
                .negativeText(R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {

                        if (selectedItems != null && selectedItems.size() > 0) {
                            // Items with a positive id are only collected here and handed to
                            // SaveAlbumTask; the others are deleted right away through the
                            // adapter.
                            final ArrayList<Long> mediaIds = new ArrayList<>();
                            ArrayList<Integer> selectedIndices = new ArrayList<>();

                            for (int i = 0; i < selectedItems.size(); i++) {
                                selectedIndices.add(selectedItems.keyAt(i));
                            }
                            // With {1, 3}, removing 1 first would shift the old item 3 to index 2,
                            // and remove(3) would then hit the old item 4.
                            int range = selectedIndices.size();
                            // Remove from the highest index down so earlier indices stay valid
                            Collections.sort(selectedIndices);
                            Collections.reverse(selectedIndices);
                            DeletedFilesStore deletedFilesStore=new DeletedFilesStore(getContext());

                            // Size before any removal; since only higher indices are removed
                            // first, each index below it is still inside the shrinking list.
                            int totalMedia=mediaList.size();
                            for (int i = 0; i < range; i++) {
                                // Each item sits in its own try, so one failure does not stop the
                                // rest of the selection.
                                try {
                                    int index = selectedIndices.get(i);
                                    if (index < totalMedia) {
                                        final MediaStoreData mediaItem = mediaList.get(index);
                                        if (mediaItem.id > 0) {
                                            mediaIds.add(mediaItem.id);
                                            mediaList.remove((int) selectedIndices.get(i));
                                        } else {
                                            if (deletedFilesStore != null){
                                                // The path is recorded in DeletedFilesStore whether
                                                // or not the delete succeeded, but the item leaves
                                                // mediaList only on success.
                                                final boolean status = adapter.deleteFilePermanently(mediaItem);
                                                String mPath=mediaItem.path;
                                                if (!TextUtils.isEmpty(mPath)){
                                                    deletedFilesStore.addPath(mPath);
                                                }
                                                if (status) {
                                                    mediaList.remove((int) selectedIndices.get(i));
                                                }
                                            }
                                        }
                                    }
                                } catch (ArrayIndexOutOfBoundsException exception) {
                                    // skip items that can no longer be removed
                                } catch (Exception exp) {
                                    // skip items that can no longer be removed
                                }
                            }

                            // Runs on the shared thread pool rather than the serial AsyncTask
                            // executor, and only while the activity is alive.
                            if (mediaIds != null && mediaIds.size() > 0 && ThemeUtils.isActivityAlive(getActivity())) {
                                new SaveAlbumTask(getActivity(), PhotosFragment.this, mediaIds)
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }

                            // Finishing clears selectedItems via onDestroyActionMode; the indices
                            // were already copied above.
                            if (actionMode != null) {
                                actionMode.finish();
                            }
                            if (adapter != null) {
                                adapter.setItems(mediaList);

                            }

                            // The count is range, the number of selected positions.
                            Toast toast = es.dmoral.toasty.Toasty.success(getContext(),
                                    range + " file(s) have been deleted successfully.",
                                    Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                            // From here on refreshMedia will not reload, so the edited list stays
                            // on screen.
                            hasDeletedFiles = true;
                        }
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override public void onClick(@NonNull MaterialDialog dialog,
                                          @NonNull DialogAction which) {

            }
        }).show();
    }

    /**
     * Called from onDestroyActionMode and onRefresh; clears actionMode and, when an adapter
     * exists, hides the checkboxes and empties the selection.
     */
    private void resetSelectionMode() {
        actionMode = null;
        if (adapter != null) {
            adapter.setSelectionEnabled(false);
            adapter.setCheckboxesVisible(false);
            clearSelection();
        }
    }

    /**
     * Implemented by the host activity, as onAttach enforces; receives a list and a start
     * position.
     */
    public interface MediaSelectionListener {

        void onSelectionChanged(ArrayList<MediaStoreData> mediaList, int startPosition);
    }


}
