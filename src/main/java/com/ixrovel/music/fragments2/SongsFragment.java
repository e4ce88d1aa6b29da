/*
 * Shows the device's tracks in a fast-scrolling list, loading them through a loader that takes the
 * current search text and handing each resulting cursor to the adapter. A tap plays the cursor
 * from the tapped row, or jumps within the queue when the cursor is a NowPlayingCursor.
 * onItemClick2 opens a contextual action mode, and later taps toggle positions in a
 * SparseBooleanArray. The multi-select actions read MediaStore _ID values from the shared cursor
 * at each selected position, then play, queue, delete or send them to the playlist picker, whose
 * result returns through onActivityResult. Loading starts only once storage permission is held,
 * either at activity creation or from the EasyPermissions grant callback.
 */
package com.ixrovel.music.fragments2;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.crashlytics.android.Crashlytics;
import com.ixrovel.adapter.TrackAdapter;
import com.ixrovel.listener.PermissionCallback;
import com.ixrovel.listener.TrackClickListener;
import com.ixrovel.music.MusicUtils;
import com.ixrovel.music.R;
import com.ixrovel.music.playlist.AddToPlayListActivity;
import com.ixrovel.themelibrary.ItemClickListener;
import com.ixrovel.themelibrary.PermissionUtils;
import com.ixrovel.themelibrary.ThemeUtils;
import com.ixrovel.utils.NowPlayingCursor;
import com.ixrovel.utils.StringUtils;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import query.QueryType;

public class SongsFragment extends Fragment implements
        LoaderManager.LoaderCallbacks,
        ActionMode.Callback,
        SearchView.OnQueryTextListener,
        View.OnCreateContextMenuListener,
        AdapterView.OnItemClickListener,TrackClickListener,PermissionCallback ,ItemClickListener,
        EasyPermissions.PermissionCallbacks {

    /**
     * Last cursor delivered by the loader, null until the first load finishes. Click handlers,
     * shuffle and every multi-select action read it and move its row position.
     */
    public Cursor cursor;
    /**
     * Search text given to each new loader. It is null rather than empty when the search box is
     * cleared.
     */
    String searchQuery;
    private View rootView;
    private TrackAdapter songsAdapter;
    private FastScrollRecyclerView recyclerView;
    private ActionMode actionMode;
    /**
     * Selected adapter positions, each stored as a key mapped to true, so size() is the selected
     * count shown in the action-mode title.
     */
    private SparseBooleanArray selectedItems;
    /**
     * Track id stored by a menu action with id 2. It is consumed when a result with request code
     * 543 comes back and write-settings access is granted.
     */
    private long pendingId = 0;
    /**
     * Raw LoaderCallbacks entry point. The interface is implemented without generics, so the
     * result arrives as Object and is cast to Cursor before being handed on.
     */
    public void onLoadFinished(Loader loader, Object cursor) {
        this.onCursorLoaded(loader, (Cursor)cursor);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.songsfragment, container, false);
        recyclerView = (FastScrollRecyclerView) this.rootView.findViewById(R.id.songList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setOnCreateContextMenuListener(this);
        // Drops touches on the list while another window covers it.
        recyclerView.setFilterTouchesWhenObscured(true);
        return rootView;
    }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (ThemeUtils.isActivityAlive(getActivity())) {
      // While this screen is shown, the volume keys change the music stream.
      getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    // Required before onCreateOptionsMenu is called for this fragment.
    setHasOptionsMenu(true);


    // Created before the adapter, because every selection method reads it.
    selectedItems = new SparseBooleanArray();

    // The adapter starts with no cursor, and onCursorLoaded swaps one in.
    songsAdapter = new TrackAdapter(this, getActivity(), null, this,this);

    recyclerView.addItemDecoration(new com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration.Builder(getActivity())
            .drawable(R.drawable.list_item_devider)
            .sizeResId(R.dimen.divider)
            .marginResId(R.dimen.devider_left_margin, R.dimen.image_text_gap)
            .build());


    recyclerView.setAdapter(songsAdapter);

    // Loader id 0 is the only loader here, and restartLoader and onPermissionsGranted reuse it.
    // Without permission, a request goes out with code 122, and a grant reaches
    // onPermissionsGranted through onRequestPermissionsResult.
    if (EasyPermissions.hasPermissions(getContext(), PermissionUtils.storageAndReadPermissions)) {
      getLoaderManager().initLoader(0, null, this);
    }else {
      EasyPermissions.requestPermissions(this, getResources().getString(R.string.read_extrenal), 122, PermissionUtils.storageAndReadPermissions);
    }
  }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are dispatched by request code. 0x0b finishes the activity on cancel, 0x10 adds
        // the whole cursor to a playlist, 1 and 20 add track ids under the "PLAYLIST" extra, and
        // 543 sets a ringtone.
        switch (requestCode) {
            case 0x0b:
                if (resultCode == Activity.RESULT_CANCELED) {
                    getActivity().finish();
                }
                break;
            case 0x04:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        long[] list = {};
                        if (list != null) {
                            MusicUtils.addToPlaylist(getActivity(), list, Integer.valueOf(uri.getLastPathSegment()));
                        }
                    }
                }
                break;
            case 0x10:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri != null && cursor != null) {
                        long[] list = MusicUtils.getSongListForCursor(cursor);
                        // The playlist id is the URI's last path segment, so a URI ending in "/7"
                        // adds every cursor track to playlist 7.
                        MusicUtils.addToPlaylist(getActivity(), list, Integer.parseInt(uri.getLastPathSegment()));
                    }
                }
                break;

            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // 0 is the default when the extra is absent, so only positive ids go on to the
                    // playlist call.
                    long mPlaylistId = data.getLongExtra("PLAYLIST", 0);

                    if (mPlaylistId > 0) {
                        // A single track comes from the int extra "ID", widened to long. Without
                        // that extra the array is empty.
                        long[] mTrackList = data.hasExtra("ID") ? new long[]{data.getIntExtra("ID", 0)} : new long[0];
                        if (mTrackList != null) {
                            MusicUtils.addToPlaylist(getActivity(), mTrackList, mPlaylistId);
                        } else {
                            Toasty.normal(getContext(), "No Songs Found", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case 20:
                if (resultCode == Activity.RESULT_OK) {
                    long mPlaylistId = data.getLongExtra("PLAYLIST", 0);

                    if (mPlaylistId > 0) {
                        // "IDLIST" is the long array that addSelectedToPlaylist puts on the intent
                        // it sends with request code 20.
                        long[] mTrackList = data.getLongArrayExtra("IDLIST");
                        if (mTrackList != null) {
                            MusicUtils.addToPlaylist(getActivity(), mTrackList, mPlaylistId);
                        } else {
                            Toasty.normal(getContext(), "No Songs Found", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;

            case 543:
                // Settings.System.canWrite exists only from Android M. On older versions, and when
                // access is still refused, no ringtone is set.
                if (requestCode == 543 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                            Settings.System.canWrite(getContext()))
                {
                MusicUtils.setRingtone(getActivity(), pendingId);
                }
                break;
        }
    }

    @Override
    public void onTrackClick(int position) {
        if (cursor != null)
        {
            // An empty cursor ignores the click.
            if (cursor == null || cursor.getCount() != 0) {
                // When the list is the live play queue, jumping to the position keeps the queue.
                // If there is no service or the call throws, the method falls through to replacing
                // playback.
                if (cursor instanceof NowPlayingCursor) {

                    if (MusicUtils.playbackService != null) {
                        try {
                            MusicUtils.playbackService.setQueuePosition(position);
                            return;
                        } catch (Exception e) {
                        }
                    }

                }

                // Plays the whole cursor, starting at the tapped position.
                MusicUtils.playAllFromCursor(getActivity(), cursor, position);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      // The list is hidden while a load runs, and onCursorLoaded shows it again.
      if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
        recyclerView.setVisibility(View.GONE);
      }
      // Each load reads the current searchQuery, which is why a search change restarts this
      // loader.
      return new query.QueryLoader(getActivity(), query.QueryProjection.TRACK, query.QuerySelection.TRACK, QueryType.ALl_TRACK, searchQuery);
    }

    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        if (recyclerView != null && recyclerView.getVisibility() == View.GONE) {
            recyclerView.setVisibility(View.VISIBLE);
        }
      // Kept for the click, shuffle and selection handlers, which all read rows from it.
      this.cursor = cursor;
        if (songsAdapter != null) {
          songsAdapter.swapCursor(cursor);
          // Forces a full rebind after the swap.
          songsAdapter.notifyDataSetChanged();
        } else {
          Toasty.error(getActivity(), "Null Adapter", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Follows the same flow as onTrackClick. Both branches of the service check start
        // playback, and the null-service branch shows an error toast first.
        if (cursor.getCount() != 0) {
            if (cursor instanceof NowPlayingCursor) {
                if (MusicUtils.playbackService != null) {
                    try {
                        MusicUtils.playbackService.setQueuePosition(position);
                        return;
                    } catch (Exception e) {
                    }
                }

            }
            if (MusicUtils.playbackService != null) {
              MusicUtils.playAllFromCursor(getActivity(), cursor, position);
            } else {
              Toasty.error(getContext(),"Service is null",Toast.LENGTH_SHORT).show();
              MusicUtils.playAllFromCursor(getActivity(), cursor, position);
            }
        }
    }

  @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_search_view, menu);
        // The action view can be null. In that case the search listener is never set, and the case
        // is logged instead.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
            StringUtils.setSearchHint(searchView, "Search Tracks");
        } else {
            Crashlytics.logException(new Throwable("SearchView is Null in TrackFragment"));
        }
    }

  @Override
    public boolean onQueryTextChange(String s) {
        try {
            // An empty string becomes null before the loader restarts.
            searchQuery = TextUtils.isEmpty(s) ? null : s;
            // Once the fragment is detached or has no activity, the restart is skipped.
            if (getActivity() != null && !isDetached()) {
                getLoaderManager().restartLoader(0, null, this);
            }
            return true;
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
    // Submitting is consumed with no other effect, because filtering already happens as the text
    // changes.
    return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        if (menuItem.getItemId() == R.id.action_shuffle) {
            // Shuffles the tracks of the current cursor, which reflects any active search filter.
            long[] list = MusicUtils.getSongListForCursor(cursor);
            MusicUtils.shuffleAll(getActivity(), list, 0);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }




  @Override
  @AfterPermissionGranted(121)
  public void onMenuItemClickListener(long id,int actionId) {
    // Only action id 2 records the id. The ringtone is set later, in the 543 branch of
    // onActivityResult.
    if (actionId == 2) {
      pendingId = id;
    }
  }

  public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
      // Uses the same loader id 0 as onActivityCreated.
      getLoaderManager().initLoader(0, null, this);
    }

    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions routes the result to onPermissionsGranted or onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {

        mode.getMenuInflater().inflate(R.menu.action_music_multiselect, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returns false because the menu needs no change after it is created.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // addtoplaylist and action_addlist lead to the same method. The return value is false for
        // every item.
        int i = item.getItemId();

        if (i == R.id.action_delete) {
            deleteSelected();
        } else if (i == R.id.action_play) {
            playSelected();
        } else if (i == R.id.selectall) {
            selectAll();
        } else if (i == R.id.addtoqueue) {
            addSelectedToQueue();
        } else if(i == R.id.addtoplaylist) {
            addSelectedToPlaylist();

        } else if(i == R.id.action_addlist){
            addSelectedToPlaylist();
        }
        return false;
    }
    /**
     * Collects the selected ids and starts AddToPlayListActivity from the host activity with
     * request code 20, under a name such as "3 Songs". The action mode stays open.
     */
    private void addSelectedToPlaylist() {
        if (selectedItems != null && selectedItems.size() > 0) {
            long[] mTrackList = new long[selectedItems.size()];
            for (int x = 0; x < selectedItems.size(); x++) {
                if (cursor != null) {
                    // keyAt walks the positions in ascending order. Selecting rows 5 and then 2
                    // yields the ids of row 2 first, then row 5.
                    int pos = selectedItems.keyAt(x);
                    cursor.moveToPosition(pos);
                    // If the cursor is null, the slots keep their default value of 0.
                    mTrackList[x] = cursor.getLong(cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media._ID));
                }
            }
            if (mTrackList != null && mTrackList.length > 0) {
                Intent intent = new Intent(getActivity(), AddToPlayListActivity.class);
                intent.putExtra("NAME", ""+selectedItems.size()+
                        " Songs");
                intent.putExtra("", "12345");
                intent.putExtra("IDLIST", mTrackList);
                getActivity().startActivityForResult(intent, 20);
            }

        }
    }

    /**
     * Queues the selected tracks in ascending position order, then finishes the action mode, which
     * clears the selection through onDestroyActionMode.
     */
    private void addSelectedToQueue() {

        if (selectedItems != null && selectedItems.size() > 0) {
            long[] mTrackList = new long[selectedItems.size()];
            for (int x = 0; x < selectedItems.size(); x++) {
                if (cursor != null) {
                    int pos = selectedItems.keyAt(x);
                    cursor.moveToPosition(pos);
                    mTrackList[x] = cursor.getLong(cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media._ID));
                }
            }
            MusicUtils.addToQueue(getActivity(), mTrackList);

            if (actionMode != null)
                actionMode.finish();
        }
    }

    /**
     * Marks every row from 0 to count-1. Putting a key again overwrites it, so rows already
     * selected are not counted twice, and 40 rows give the title "40 selected".
     */
    private void selectAll() {
        if (cursor != null && selectedItems != null) {
            int selectedLength = cursor.getCount();
            for (int i = 0; i < selectedLength; i++) {
                selectedItems.put(i, true);
            }

            String title = getSelectedCount() + " selected";
            if (actionMode != null)
                actionMode.setTitle(title);
            if (songsAdapter != null) {
                songsAdapter.setSelectedItems(selectedItems);
                songsAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Plays the selected tracks in ascending position order, starting with the first, then ends
     * the mode.
     */
    private void playSelected() {

        if (selectedItems != null && selectedItems.size() > 0) {
            long[] mTrackList = new long[selectedItems.size()];
            for (int x = 0; x < selectedItems.size(); x++) {
                if (cursor != null) {
                    int pos = selectedItems.keyAt(x);
                    cursor.moveToPosition(pos);
                    mTrackList[x] = cursor.getLong(cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media._ID));
                }
            }
            MusicUtils.playAll(getContext(), mTrackList, 0);

            if (actionMode != null)
                actionMode.finish();
        }
    }

    /**
     * Only opens the confirmation dialog. The deletion happens in the dialog's positive callback.
     */
    private void deleteSelected() {

        if (selectedItems != null && selectedItems.size() > 0) {

            if (ThemeUtils.isActivityAlive(getActivity())) {
                showDeleteConfirmation(getActivity());

            }
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs however the mode ends, whether by finish() in this class or by closing it from the
        // UI.
        clearActionMode();
    }

    /**
     * Returns the adapter to normal rows, empties the selection and drops the cached item views
     * built while in selection mode.
     */
    private void clearActionMode() {
        actionMode = null;
        songsAdapter.setCompact(false);
        songsAdapter.setShowCheck(false);
        clearSelection();
        recyclerView.getRecycledViewPool().clear();
    }

    /**
     * Opens the action mode only when none is active, selecting the first row. While the mode is
     * active, onPositionChanged toggles rows instead.
     */
    @Override
    public void onItemClick2(View v, int position) {
        if (actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
            songsAdapter.setCompact(true);
            songsAdapter.setShowCheck(true);
            selectItem(position);
        }
    }

    @Override
    public void onPositionChanged(int position) {
        // Toggles only while the action mode is active.
        if (actionMode != null && selectedItems != null) {
          if (selectedItems.get(position))
           {
            deselectItem(position);
            } else {
              selectItem(position);
            }
        }
    }

    /**
     * Toggles the row whether or not the action mode is active.
     */
    @Override
    public void onItemChecked(boolean isMenuOpen, int position) {
      if (selectedItems.get(position))
      {
        deselectItem(position);
      } else {
        selectItem(position);
      }
    }

    /**
     * Putting an already selected position again leaves the count unchanged. The title and adapter
     * are refreshed either way.
     */
    public void selectItem(int position) {
        if (selectedItems != null) {
            selectedItems.put(position, true);
        }
        String title = getSelectedCount() + " selected";
        if (actionMode != null) {
            actionMode.setTitle(title);
        }
        if (songsAdapter != null) {
            songsAdapter.setSelectedItems(selectedItems);
            songsAdapter.notifyDataSetChanged();
        }
    }

    public int getSelectedCount() {
        return selectedItems != null ? selectedItems.size() : 0;
    }

    public void clearSelection() {
        if (selectedItems != null) {
            selectedItems.clear();
        }

        if (songsAdapter != null) {
            songsAdapter.setSelectedItems(selectedItems);
            songsAdapter.notifyDataSetChanged();
        }
    }

    public void deselectItem(int position) {
        // Only a selected key is removed, so size() drops by exactly one.
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        }
        String title = getSelectedCount() + " selected";
        if (actionMode != null)
            actionMode.setTitle(title);
        songsAdapter.setSelectedItems(selectedItems);
        songsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends selection mode, and the selection is cleared through
        // onDestroyActionMode.
        if (actionMode != null) {
            actionMode.finish();
        }
    }


    /**
     * The dialog title carries the count, so 3 selected rows show "Delete 3 file(s)?".
     */
    private void showDeleteConfirmation(Activity activity) {
        new MaterialDialog.Builder(activity)
                .title
                        ("Delete "
                                + selectedItems.size()
                                + " file(s)?")
                .theme(Theme.LIGHT)
                .content(R.string.delete_dialog_warning)
                .positiveText(
                        R.string.delete
                )
                .negativeText(
                        R.string.cancel
                )
                .onPositive(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick( MaterialDialog unused, DialogAction unusedd) {
                        if (selectedItems != null && selectedItems.size() > 0) {
                            List<Integer> list = new ArrayList<Integer>();
                            for (int i = 0; i < selectedItems.size(); i++) {
                                list.add(selectedItems.keyAt(i));
                            }
                            // Sorting and then reversing orders the positions from highest to
                            // lowest, so {2, 5, 9} is read as 9, 5, 2.
                            Collections.sort(list);
                            Collections.reverse(list);

                            long[] mTrackList = new long[list.size()];
                            for (int x = 0; x < list.size(); x++) {
                                if (cursor != null) {
                                    int pos = list.get(x);
                                    cursor.moveToPosition(pos);
                                    mTrackList[x] = cursor.getLong(cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media._ID));
                                }
                            }
                            // After the delete call, a toast reports the number of ids and the
                            // mode is finished.
                            MusicUtils.deleteTracks(getContext(), mTrackList);
                            Toasty.success(getContext(), ""+mTrackList.length+" song(s) have been deleted successfully.", Toast.LENGTH_SHORT, true).show();
                            if (actionMode != null) {
                                actionMode.finish();
                            }
                        }

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick( MaterialDialog unused, DialogAction unusedd) {
                    }
                }).show();
    }

    @Override
    public void onStop() {
        super.onStop();
      // Finishes any action mode that is still open when the fragment stops.
      if (actionMode != null) {
        actionMode.finish();
      }
    }
}
