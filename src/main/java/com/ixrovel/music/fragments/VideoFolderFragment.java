/*
 * Lists video folders in a RecyclerView with swipe-to-refresh, an empty state and a header showing
 * the last played video. Once the activity is created, it checks storage permissions. If they are
 * granted, it shows a loading dialog and starts a VideoFolderLoader, and showFolders receives the
 * result: it swaps the adapter data or shows the empty view, dismisses the dialog and ends any
 * pending refresh. If they are not granted, it requests them with request code 120, and loadData
 * runs again after the grant. A receiver registered in onResume and unregistered in onPause
 * refreshes the header.
 */
package com.ixrovel.music.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.ggmxp.media.videoplayer.R;
import com.velvodor.fenster.activity.MyApplication;
import com.ixrovel.customview.WrapContentLinearLayoutManager;
import com.ixrovel.music.data.VideoFolderLoader;
import com.ixrovel.music.sort.AnalyticsLogger;
import com.ixrovel.music.videoplayer.PrefsHelper;
import com.ixrovel.music.videoplayer.PrivateVideoActivity;
import com.ixrovel.music.videoplayer.VideoShareHelper;
import com.ixrovel.music.ytube.YTubeDataActivity;
import com.ixrovel.themelibrary.PermissionUtils;
import com.ixrovel.themelibrary.ThemeUtils;
import com.ixrovel.themelibrary.dbstorage.StoragePaths;
import com.ixrovel.themelibrary.ui.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link FolderClickListener}
 * interface.
 */
public class VideoFolderFragment extends Fragment implements LoaderManager.LoaderCallbacks, SwipeRefreshLayout
        .OnRefreshListener, EasyPermissions
        .PermissionCallbacks {
    /**
     * Bundle key for the column count argument.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Stays 1 when the fragment has no arguments.
     */
    private int columnCount = 1;
    /**
     * Set in onAttach and cleared in onDetach; it is handed to the adapter in onCreateView, which
     * runs after onAttach.
     */
    private FolderClickListener listener;
    /**
     * Uses the model class from com.velvodor.fenster.model, not the VideoFolderinfo in this
     * package.
     */
    ArrayList<com.velvodor.fenster.model.VideoFolderinfo> folders = new ArrayList<>();
    private VideoFolderAdapter adapter;
    /**
     * Read from the "PATH" argument in onCreate; empty when there are no arguments.
     */
    private String folderPath = "";
    private RecyclerView recyclerView;
    private View emptyView;
    private View rootView;
    private LoadingDialog progressDialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True while a refresh started by swipe or by the refresh menu item waits for results;
     * showFolders stops the swipe spinner and clears it.
     */
    private boolean pendingRefresh;
    private boolean initialLoad =true;

    /**
     * A fixed ID lets loadData find the existing loader and restart it instead of creating a
     * second one.
     */
    private int loaderId = 12345;
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callback interface is raw-typed, so the data is cast here; any other data type would
        // fail with ClassCastException.
        showFolders(loader, (List<com.velvodor.fenster.model.VideoFolderinfo>) data);
    }

    /**
     * Column count and path go into the arguments bundle so they survive fragment re-creation and
     * are read back in onCreate.
     */
    public static VideoFolderFragment newInstance(int columnCount,String path) {
        VideoFolderFragment fragment = new VideoFolderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putString("PATH",path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
            folderPath = getArguments().getString("PATH");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_videofolder_list, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        emptyView = rootView.findViewById(R.id.zeropage);
        // Set the adapter
        View view = rootView.findViewById(R.id.list);
        // The list and adapter are built only when R.id.list is a RecyclerView; otherwise adapter
        // stays null, which the adapter null checks elsewhere allow for.
        if (view instanceof RecyclerView) {
            Context context = rootView.getContext();
            recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context));
            adapter = new VideoFolderAdapter(folders,listener);
            recyclerView.setAdapter(adapter);
            setupEmptyState();
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FolderClickListener) {
            listener = (FolderClickListener) context;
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
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any dialog left from an earlier pass is closed before deciding whether to load.
        dismissProgress();
        // Only the granted branch enables the options menu, stores "FOLDER" under the "HOME"
        // preference and logs the screen view.
        if (EasyPermissions.hasPermissions(getContext(), PermissionUtils.storageAndReadPermissions)) {
            showProgress();
            loadData();
            setHasOptionsMenu(true);
            PrefsHelper.putString(getActivity(), "HOME", "FOLDER");
            AnalyticsLogger.logScreenView(getActivity(),"FOLDER_SCREEN");
        } else {
            // Request code 120 matches @AfterPermissionGranted(120) on loadData, so
            // EasyPermissions calls loadData once the user grants access.
            EasyPermissions.requestPermissions(this, getResources().getString(com.yalantis.ucrop.R
                    .string.read_extrenal), 120, PermissionUtils
                    .storageAndReadPermissions);
        }
    }

    @Override
    public void onRefresh() {
        // The swipe layout shows its own spinner, so no dialog is opened; the flag tells
        // showFolders to stop that spinner.
        pendingRefresh  = true;
        loadData();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d("Permission", perms.toString());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d("Permission", perms.toString());

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // The menu is inflated with the activity's inflater, and only while the activity is still
    // alive.
    if(ThemeUtils.isActivityAlive(getActivity())) {
        getActivity().getMenuInflater().inflate(R.menu.menu_video_folder_multiselect, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case R.id.action_refresh:
                // This works like a swipe refresh but also shows the loading dialog.
                pendingRefresh = true;
                showProgress();
                loadData();
                break;
            case R.id.action_lock:
                openPrivateVideos();
                break;
            case R.id.action_share_app:
                VideoShareHelper.shareApp(getActivity());
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Handled items return true so the event is not passed on.
        return true;
    }

    private void openPrivateVideos() {
        Intent locker = new Intent(getActivity(), PrivateVideoActivity.class);
        // The private folder path and title travel as extras; request code 2001 makes
        // onActivityResult reload when the screen returns RESULT_OK.
        locker.putExtra("Path", StoragePaths.getPrivateFolder(getContext()).getPath());
        locker.putExtra("Title","Private videos");
        startActivityForResult(locker,2001);
    }

    /**
     * EasyPermissions calls this method when permission request 120 is granted.
     */
    @AfterPermissionGranted(120)
    private void loadData() {
        if (EasyPermissions.hasPermissions(getContext(), PermissionUtils
                .storageAndReadPermissions)) {
            // The loader manager is used only while the activity is not destroyed and the fragment
            // is added.
            if(isActivityAlive() && isAdded()) {
                Loader loader = getLoaderManager().getLoader(loaderId);
                // The first call creates the loader; later calls, such as a swipe refresh, restart
                // it so the folders are queried again.
                if (loader == null) {
                    getLoaderManager().initLoader(loaderId, null, this);
                } else {
                    getLoaderManager().restartLoader(loaderId, null, this);
                }
            }

        } else {
            EasyPermissions.requestPermissions(this, getResources().getString(com.yalantis.ucrop.R
                    .string.read_extrenal), 120, PermissionUtils
                    .storageAndReadPermissions);
        }
    }
    /**
     * Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older versions fall back
     * to isFinishing.
     */
    private boolean isActivityAlive() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if(getActivity() == null || getActivity().isDestroyed()) {
                return false;
            }
        } else {
            if(getActivity() == null || getActivity().isFinishing()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 2000, the row at the "POS" extra (-1 when absent) is removed from the
        // adapter at once, and a reload then brings the list up to date.
        if (requestCode == 2000 && resultCode == Activity.RESULT_OK) {
            int pos = data.getIntExtra("POS", -1);
            if(adapter != null) {
                adapter.removeItem(pos);
            }
            loadData();
        }
        // Request 2001 comes from openPrivateVideos.
        if (requestCode == 2001 && resultCode == Activity.RESULT_OK) {
            loadData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is updated immediately, because broadcasts sent while paused are not
        // received.
        if(adapter != null && ThemeUtils.isActivityAlive(getActivity())) {
        adapter.updateHeader(MyApplication.getLastPlayedVideo());
            if(ThemeUtils.isActivityAlive(getActivity())  &&  updateReceiver != null) {
                getActivity().registerReceiver(updateReceiver, new IntentFilter("com.videoplayer.rox.updateheader"));
            }
        }
    }

    @Override
    public void onPause() {
        if(updateReceiver != null && ThemeUtils.isActivityAlive(getActivity())) {
            try {
                // The receiver may not be registered, since onResume skips registration when
                // adapter is null, so failures here are ignored.
                getActivity().unregisterReceiver(updateReceiver);
            } catch(Exception e) {

            }
        }
        super.onPause();
    }
    /**
     * Updates the header whenever the update-header broadcast arrives while the fragment is
     * resumed.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(adapter != null) {
                adapter.updateHeader(MyApplication.getLastPlayedVideo());
            }
        }
    };

    @Override
    public Loader<List<com.velvodor.fenster.model.VideoFolderinfo>> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored; each call creates a new folder loader.
        return new VideoFolderLoader(getContext());
    }

    public void showFolders(Loader<List<com.velvodor.fenster.model.VideoFolderinfo>> loader, List<com.velvodor
            .fenster.model.VideoFolderinfo> result) {
        dismissProgress();
        // A fragment that is not added is only logged, and the method carries on.
        if(!isAdded()){
            Crashlytics.logException(new Throwable("Video folder Fragment is not added"));
        }
        // A null result keeps the previous list; a non-null one is copied into a new list object
        // that is then handed to the adapter.
        if (result != null) {
            folders = new ArrayList<>();
            folders.addAll(result);
        }
        // Example: an empty result gives a size of 0, so the list is hidden, the empty view is
        // shown and the event is logged.
        if (folders != null && folders.size() > 0 && adapter != null) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter.setFolders(folders);
            adapter.updateHeader(MyApplication.getLastPlayedVideo());
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            Crashlytics.logException(new Throwable("NO_VIDEOS_FOLDER"));
            ImageView emptySad =(ImageView) rootView.findViewById(R.id.imageEmpty);
            emptySad.setImageResource(com.yalantis.ucrop.R.drawable.empty_folder);

        }
        // Only a refresh that set pendingRefresh stops the swipe spinner here.
        if(pendingRefresh && swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            pendingRefresh = false;
        }
    }

    /**
     * The dialog is dismissed only while the activity is alive, the fragment is added and the
     * dialog is showing; the version split matches isActivityAlive.
     */
    private void dismissProgress() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getActivity()!= null && !getActivity().isDestroyed() &&  progressDialog != null && progressDialog.isShowing() && isAdded()) {
                progressDialog.dismiss();
            }
        } else {
            if (getActivity()!= null && !getActivity().isFinishing() &&  progressDialog != null && progressDialog.isShowing() && isAdded()) {
                progressDialog.dismiss();
            }
        }

    }

    /**
     * Opens a cancellable loading dialog that a touch outside it also dismisses.
     */
    private void showProgress() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // A new dialog is made only when none is showing, so a dismissed one does not block
            // a later refresh's dialog.
            if (getActivity()!= null && !getActivity().isDestroyed() && (progressDialog == null || !progressDialog.isShowing()) && isAdded()) {
                progressDialog = new LoadingDialog(getActivity());
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.show();
            }
        } else {
            if (getActivity()!= null && !getActivity().isFinishing() && (progressDialog == null || !progressDialog.isShowing()) && isAdded()) {
                progressDialog = new LoadingDialog(getActivity());
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.show();
            }
        }

    }

    /**
     * Nothing is released here; the adapter keeps its last list.
     */
    @Override
    public void onLoaderReset(Loader loader) {

    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface FolderClickListener {
        /**
         * Called by the adapter with the folder the user chose.
         */
        void onFolderSelected(com.velvodor.fenster.model.VideoFolderinfo item);
    }


    /**
     * Fills the empty-state text and image, and wires the trending button to open
     * YTubeDataActivity.
     */
    private void setupEmptyState() {

        if (rootView != null) {

            TextView emptyStateView = (TextView) rootView.findViewById(R.id.textEmpty);
            emptyStateView.setText("Sorry! No Video folder found in SD card/internal storage.");

            final ImageView emptySad =(ImageView) rootView.findViewById(R.id.imageEmpty);
            emptySad.setImageResource(com.yalantis.ucrop.R.drawable.empty_folder);

            View trendingButton = rootView.findViewById(R.id.trendingholder);
            trendingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click can arrive after the activity is destroyed or the fragment is
                    // detached, so the handler returns early in those cases.
                    if(!ThemeUtils.isActivityAlive(getActivity())) return;
                    if(!isAdded()) return;
                Intent trending = new Intent(getActivity(),YTubeDataActivity.class);
                startActivity(trending);
                AnalyticsLogger.logEvent(getContext(),"TR_FROM_BLANK","TRENDING");
                }
            });
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied and the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
