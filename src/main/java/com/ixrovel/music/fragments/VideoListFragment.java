/*
 * Shows the videos of one folder, one media-store bucket, all videos, the private folder or saved
 * statuses as a list or grid, and lets the user search, sort, select, play, delete, lock or
 * unlock, and save them. onCreate reads the arguments, onCreateView builds the RecyclerView and
 * adapter, and onActivityCreated creates the selection map and starts the first load once storage
 * permission is held. Videos come either from a VideoFilesLoader folder scan or from a
 * LoaderManager loader, and both result handlers sort by the stored preference, fill the adapter
 * and switch between the list and the empty view. mList holds the rows as shown, and selectedItems
 * and playback index into it; unfilteredList keeps the full set that search filters and restores.
 * Multi-select runs inside an ActionMode, and finishing that mode clears the selection.
 */
package com.ixrovel.music.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.crashlytics.android.Crashlytics;
import com.velvodor.fenster.model.VideoFileInfo;
import com.ixrovel.customview.WrapContentLinearLayoutManager;
import com.ixrovel.music.filecopy.CopyCallback;
import com.ixrovel.music.filecopy.CopyFilesTask;
import com.ixrovel.music.filemove.MoveCallback;
import com.ixrovel.music.filemove.MultiFileMoveTask;
import com.ixrovel.music.listeners.VideoFilesCallback;
import com.ixrovel.music.loaders.VideoFilesLoader;
import com.ixrovel.music.sort.AnalyticsLogger;
import com.ixrovel.music.sort.DurationComparator;
import com.ixrovel.music.sort.FileNameComparator;
import com.ixrovel.music.sort.NewestFirstComparator;
import com.ixrovel.music.sort.SizeComparator;
import com.ixrovel.music.sort.SpacingItemDecoration;
import com.ixrovel.music.videoplayer.PrivateVideoActivity;
import com.ixrovel.music.videoplayer.VideoActivity;
import com.ixrovel.music.ytube.YTubeDataActivity;
import com.ixrovel.themelibrary.ItemClickListener;
import com.ixrovel.themelibrary.PermissionUtils;
import com.ixrovel.themelibrary.RateUsManager;
import com.ixrovel.themelibrary.SharedPrefs;
import com.ixrovel.themelibrary.ThemeUtils;
import com.ixrovel.themelibrary.WrappableGridLayoutManager;
import com.ixrovel.themelibrary.dbstorage.DeletedFilesStore;
import com.ixrovel.themelibrary.dbstorage.StoragePaths;
import com.ixrovel.themelibrary.ui.LoadingDialog;
import com.ixrovel.utils.StringUtils;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.yalantis.ucrop.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import es.dmoral.toasty.Toasty;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * One instance serves as loader callback, refresh listener, action-mode callback, search listener,
 * file-scan, move and copy callback, adapter click listener and permission callback, so each
 * result arrives back here and updates the same list fields.
 */
public class VideoListFragment extends Fragment implements LoaderManager.LoaderCallbacks,SwipeRefreshLayout.OnRefreshListener,ActionMode.Callback,SearchView.OnQueryTextListener,
    VideoFilesCallback, MoveCallback, CopyCallback, ItemClickListener,EasyPermissions.PermissionCallbacks
{

  private SwipeRefreshLayout refreshLayout;

  /**
   * Null until onCreateView finds the list view; it receives the rows of mList and the selection
   * map, and is attached to recyclerView again whenever the layout manager changes.
   */
  private VideoAdapter adapter;
  /**
   * The host activity, set in onAttach and cleared in onDetach; callbacks that can arrive after
   * detaching check it for null before use.
   */
  private VideoActionListener listener;

  //int to hold the number of columns that need to be displayed
  private int columnCount = 1;
  /**
   * Set by pull-to-refresh and the refresh menu item; a finished load clears it only when
   * refreshLayout is non-null.
   */
  private boolean isRefreshing;
  /**
   * Replaced by each showProgress call, so hideProgress and onFilesLoaded can dismiss only the
   * most recently shown dialog.
   */
  private LoadingDialog progressDialog;
  /**
   * Non-null while multi-select is active; onItemClick2 and onPositionChanged test it, and
   * clearActionMode sets it back to null.
   */
  private ActionMode actionMode;
  private View rootView;
  /**
   * Taken from the ALL_VIDEOS argument; it makes onCreate choose the loader path and is also
   * passed to VideoFilesLoader.
   */
  private boolean allVideosMode;
  /**
   * Assigned in onCreateView only when the inflated list view is a FastScrollRecyclerView.
   */
  private FastScrollRecyclerView recyclerView;
  //list that holds video list items
  private LinkedList<VideoFileInfo> mList = new LinkedList<>();
  //list to hold unfiltered items
  private LinkedList<VideoFileInfo> unfilteredList = new LinkedList<>();
  //string to hold folder path
  private String folderPath = "";
  //true when videos are loaded through the loader
  public boolean isFiltered = false;
  /**
   * A one-element array holding the BUCKET_ID argument, or null when no bucket id was given;
   * onCreateLoader passes it unchanged to the media-store loader.
   */
  private String[] bucketIds = null;
  /**
   * Shown in place of recyclerView when a load returns no videos.
   */
  private View emptyView;
  /**
   * Opens the trending screen from the empty state; it is hidden in private mode when the list is
   * empty.
   */
  private View trendingHolder;
  /**
   * Fixed id that loadVideos uses to tell a first load, which needs initLoader, from a later one,
   * which needs restartLoader.
   */
  private int loaderId = 1234;
  /**
   * From the COMMING_FROM_PRIVATE argument; it switches the empty-state text, the options menu,
   * the action-mode menu, the lock dialog labels and the move direction.
   */
  private boolean fromPrivate = false;
  /**
   * From the COMING_FROM_STATUSES argument; when true it chooses the statuses action-mode menu
   * over the private one.
   */
  private boolean fromStatuses = false;
  /**
   * Keys are positions in mList, and every stored value is true: deselectItem deletes the key
   * instead of storing false, so size() is the number of selected rows. It is created in
   * onActivityCreated.
   */
  private SparseBooleanArray selectedItems;

  /**
   * Implemented by the host activity, which onAttach requires. playVideos gets the videos to play
   * with a start index, and onListChanged follows deletes and completed copies.
   */
  public interface VideoActionListener
  {
    void playVideos(List<VideoFileInfo> list, int pos);

    void onListChanged();
  }

  /**
   * The raw LoaderCallbacks signature hands over an Object; the loader built in onCreateLoader is
   * typed to deliver a List of VideoFileInfo, which the cast relies on.
   */
  @Override
  public void onLoadFinished(Loader loader, Object data)
  {
    onVideosLoaded(loader, (List<VideoFileInfo>) data);
  }

  /**
   * The framework recreates fragments through a public no-argument constructor, so state travels
   * in the arguments Bundle set by newInstance.
   */
  public VideoListFragment()
  {
  }

  /**
   * Stores the values under the keys that onCreate reads; the private and statuses flags are left
   * out, so onCreate reads them as false.
   */
  public static VideoListFragment newInstance(int columnCount,String path,String bucketId,boolean allVideosMode)
  {
    VideoListFragment fragment = new VideoListFragment();
    Bundle args = new Bundle();
    args.putInt("column-count", columnCount);
    args.putBoolean("ALL_VIDEOS", allVideosMode);
    args.putString("BUCKET_ID",bucketId);
    args.putString("PATH",path);
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * Same as the overload above, plus the two mode flags; the key spellings must match those read
   * in onCreate exactly.
   */
  public static VideoListFragment newInstance(int columnCount, String path, String bucketId, boolean allVideosMode, boolean fromPrivate, boolean fromStatuses)
  {
    VideoListFragment fragment = new VideoListFragment();
    Bundle args = new Bundle();
    args.putInt("column-count", columnCount);
    args.putBoolean("ALL_VIDEOS", allVideosMode);
    args.putString("BUCKET_ID", bucketId);
    args.putString("PATH", path);
    args.putBoolean("COMMING_FROM_PRIVATE", fromPrivate);
    args.putBoolean("COMING_FROM_STATUSES", fromStatuses);
    fragment.setArguments(args);
    return fragment;
  }


/**
 * Reads the arguments in a fixed order: column count first, then a stored count that overrides it,
 * then path and bucket, then the mode that decides isFiltered. Example: argument 1 and stored 2
 * give a two-column grid.
 */
@Override
public void onCreate(Bundle savedInstanceState)
{
  super.onCreate(savedInstanceState);
  if (getArguments() != null)
  {


    fromPrivate = getArguments().getBoolean("COMMING_FROM_PRIVATE");
    fromStatuses = getArguments().getBoolean("COMING_FROM_STATUSES");

    columnCount = getArguments().getInt("column-count");

    // This local shadows the field. A stored value of 0 is treated as unset and leaves the
    // argument's count in place.
    int columnCount = SharedPrefs.getInt(getContext(), "LIST_COLUMN_COUNT");
    if (columnCount != 0)
    {
      this.columnCount = columnCount;
    }
    folderPath = getArguments().getString("PATH");
    String bucketId = getArguments().getString("BUCKET_ID");
    if (bucketId!=null)
    {
      bucketIds = new String[1];
      bucketIds[0] = bucketId;
    }

    // All-videos mode and bucket mode load through the LoaderManager, so isFiltered becomes true;
    // a plain folder path leaves it false and uses a folder scan.
    allVideosMode = getArguments().getBoolean("ALL_VIDEOS");
    if (allVideosMode)
    {
      isFiltered =true;
    }
    else if (bucketIds!=null)
    {
      //filter videos inside a folder
      isFiltered = true;
    }

  }
  // Runs after fromPrivate is read so the labels match the mode; with no arguments the lock labels
  // stay as they are.
  applyLockLabels();

}

  /**
   * Used both as the start of the lock dialog title and as its confirm button text, for example
   * "Lock 3 video(s)?".
   */
  private String lockPrefix = "Lock ";
  private String lockMessage = "Videos will be moved in private folder. Only you can watch them.";
  private String saveMessage = "Status videos will be saved in other folder. You can watch these statuses videos later.";

  /**
   * Switches the lock dialog to unlock wording when the screen shows private videos.
   */
  private void applyLockLabels()
  {
    if (fromPrivate)
    {
      lockPrefix = "Unlock ";
      lockMessage = "Video(s) will be moved to public";
    }
  }


  /**
   * White icons by default; updateThemeIcons switches both to dark grey for light themes that are
   * not gradient themes.
   */
  private int listIcon = R.drawable.ic_view_list_white_24dp;
  private int gridIcon = R.drawable.ic_grid_on_white_18dp;

  /**
   * Must run before the options menu is built, which is why onActivityCreated calls it before
   * setHasOptionsMenu.
   */
  private void updateThemeIcons()
  {
    if (!ThemeUtils.isNightMode(getContext()) && !ThemeUtils.containsId(ThemeUtils.gradientThemeIds, ThemeUtils.getThemeIndex(getActivity()))) {
      listIcon = R.drawable.ic_view_list_grey_900_24dp;
      gridIcon = R.drawable.ic_grid_on_grey_900_18dp;
    }
  }

  /**
   * Finishing the mode triggers onDestroyActionMode and clearActionMode, so no selection survives
   * leaving the screen.
   */
  @Override
  public void onStop()
  {
    super.onStop();
    if (actionMode!=null)
    {
      actionMode.finish();
    }
  }

  /**
   * Only grid layouts react: portrait uses 2 columns and landscape 4, while a single-column list
   * is left alone. The adapter is set again after the new layout manager so it binds to the new
   * span count.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfiguration) {
    Log.d("Configuration changes", ""+newConfiguration.orientation);
    // Checks the orientation of the screen
    if (columnCount>1)
    {
      if (newConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT)
      {
        columnCount = 2;
      } else
      {
        columnCount = 4;
      }
      if (adapter != null)
      {
        adapter.setSpanCount(columnCount);
        recyclerView.setLayoutManager(new WrappableGridLayoutManager(getActivity(), columnCount));
        recyclerView.setAdapter(adapter);
      }
    }
    super.onConfigurationChanged(newConfiguration);
  }

  /**
   * Inflates the layout, prepares the empty state and, when the list view is a
   * FastScrollRecyclerView, sets up its layout manager, spacing and adapter.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    rootView =  inflater.inflate(com.ggmxp.media.videoplayer.R.layout.fragment_videoitem_list, container, false);

    // Set the adapter
    View view = rootView.findViewById(com.ggmxp.media.videoplayer.R.id.list);
    emptyView= rootView.findViewById(com.ggmxp.media.videoplayer.R.id.zeropage);

    trendingHolder= rootView.findViewById(com.ggmxp.media.videoplayer.R.id.trendingholder);
    // Called after rootView is assigned, because setupEmptyState does nothing while rootView is
    // null.
    setupEmptyState();

    if (view instanceof FastScrollRecyclerView)
    {
      Context context = rootView.getContext();
      recyclerView = (FastScrollRecyclerView) view;
      recyclerView.setOnCreateContextMenuListener(this);
      recyclerView.setFilterTouchesWhenObscured(true);
      ((RecyclerView) view).setHasFixedSize(true);

      // Fewer than 2 columns gives a vertical list. Otherwise a grid uses columnCount in portrait
      // and 4 in landscape, the same landscape value that onConfigurationChanged uses.
      if (columnCount < 2)
      {
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context, WrapContentLinearLayoutManager.VERTICAL,false));
      } else
      {
        if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
          recyclerView.setLayoutManager(new WrappableGridLayoutManager(context, columnCount));
        } else
        {
          recyclerView.setLayoutManager(new WrappableGridLayoutManager(context, 4));
        }
      }

      int spacingInPixels = getResources().getDimensionPixelSize(com.ggmxp.media.videoplayer.R.dimen.spacing);
      recyclerView.addItemDecoration(new SpacingItemDecoration(spacingInPixels));
      // The adapter starts with the current mList (empty before the first load) and gets this
      // fragment as its click listener along with the host listener and the private flag.
      adapter = new VideoAdapter(mList,this,listener,columnCount,fromPrivate);
      recyclerView.setAdapter(adapter);
    }

    return rootView;
  }


  /**
   * initLoader on the first call creates the loader; later calls use restartLoader so a refresh
   * queries again instead of getting the cached result. An IllegalStateException from the
   * LoaderManager is dropped and no load starts.
   */
  private void loadVideos()
  {
    // Initialize loader
    try
    {
      if (ThemeUtils.isActivityAlive(getActivity()) && isAdded())
      {
        if (getLoaderManager().getLoader(loaderId) == null)
        {
          getLoaderManager().initLoader(loaderId, null, VideoListFragment.this);
        } else {
          getLoaderManager().restartLoader(loaderId, null, VideoListFragment.this);
        }
      }
    } catch (IllegalStateException ignored) {}
  }


  /**
   * Sets the empty-page text and image by mode and wires the trending button; any exception is
   * reported to Crashlytics instead of reaching the caller.
   */
  private void setupEmptyState()
  {
    try
    {
      if(rootView!=null)
      {

          TextView noVideos = (TextView) rootView.findViewById(com.ggmxp.media.videoplayer.R.id.textEmpty);

          if (fromPrivate)
            {

              if(noVideos!=null)
                noVideos.setText("Sorry! No private video found. Only you can watch video in private.\n \nImport video from All videos section.\n\n1. First long press on item.\n2. Click on lock folder icon");
            }else{
              if(noVideos!=null)
                noVideos.setText("Sorry! No video found in SD card/internal storage.");
            }

        ImageView imageEmpty = (ImageView) rootView.findViewById(com.ggmxp.media.videoplayer.R.id.imageEmpty);
        if (imageEmpty!=null)
          imageEmpty.setImageResource(R.drawable.empty_video);
          // The click opens YTubeDataActivity and logs an analytics event, but only while the
          // activity is alive and this fragment is still added.
          rootView.findViewById(com.ggmxp.media.videoplayer.R.id.trendingholder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {

              if (ThemeUtils.isActivityAlive(getActivity()) && isAdded())
              {
                Intent trendingIntent = new Intent(getActivity(), YTubeDataActivity.class);
                startActivity(trendingIntent);
                AnalyticsLogger.logEvent(getContext(), "TR_FROM_BLANK", "TRENDING");
              }

            }
          });
      }

    }catch (Exception ex)
    {
      Crashlytics.logException(new Throwable("Issue in set ZRP Video", ex));
    }
  }




  /**
   * The host must implement VideoActionListener, otherwise attaching fails at once with a
   * RuntimeException.
   */
  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);
    if (context instanceof VideoActionListener) {
      listener = (VideoActionListener) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement OnListFragmentInteractionListener");
    }
  }

  /**
   * Dropping the reference here is why the move, copy and delete callbacks test listener for null.
   */
  @Override
  public void onDetach()
  {
    super.onDetach();
    listener = null;
  }


  /**
   * Returning false lets the SearchView handle submit its default way; filtering happens as the
   * text changes.
   */
  @Override
  public boolean onQueryTextSubmit(String query)
  {
    return false;
  }

  /**
   * Queries of 3 or more characters filter unfilteredList by file name; shorter or null text
   * restores it. Example: "ab" shows every row and "abc" shows only matching rows. mList becomes
   * the filtered list so selection positions match the visible rows, and a failed filter falls
   * back to the full list.
   */
  @Override
  public boolean onQueryTextChange(String newText)
  {
    if (newText!=null && newText.length()>2)
    {
      try
      {
        mList = filterVideos(unfilteredList,newText);
      } catch (Exception e) {
        mList = unfilteredList;
        Crashlytics.logException(new Throwable("On Query text  " , e));
      }
    }else{
      mList = unfilteredList;
    }
    // The adapter gets a copy, so adapter-side changes do not reorder mList.
    adapter.updateVideos(getVideoListCopy());
    return false;
  }

  @Override
  public void onRefresh()
  {
    // Set before the load starts so the handler that finishes the load can stop the refresh
    // spinner.
    isRefreshing = true;
    // call fragment specific refresh methods
    if (!isFiltered) {
      // Not filtered means a folder scan of folderPath, with the result delivered to onFilesLoaded.
      // Filtered means the LoaderManager path, with the result delivered to onVideosLoaded.
      new VideoFilesLoader(getContext(),VideoListFragment.this,folderPath,allVideosMode,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } else {
      loadVideos();
    }
  }


  /**
   * The id and args are ignored: every loader created here is a media-store query over bucketIds.
   */
  @Override
  public Loader<List<VideoFileInfo>> onCreateLoader(int id, Bundle args) {
    return new com.velvodor.fenster.loader.MediaStoreVideoLoader(getActivity(),bucketIds);
  }

  /**
   * Kept per fragment instance, so a reload through the LoaderManager does not ask for a rating
   * again.
   */
  private boolean ratingShown = false;
  /**
   * Handles loader results. A non-empty list is copied, sorted by the stored preference, given to
   * the adapter and kept as both mList and unfilteredList; an empty or null list shows the empty
   * view. The progress dialog is dismissed either way.
   */
  public void onVideosLoaded(Loader<List<VideoFileInfo>> loader, List<VideoFileInfo> data) {

    if (!isAdded()) {
      Crashlytics.logException(new Throwable("Video list fragment is not added"));
    }

    if ((data != null && data.size() > 0))
    {
      // ratingShown limits the rating prompt to the first non-empty load of this fragment
      // instance.
      if (ThemeUtils.isActivityAlive(getActivity()) && !ratingShown)
      {
        RateUsManager.showRatingIfNeeded(getActivity());
        ratingShown=true;
      }
      // A new list is built so sortList and later removals change this fragment's list and not the
      // one the loader handed over.
      mList = new LinkedList<>();
      mList.addAll(data);
      if (ThemeUtils.isActivityAlive(getActivity()))
      {
        sortList(mList);
      }
      if(adapter!=null)
        adapter.updateVideos(mList);
      // From here both fields point to one list until a search, a sort or the search menu item
      // gives one of them a new list.
      unfilteredList = mList;
      emptyView.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);
    }

    if(data==null || data.size() == 0)
    {
      emptyView.setVisibility(View.VISIBLE);
      recyclerView.setVisibility(View.GONE);
      // An empty result is also reported to Crashlytics as a logged exception.
      Crashlytics.logException(new Throwable("NO_VIDEOS"));
      if (fromPrivate)
        {
          trendingHolder.setVisibility(View.GONE);
        }
    }
    if (unfilteredList == null && isAdded()) {

      emptyView.setVisibility(View.VISIBLE);
      recyclerView.setVisibility(View.GONE);
      if (fromPrivate)
        {
          trendingHolder.setVisibility(View.GONE);
        }
    }
    // Dismissed whatever the result, including an empty load.
    hideProgress();

    if (isRefreshing)
    {
      if (refreshLayout != null)
      {
        refreshLayout.setRefreshing(false);
        isRefreshing = false;
      }
    }
  }

  /**
   * Each call builds a new dialog that back or an outside touch can cancel; nothing is shown when
   * the activity is no longer alive.
   */
  private void showProgress() {
    if (ThemeUtils.isActivityAlive(getActivity())) {
      progressDialog = new LoadingDialog(getActivity());

      progressDialog.setCancelable(true);
      progressDialog.setCanceledOnTouchOutside(true);
      progressDialog.show();
    }
  }

  /**
   * Dismisses only a dialog that is still showing, and only while the activity is alive; errors
   * are logged to Crashlytics.
   */
  private void hideProgress() {
    try {
      if (ThemeUtils.isActivityAlive(getActivity())) {
        if (progressDialog != null && progressDialog.isShowing()) {
          progressDialog.dismiss();
        }
      }
    }catch (Exception e){
      Crashlytics.log(e.toString());
    }

  }

  /**
   * Nothing is cleared on reset, so the adapter keeps its last list.
   */
  @Override
  public void onLoaderReset(Loader loader)
  {

  }


  /**
   * Starts the same load as onActivityCreated once storage permission is granted; the request code
   * is not checked.
   */
  @Override
  public void onPermissionsGranted(int requestCode, List<String> perms)
  {
    showProgress();
    // call fragment specific refresh methods
    if (!isFiltered) {
      new VideoFilesLoader(getContext(),VideoListFragment.this,folderPath,allVideosMode,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } else {
      loadVideos();
    }
  }

  /**
   * A denial changes nothing, so the list stays empty and no progress is shown.
   */
  @Override
  public void onPermissionsDenied(int requestCode, List<String> perms)
  {
  }


  /**
   * Passing the result to EasyPermissions is what leads to onPermissionsGranted or
   * onPermissionsDenied being called.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  /**
   * Starts multi-select and selects the given row only when no action mode is active; during a
   * mode, toggles go through onPositionChanged or onItemChecked.
   */
  @Override
  public void onItemClick2(View view, int position)
  {
    if (actionMode == null)
    {
      // startSupportActionMode calls onCreateActionMode on this fragment to inflate the selection
      // menu.
      actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
      adapter.setSelectionMode(true);
      adapter.setShowCheckBoxes(true);
      selectItem(position);
    }
  }

  /**
   * Toggles a row only during multi-select; outside it the call does nothing.
   */
  @Override
  public void onPositionChanged(int position)
  {
    if (actionMode != null && selectedItems != null)
    {
      boolean isItemSelected = selectedItems.get(position);
      if (isItemSelected)
      {
        deselectItem(position);
      } else {
        selectItem(position);
      }
    }
  }

  /**
   * isChecked is ignored: the row is toggled from the state in selectedItems, so the map stays the
   * only source of truth.
   */
  @Override
  public void onItemChecked(boolean isChecked, int position)
  {
    boolean isItemSelected = selectedItems.get(position);
    if (isItemSelected)
    {
      deselectItem(position);
    } else {
      selectItem(position);
    }
  }

  /**
   * Handles folder-scan results. The cast expects a LinkedList, and that list is used as it is, so
   * sortList reorders it. Unlike onVideosLoaded, RateUsManager is asked on every non-empty load
   * here.
   */
  @Override
  public void onFilesLoaded(List<VideoFileInfo> videoList)
  {
    mList = (LinkedList<VideoFileInfo>) videoList;
    if ((mList != null && mList.size() > 0))
    {
      if (ThemeUtils.isActivityAlive(getActivity()))
      {
        RateUsManager.showRatingIfNeeded(getActivity());
      }
      if (ThemeUtils.isActivityAlive(getActivity()))
      {
        sortList(mList);
      }
      if(adapter!=null)
        adapter.updateVideos(mList);
      unfilteredList = mList;
      emptyView.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);
    }

    if (mList==null || mList.size() == 0)
    {
      emptyView.setVisibility(View.VISIBLE);
      recyclerView.setVisibility(View.GONE);
      if (fromPrivate)
      {
        trendingHolder.setVisibility(View.GONE);
      }
    }

    // Activity.isDestroyed exists from API 17, so older devices test isFinishing instead before
    // dismissing the dialog.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
    {
      if ((getActivity()!=null && !getActivity().isDestroyed()) && progressDialog!=null && progressDialog.isShowing() && isAdded())
      {
        progressDialog.dismiss();
      }
    } else {
      if ((getActivity()!=null && !getActivity().isFinishing()) && progressDialog!=null && progressDialog.isShowing() && isAdded())
      {
        progressDialog.dismiss();
      }
    }

    if (isRefreshing)
    {
      if (refreshLayout != null) {
        refreshLayout.setRefreshing(false);
        isRefreshing = false;
      }
    }

  }

  /**
   * A row's own lock, unlock or delete removes the video from the adapter's list only; it leaves
   * these lists too, so that selection, search and playback index the rows shown.
   */
  void onVideoRemoved(VideoFileInfo video)
  {
    mList.remove(video);
    unfilteredList.remove(video);
  }

  /**
   * Gets the mList positions that MultiFileMoveTask was given, removes those rows, marks the
   * host's result as changed and ends multi-select. Any exception is logged to Crashlytics instead
   * of propagating.
   */
  @Override
  public void onFilesMoved(ArrayList<Integer> positions)
  {
    try {
      if (positions != null && positions.size()>0)
      {
        for (int i=0; i < positions.size(); i++) {
          // The int cast selects remove(int index), not remove(Object). Each removal shifts later
          // items down, so the positions must arrive highest first, which is the order
          // showLockDialog sorts them into. A search hit also leaves the unfiltered list.
          unfilteredList.remove(mList.remove((int)positions.get(i)));
        }

        // The adapter gets mList itself here, not a copy.
        adapter.updateVideos(mList);
        if (positions!=null && getContext()!=null)
        {

          // The count comes from the positions list, e.g. three moved rows give "3 video(s) have
          // been moved successfully.".
          Toast toast =  Toasty.success(getContext(), positions.size()+" video(s) have been moved successfully.", Toast.LENGTH_SHORT,true);
          toast.setGravity(Gravity.CENTER_VERTICAL,0,150);
          toast.show();
        }
      }
      //notify that list has changed
      if (listener!=null && listener instanceof VideoActivity)
      {
        ((VideoActivity)listener).resultChanged = true;
      }
      // The private screen gets the same changed flag as VideoActivity, whichever of the two is
      // hosting.
      if (listener!=null && listener instanceof PrivateVideoActivity)
      {
        ((PrivateVideoActivity)listener).resultChanged = true;
      }

      // Finishing the mode clears selectedItems, whose positions no longer match rows after the
      // removals.
      if (actionMode!=null)
      {
        actionMode.finish();
      }
    }catch (Exception ex)
    {
      Crashlytics.logException(new Throwable("On Moved file Error" , ex));
    }
  }

  /**
   * Runs after a copy started from the save dialog; the copied files stay in the list, so only the
   * mode, the host and a toast are updated.
   */
  @Override
  public void onComplete()
  {

    if (actionMode!=null)
    {
      actionMode.finish();
    }
    // The screen may have been left while the copy ran.
    if (listener != null)
    {
      listener.onListChanged();
    }
    if (getContext() != null)
    {
      Toasty.success(getContext(), "Selected video(s) saved for watching later").show();
    }
  }


  /**
   * Creates the selection map before any selection can happen, logs the screen view, then loads at
   * once or asks for storage permission with request code 120, which onPermissionsGranted
   * completes.
   */
  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    selectedItems = new SparseBooleanArray();
    //log analytics event.
    AnalyticsLogger.logScreenView(getActivity(),"VIDEO_LIST_SCREEN");
    //check for permission
    if (EasyPermissions.hasPermissions(getContext(), PermissionUtils.storageAndReadPermissions))
    {
      showProgress();
      // call fragment specific refresh methods
      if (!isFiltered) {
        new VideoFilesLoader(getContext(),VideoListFragment.this,folderPath,allVideosMode,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      } else {
        loadVideos();
      }
    } else {
      // Do not have permissions, request them now
      EasyPermissions.requestPermissions(VideoListFragment.this, getResources().getString(R.string.read_extrenal), 120, PermissionUtils.storageAndReadPermissions);
    }

    // Icons are chosen before the menu is built, so onCreateOptionsMenu uses the right colour.
    updateThemeIcons();

    setHasOptionsMenu(true);

  }


  /**
   * Inflates the private or normal menu, connects search, and sets the layout toggle icon to the
   * layout it would switch to. A stored count of 2 shows the list icon, anything else the grid
   * icon.
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
      if (fromPrivate)
      {
        inflater.inflate(com.ggmxp.media.videoplayer.R.menu.menu_video_main_screen_new_pin, menu);
      } else {
        inflater.inflate(com.ggmxp.media.videoplayer.R.menu.menu_video_main_screen, menu);
      }

    SearchView searchView =
        (SearchView) MenuItemCompat.getActionView(menu.findItem(com.ggmxp.media.videoplayer.R.id.action_search));
    if (searchView != null)
    {
      searchView.setIconifiedByDefault(false);
      searchView.setOnQueryTextListener(this);
    }

    //customize grid/list spinner icon
    MenuItem item = menu.findItem(com.ggmxp.media.videoplayer.R.id.grid);
    int columnCount = SharedPrefs.getInt(getContext(), "LIST_COLUMN_COUNT");

    if (columnCount==2)
    {
      item.setIcon(ContextCompat.getDrawable(getContext(),listIcon));
    } else {
      item.setIcon(ContextCompat.getDrawable(getContext(),gridIcon));
    }

    MenuItem sortByMenu = menu.findItem(com.ggmxp.media.videoplayer.R.id.shortBy);
    int value = SharedPrefs.getInt(getContext(),"VIDEO_SORT_BY");

    if (sortByMenu!=null && sortByMenu.getSubMenu()!=null)
    {
      // The stored VIDEO_SORT_BY value is used as a submenu index, so the submenu items must be
      // ordered like the codes 0 to 7 stored in onOptionsItemSelected.
      MenuItem sortByItem = sortByMenu.getSubMenu().getItem(value);
      sortByItem.setChecked(true);
    }

    super.onCreateOptionsMenu(menu, inflater);
  }

  /**
   * Marks the stored sort option again each time the menu is prepared, so a sort chosen since the
   * last showing stays checked.
   */
  @Override
  public void onPrepareOptionsMenu(Menu menu)
  {
    int value = SharedPrefs.getInt(getContext(),"VIDEO_SORT_BY");
    MenuItem sortByMenu = menu.findItem(com.ggmxp.media.videoplayer.R.id.shortBy);
    if (sortByMenu!=null && sortByMenu.getSubMenu()!=null)
    {
      MenuItem sortByItem = sortByMenu.getSubMenu().getItem(value);
      sortByItem.setChecked(true);
    }
    super.onPrepareOptionsMenu(menu);
  }


  /**
   * list is a copy of mList taken before the switch; each sort reorders that copy and then makes
   * it mList. During a search only the filtered rows are sorted and unfilteredList keeps its
   * order.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    boolean result = true;
    final LinkedList<VideoFileInfo> list = getVideoListCopy();

      switch (item.getItemId())
      {

        // Shows progress and starts the same load path as pull-to-refresh.
        case com.ggmxp.media.videoplayer.R.id.refresh:
          showProgress();
          isRefreshing = true;
          // call fragment specific refresh methods
          if (!isFiltered) {
            new VideoFilesLoader(getContext(),VideoListFragment.this,folderPath,allVideosMode,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
          } else {
            loadVideos();
          }
          break;

        // The toggle reads the stored count, not the field: a stored 2 switches to a one-column
        // list and anything else to a two-column grid. Nothing happens before the adapter exists,
        // and invalidateOptionsMenu refreshes the toggle icon.
        case com.ggmxp.media.videoplayer.R.id.grid:
          int storedColumnCount = SharedPrefs.getInt(getContext(), "LIST_COLUMN_COUNT");
          if(storedColumnCount==2)
          {
            if(adapter!=null)
            {
              columnCount = 1;
              adapter.setSpanCount(columnCount);
              recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), WrapContentLinearLayoutManager.VERTICAL,false));
              item.setChecked(true);
              recyclerView.setAdapter(adapter);
              SharedPrefs.putInt(getContext(), "LIST_COLUMN_COUNT",1);
              showSnackbar("Default view is list view");
              getActivity().invalidateOptionsMenu();

            }
          }else
          {
            if(adapter!=null)
            {

              columnCount = 2;
              adapter.setSpanCount(columnCount);
              recyclerView.setLayoutManager(new WrappableGridLayoutManager(getActivity(), columnCount));
              item.setChecked(true);
              recyclerView.setAdapter(adapter);
              SharedPrefs.putInt(getContext(), "LIST_COLUMN_COUNT",2);
              showSnackbar("Default view is grid view");
              getActivity().invalidateOptionsMenu();

            }
          }
          break;

        case com.ggmxp.media.videoplayer.R.id.bydate:
          // Each sort keeps the sorted copy as mList, so selection, search and playback index the
          // rows in the order shown.
          if(list!=null)
          {
            Collections.sort(list, new NewestFirstComparator());
            mList = list;
            adapter.updateVideos(list);
            item.setChecked(true);
            SharedPrefs.putInt(getContext(), "VIDEO_SORT_BY",0);
          }
          break;

        case com.ggmxp.media.videoplayer.R.id.rev_bydate:
          if(list!=null)
          {
            Collections.sort(list, new NewestFirstComparator());
            Collections.reverse(list);
            mList = list;
            adapter.updateVideos(list);
            item.setChecked(true);
            SharedPrefs.putInt(getContext(), "VIDEO_SORT_BY",1);
          }
          break;

        case com.ggmxp.media.videoplayer.R.id.byduration:
          if(list!=null)
          {
            Collections.sort(list, new DurationComparator());
            mList = list;
            adapter.updateVideos(list);
            item.setChecked(true);
            SharedPrefs.putInt(getContext(), "VIDEO_SORT_BY",2);
          }
          break;

        case com.ggmxp.media.videoplayer.R.id.rev_byduration:
          if(list!=null)
          {
            Collections.sort(list, new DurationComparator());
            Collections.reverse(list);
            mList = list;
            adapter.updateVideos(list);
            item.setChecked(true);
            SharedPrefs.putInt(getContext(), "VIDEO_SORT_BY",3);
          }
          break;

        // Code 4 sorts by name and then reverses, while code 5 below keeps the comparator's order;
        // sortList uses the same pairing. A comparator exception here is ignored and the list is
        // still reversed.
        case com.ggmxp.media.videoplayer.R.id.byname:
          if(list!=null)
          {
            try
            {
              Collections.sort(list, new FileNameComparator());
            } catch (Exception e) {
            }
            Collections.reverse(list);
            mList = list;
            adapter.updateVideos(list);
            item.setChecked(true);
            SharedPrefs.putInt(getContext(), "VIDEO_SORT_BY",4);
          }
          break;

        case com.ggmxp.media.videoplayer.R.id.rev_byname:
          if(list!=null)
          {
            Collections.sort(list, new FileNameComparator());
            mList = list;
            adapter.updateVideos(list);
            item.setChecked(true);
            SharedPrefs.putInt(getContext(), "VIDEO_SORT_BY",5);
          }
          break;

        case com.ggmxp.media.videoplayer.R.id.byfileSize:
          if(list!=null)
          {
            Collections.sort(list, new SizeComparator());
            mList = list;
            adapter.updateVideos(list);
            item.setChecked(true);
            SharedPrefs.putInt(getContext(), "VIDEO_SORT_BY",6);
          }
          break;

        case com.ggmxp.media.videoplayer.R.id.rev_byfileSize:
          if(list!=null)
          {
            Collections.sort(list, new SizeComparator());
            Collections.reverse(list);
            mList = list;
            adapter.updateVideos(list);
            item.setChecked(true);
            SharedPrefs.putInt(getContext(), "VIDEO_SORT_BY",7);
          }
          break;

        // Only the private video screen can change the PIN; with any other host this does nothing.
        case com.ggmxp.media.videoplayer.R.id.updatepin:
          updatePin();
          break;

        // Opening search snapshots the current rows, including their sort order, as the set that
        // onQueryTextChange filters.
        case com.ggmxp.media.videoplayer.R.id.action_search:
          unfilteredList = getVideoListCopy();
          break;

        // Nothing is selected when mList is null.
        case R.id.selectall:
          if (list!=null)
          {
            selectAll();
          }
          break;

        case com.ggmxp.media.videoplayer.R.id.action_lock:
          openPrivateVideos();
          break;

        default:
          result = super.onOptionsItemSelected(item);

      }
    return result;
  }

  /**
   * Opens the private folder with request code 2001, which onActivityResult watches for to reload
   * this list.
   */
  private void openPrivateVideos()
  {
    Intent intent = new Intent(getActivity(),PrivateVideoActivity.class);
    intent.putExtra("Path", StoragePaths.getPrivateFolder(getContext()).getPath());
    intent.putExtra("Title", "Private videos");
    startActivityForResult(intent,2001);
  }


  /**
   * The instanceof test is false for a null listener, so calling this after detach does nothing.
   */
  private void updatePin()
  {
    if (listener instanceof PrivateVideoActivity)
    {
      ((PrivateVideoActivity)listener).showChangePinFragment();
    }
  }


  /**
   * Sorts the given list in place by the stored VIDEO_SORT_BY code, using the same codes as the
   * menu handler; an unknown code sorts newest first. Example: code 3 sorts by duration and then
   * reverses the order. Any exception leaves the list in whatever order it had reached.
   */
  private void sortList(LinkedList<VideoFileInfo> mList)
  {
    try {
      int value = SharedPrefs.getInt(getActivity().getApplicationContext(),"VIDEO_SORT_BY");
      switch (value)
      {
        case 0:
          Collections.sort(mList, new NewestFirstComparator());
          break;
        case 1:
          Collections.sort(mList, new NewestFirstComparator());
          Collections.reverse(mList);
          break;
        case 2:
          Collections.sort(mList, new DurationComparator());
          break;
        case 3:
          Collections.sort(mList, new DurationComparator());
          Collections.reverse(mList);
          break;
        case 4:
          try
          {
            Collections.sort(mList, new FileNameComparator());
            Collections.reverse(mList);
          } catch (Exception e) {
            Crashlytics.logException(new Throwable("Illegal in file name sort filter", e));
          }
          break;
        case 5:
          Collections.sort(mList, new FileNameComparator());
          break;
        case 6:
          Collections.sort(mList, new SizeComparator());
          break;

        case 7:
          Collections.sort(mList, new SizeComparator());
          Collections.reverse(mList);
          break;

        default:
          Collections.sort(mList, new NewestFirstComparator());
          break;
      }
    }catch (Exception ignored) {}
  }

  /**
   * Starts a new action mode and marks every row; the menu handler only calls it when a list
   * exists.
   */
  private void selectAll()
  {
    actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
    adapter.setSelectionMode(true);
    adapter.setShowCheckBoxes(true);
    selectAllItems();
  }


  //method to filter a list of videos using file name
  private LinkedList<VideoFileInfo> filterVideos(LinkedList<VideoFileInfo> list, String query) {
    // Builds a new list, in input order, of items whose file_name contains the query with case
    // ignored; "Cat" matches "my_cat.mp4".
    LinkedList<VideoFileInfo> filteredList=null;
    if (list!=null || !StringUtils.isEmpty(query)) {
      filteredList = new LinkedList<>();
      for (VideoFileInfo item : list)
      {
        if (item.file_name.toLowerCase().contains(query.toLowerCase()))
        {
          filteredList.add(item);
        }
      }
    }
    return filteredList;
  }


  /**
   * Coming back from the private screen with RESULT_OK reloads the list with the same permission
   * check and load path as onActivityCreated.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode== 2001 && resultCode==Activity.RESULT_OK)
    {
      if (EasyPermissions.hasPermissions(getContext(), PermissionUtils.storageAndReadPermissions))
      {
          showProgress();
          // call fragment specific refresh methods
          if (!isFiltered) {
            new VideoFilesLoader(getContext(),VideoListFragment.this,folderPath,allVideosMode,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
          } else {
            loadVideos();
          }
      } else {
        // Do not have permissions, request them now
        EasyPermissions.requestPermissions(this, getResources().getString(R.string.read_extrenal), 120, PermissionUtils.storageAndReadPermissions);
      }
    }
  }

  /**
   * A shallow copy: callers can sort or filter it without changing mList, though both lists hold
   * the same VideoFileInfo objects. It is null when mList is null.
   */
  public LinkedList<VideoFileInfo> getVideoListCopy()
  {
     return mList != null ? new LinkedList<>(mList) : null;
  }

  /**
   * Shows a short message anchored to the parentView; any failure, such as a missing view, is
   * swallowed and no snackbar appears.
   */
  private void showSnackbar(String text)
  {
    try
    {

      Snackbar snackbar = Snackbar
              .make(rootView.findViewById(com.ggmxp.media.videoplayer.R.id.parentView).findViewById(com.ggmxp.media.videoplayer.R.id.parentView), text, Snackbar.LENGTH_SHORT);


      // Changing message text color
      View sbView = snackbar.getView();
      TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
      textView.setTextColor(getResources().getColor(R.color.textcolormain));

      // Activity.isDestroyed needs API 17, so older devices take the branch that sets the night
      // background colour without that check.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
      {
        if (getActivity() != null && !getActivity().isDestroyed() && ThemeUtils.isNightMode(getActivity())) {
          sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.semi_transparent));
          textView.setTextColor(getResources().getColor(com.ggmxp.media.videoplayer.R.color.white));
        } else {
          sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.semi_transparent));
          textView.setTextColor(getResources().getColor(com.ggmxp.media.videoplayer.R.color.white));
        }
      } else {
        sbView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.night_mode_bg_default));
        textView.setTextColor(getResources().getColor(com.ggmxp.media.videoplayer.R.color.white));
      }

      // Changing action button text color
      snackbar.setActionTextColor(getResources().getColor(R.color.nit_common_color));
      snackbar.show();

    } catch (Exception ex)
    {
    }
  }

  /**
   * The statuses menu takes precedence over the private menu when both flags are set; returning
   * true lets the mode start.
   */
  @Override
  public boolean onCreateActionMode(ActionMode actionMode, Menu menu)
  {
    MenuInflater inflater = actionMode.getMenuInflater();
    if (fromStatuses)
    {
      inflater.inflate(com.ggmxp.media.videoplayer.R.menu.action_video_multiselect_unlock_statuses, menu);
    } else if (fromPrivate)
    {
      inflater.inflate(com.ggmxp.media.videoplayer.R.menu.action_video_multiselect_unlock, menu);
    } else {
      inflater.inflate(com.ggmxp.media.videoplayer.R.menu.action_video_multiselect, menu);
    }
    return true;
  }

  /**
   * Returning false reports that the menu was not changed.
   */
  @Override
  public boolean onPrepareActionMode(ActionMode actionMode, Menu menu)
  {
    return false;
  }

  /**
   * Sends each action to its handler; every handler works on the positions in selectedItems.
   */
  @Override
  public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem)
  {
    int id = menuItem.getItemId();
    if (id == R.id.action_delete)
    {
      deleteSelected();
    }
    if (id == R.id.action_play)
    {
      playSelected();
    }
    if (id == com.ggmxp.media.videoplayer.R.id.action_lock)
    {
      lockSelected();
    }
    if (id == com.ggmxp.media.videoplayer.R.id.action_saved)
    {
      saveSelected();
    }
    return false;
  }

  /**
   * Shows the lock or unlock dialog only while the activity is alive.
   */
  private void lockSelected()
  {
    if (ThemeUtils.isActivityAlive(getActivity()))
    {
      showLockDialog(getActivity());
    }
  }

  /**
   * Shows the save dialog only while the activity is alive.
   */
  private void saveSelected()
  {
    if (ThemeUtils.isActivityAlive(getActivity()))
    {
      showSaveDialog(getActivity());
    }
  }


  /**
   * SparseBooleanArray keeps its keys in ascending order, so the selected videos play in list
   * order starting at index 0. A position at or beyond the list size is skipped, and the mode ends
   * after handing off the videos.
   */
  private void playSelected()
  {
    if (selectedItems != null && selectedItems.size() > 0)
    {
      List<VideoFileInfo> mTempVideoList = new LinkedList<>();
      int listSize = mList.size();

      int len = selectedItems.size();
      for (int i = 0; i < len; i++)
      {
        try {
          int pos  = selectedItems.keyAt(i);
        if (pos<listSize) {
          mTempVideoList.add(mList.get(pos));
        }

        }catch (ArrayIndexOutOfBoundsException ignored)
        {

        }
        catch (Exception ignored)
        {
        }
        
        
      }
      if (listener!=null)
      {
        listener.playVideos(mTempVideoList,0);
      }
      if (actionMode!=null)
      {
        actionMode.finish();
      }
    }
  }


  /**
   * Runs for every way the mode can end, whether by the back button, finish() or onStop.
   */
  @Override
  public void onDestroyActionMode(ActionMode actionMode)
  {
    clearActionMode();
  }


  /**
   * Nulls actionMode first so the next onItemClick2 can start a new mode. Clearing the recycled
   * view pool drops cached views that were bound with checkboxes showing.
   */
  private void clearActionMode()
  {
    actionMode = null;
    adapter.setSelectionMode(false);
    adapter.setShowCheckBoxes(false);
    clearSelection();
    recyclerView.getRecycledViewPool().clear();
  }

  /**
   * Does nothing with no selection; the dialog then confirms before anything is deleted.
   */
  private void deleteSelected()
  {
    if (selectedItems!=null && selectedItems.size()>0)
    {
        if (ThemeUtils.isActivityAlive(getActivity()))
        {
          showDeleteDialog(getActivity());
        }
    }
  }

  /**
   * Marks the row, retitles the mode with the count, e.g. "2 selected", and rebinds the whole
   * adapter so checkboxes match the map.
   */
  public void selectItem(int position)
  {
    if (selectedItems!=null) {
      selectedItems.put(position, true);
    }
    String selCount = getSelectedCount() + " selected";
    if (actionMode!=null) {
      actionMode.setTitle(selCount);
    }
    if(adapter!=null)
    {
      adapter.setSelectedItems(selectedItems);
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Marks positions 0 to size-1, so five rows give keys 0 to 4 and the title "5 selected".
   */
  public void selectAllItems()
  {
    if (mList!=null && mList.size()>0)
    {
      for (int i=0; i<mList.size(); i++)
      {
        if (selectedItems!=null)
        {
          selectedItems.put(i, true);
        }
      }

      String selCount = getSelectedCount() + " selected";
      if (actionMode!=null) {
        actionMode.setTitle(selCount);
      }
      if(adapter!=null)
      {
        adapter.setSelectedItems(selectedItems);
        adapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Counts keys, which is correct only because deselected rows are deleted rather than set to
   * false.
   */
  public int getSelectedCount()
  {
    return selectedItems!=null ? selectedItems.size() : 0;
  }


  /**
   * Clearing the map and passing it to the adapter removes every checkmark at once.
   */
  public void clearSelection()
  {
    if (selectedItems != null) {
      selectedItems.clear();
    }
    if(adapter != null)
    {
      adapter.setSelectedItems(selectedItems);
      adapter.notifyDataSetChanged();
    }
  }


  /**
   * Deletes the key instead of storing false, which keeps getSelectedCount accurate.
   */
  public void deselectItem(int position)
  {
    if (selectedItems.get(position,false)) {
      selectedItems.delete(position);
    }

    String selCount = getSelectedCount() + " selected";
    if (actionMode!=null) {
      actionMode.setTitle(selCount);
    }

    adapter.setSelectedItems(selectedItems);
    adapter.notifyDataSetChanged();
  }




  /**
   * Asks for confirmation, then deletes the selected rows from storage through the adapter, from
   * mList and unfilteredList, and records each path in DeletedFilesStore before ending the mode
   * and telling the host.
   */
  private void showDeleteDialog(Activity activity)
  {
    new  MaterialDialog.Builder(activity)
            .title("Delete "+selectedItems.size()+" file(s)?")
            .theme(Theme.LIGHT)
            .content(R.string.delete_dialog_warning)
            .positiveText(com.ggmxp.media.videoplayer.R.string.delete)
            .negativeText(R.string.cancel)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
              @Override
              public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
              {

                if (selectedItems!=null && selectedItems.size()>0)
                {
                  ArrayList<Integer> positions = new ArrayList<>();
                  for (int i=0; i<selectedItems.size(); i++)
                  {
                    int pos = selectedItems.keyAt(i);
                    positions.add(pos);
                  }
                  int selectedFilesCount = positions.size();
                  // Sorted descending so each removal by index leaves the lower positions still
                  // valid; selections 1, 4 and 7 are removed as 7, 4 and 1.
                  Collections.sort(positions);
                  Collections.reverse(positions);
                  // Taken before the loop; because positions go downward, a position below this
                  // size still points at its original row after the higher ones are removed.
                  int listSize = mList.size();

                  DeletedFilesStore deletedFilesStore = new DeletedFilesStore(getContext());

                  for (int i=0; i<selectedFilesCount; i++)
                  {
                    try {
                      int pos = positions.get(i);
                      if (pos < listSize) {

                        VideoFileInfo videoFileInfo = mList.get(pos);
                        if(videoFileInfo!=null)
                        {
                          String path = videoFileInfo.file_path;
                          adapter.deletePermanently(videoFileInfo);
                          mList.remove(pos);
                          // unfilteredList is updated by object, since its indices differ from
                          // mList during a search.
                          unfilteredList.remove(videoFileInfo);
                          if (!TextUtils.isEmpty(path))
                          {
                            deletedFilesStore.addPath(path);
                          }

                        }
                      }
                    }catch (IndexOutOfBoundsException ignored)
                    {

                    }

                  }
                  if (actionMode!=null)
                  {
                    actionMode.finish();
                  }
                  adapter.updateVideos(mList);
                  if (listener!=null)
                  {
                    listener.onListChanged();
                  }
                  Toasty.success(getContext(), selectedFilesCount + " video(s) have been deleted successfully.",Toast.LENGTH_SHORT).show();
                }

              }
            })
            .onNegative(new MaterialDialog.SingleButtonCallback() {
              @Override
              public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
              {

              }
            })
            .show();
  }


  /**
   * On confirm, copies the selected videos, in ascending position order, into the saved folder;
   * the list is not changed, and onComplete runs once CopyFilesTask reports back.
   */
  private void showSaveDialog(Activity activity) {
    new MaterialDialog.Builder(activity)
        .title("Save " + selectedItems.size() + " video(s)?")
        .theme(Theme.LIGHT)
        .content(saveMessage)
        .positiveText("Save")
        .negativeText(R.string.cancel)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            if (selectedItems != null && selectedItems.size() > 0) {
              ArrayList<VideoFileInfo> mTempVideoList = new ArrayList<>();
              for (int i = 0; i < selectedItems.size(); i++) {
                int pos = selectedItems.keyAt(i);
                mTempVideoList.add(mList.get(pos));
              }
              String newPath = StoragePaths.getSavedFolder(getContext()).getPath();
              new CopyFilesTask(getActivity(), newPath, mTempVideoList, VideoListFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
          }
        })
        .onNegative(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
          }
        })
        .show();
  }


  /**
   * The title and button use lockPrefix, so private mode reads "Unlock". On confirm, positions are
   * sorted highest first and passed with mList to MultiFileMoveTask, where fromPrivate selects the
   * move direction.
   */
  private void showLockDialog(Activity activity) {
    new MaterialDialog.Builder(activity)
        .title(lockPrefix + selectedItems.size() + " video(s)?")
        .theme(Theme.LIGHT)
        .content(lockMessage)
        .positiveText(lockPrefix)
        .negativeText(R.string.cancel)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            ArrayList<Integer> positions = new ArrayList<>();
            if (selectedItems != null && selectedItems.size() > 0) {
              for (int i = 0; i < selectedItems.size(); i++) {
                int pos = selectedItems.keyAt(i);
                positions.add(pos);
              }
              Collections.sort(positions);
              Collections.reverse(positions);
              // onFilesMoved later removes rows using these same positions, in the same
              // highest-first order.
              new MultiFileMoveTask(getActivity(), VideoListFragment.this, mList, positions, fromPrivate).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
          }
        })
        .onNegative(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

          }
        })
        .show();
  }

}
