/*
 * Lists image albums from the external MediaStore in a grid. Once storage permission is held, it
 * shows a loading dialog and starts loader 0, whose CursorLoader returns one row per bucket with
 * an image count, newest album first. bindCursor turns the rows into StatusFolder items, placing
 * the status folder from MediaFileScanner first when there is one, and either creates the
 * PhotoGridAdapter on the first load or swaps its data afterwards. The host activity must
 * implement AlbumSelectionListener and is handed to the adapter as its listener.
 */
package com.ixrovel.photosgallery.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ixrovel.photosgallery.R;
import com.ixrovel.photosgallery.model.StatusFolder;
import com.ixrovel.photosgallery.photo.MediaFileScanner;
import com.ixrovel.themelibrary.GridSpacingItemDecoration;
import com.ixrovel.themelibrary.PermissionUtils;
import com.ixrovel.themelibrary.ThemeUtils;
import com.ixrovel.themelibrary.WrappableGridLayoutManager;
import com.ixrovel.themelibrary.ui.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * A fragment representing a list of Items.
 */
public class AlbumFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, EasyPermissions.PermissionCallbacks {

    /**
     * Set from the host in onAttach and cleared in onDetach; the adapter receives the same
     * reference when it is created.
     */
    private AlbumSelectionListener listener;
    /**
     * Replaced by the column-count argument in onCreate and by 2 or 4 on a configuration change; a
     * value of 1 or less gives a single linear list.
     */
    private int columnCount = 3;
    private LoadingDialog progressDialog;
    /**
     * Order matters: the selection's GROUP BY 1,(2 refers to positions 1 and 2, bucket_id and
     * bucket_display_name, and count() gives the number of images in each group.
     */
    private static final String[] PROJECTION = {
            "bucket_id",
            "bucket_display_name",
            "datetaken",
            "_data",
            "_id",
            "count()"

    };
    private RecyclerView recyclerView;
    private PhotoGridAdapter adapter;
    private boolean pendingRefresh = false;

    public AlbumFragment() {
    }

    public static AlbumFragment newInstance(int columnCount) {
        AlbumFragment fragment = new AlbumFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait always gets 2 columns and any other orientation gets 4, whatever newInstance
        // was given.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            columnCount = 2;
        else
            columnCount = 4;
        // Before the first load there is no adapter, so the layout manager set in onCreateView is
        // kept. After that, a new grid manager is set and the adapter is attached again.
        if (adapter != null) {
            recyclerView.setLayoutManager(new WrappableGridLayoutManager(getActivity(), columnCount));
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.album_fragment_item_list, container, false);
        Context context = view.getContext();
        recyclerView = view.findViewById(R.id.list);
        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            GridLayoutManager manager = new GridLayoutManager(context, columnCount);
            recyclerView.setLayoutManager(manager);
            int spanCount = 2; // 2 columns
            int spacing = getResources().getDimensionPixelSize(R.dimen.spacing8);
            boolean includeEdge = true;
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));

            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement AlbumSelectionListener fails with a RuntimeException as
        // soon as it attaches.
        if (context instanceof AlbumSelectionListener) {
            listener = (AlbumSelectionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A dialog that is still showing is dismissed first, so it is not left on screen when the
        // field is overwritten. The options menu, with its refresh item, is only enabled once
        // permission is held. Without permission, request code 120 is used, and a grant comes back
        // through onRequestPermissionsResult to onPermissionsGranted, which repeats these same
        // steps.
        if (EasyPermissions.hasPermissions(getContext(), PermissionUtils.storageAndReadPermissions)) {
            if ((progressDialog != null) && progressDialog.isShowing() && getActivity() != null)
                progressDialog.dismiss();
            progressDialog = new LoadingDialog(getActivity());
            progressDialog.show();
            getLoaderManager().initLoader(0, null, this);
            setHasOptionsMenu(true);
        } else {
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.read_extrenal), 120, PermissionUtils.storageAndReadPermissions);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The resolver wraps the selection in parentheses inside the WHERE clause, so this text
        // closes the first one and opens one around the second grouping term, giving WHERE (1)
        // GROUP BY 1,(2). Ordering by each group's largest datetaken puts the album with the
        // newest image first.
        return new CursorLoader(getActivity(), Media.EXTERNAL_CONTENT_URI, PROJECTION, "1) GROUP BY 1,(2", null,
                "MAX(datetaken) DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        bindCursor(loader, data);
    }


    /**
     * The dialog is dismissed before the null check, so a null cursor still clears it and leaves
     * the grid as it was. The first cursor creates the adapter; each later one replaces the
     * adapter's list through setPhotos and keeps the same adapter instance.
     */
    public void bindCursor(Loader<Cursor> loader, Cursor cursor) {
        dismissProgress();
        if (cursor != null) {
            if (adapter == null) {
                ArrayList<StatusFolder> photoAlbumList = buildAlbumList(cursor);
                adapter = new PhotoGridAdapter(getContext(), photoAlbumList, listener);
                recyclerView.setAdapter(adapter);
            } else {
                if (adapter != null) {
                    ArrayList<StatusFolder> photoAlbumList = buildAlbumList(cursor);
                    adapter.setPhotos(photoAlbumList);
                    pendingRefresh = false;
                }
            }
        }
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }


    private ArrayList<StatusFolder> buildAlbumList(Cursor cursor) {
        ArrayList<StatusFolder> photoAlbumList = new ArrayList<>();
        if (cursor == null) {
            return photoAlbumList;
        }
        // When MediaFileScanner has a status folder, it always goes in front of the MediaStore
        // albums.
        StatusFolder statusFolder = MediaFileScanner.getStatusFolder();
        if (statusFolder != null) {
            photoAlbumList.add(statusFolder);
        }
        // Each grouped row becomes one StatusFolder: the bucket id goes into the title, the
        // display name into the name, the row's _data path and datetaken are copied, and count()
        // is stored as a string. An empty cursor yields only the status folder, or an empty list.
        if (cursor.moveToFirst()) {
            do {
                String bucketPath = cursor.getString(cursor.getColumnIndex(Media.DATA));
                StatusFolder photoAlbum = new StatusFolder();
                photoAlbum.setTitle(cursor.getString(cursor.getColumnIndex(Media.BUCKET_ID)));
                photoAlbum.setName(cursor.getString(cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME)));
                photoAlbum.setFilePath(bucketPath);
                photoAlbum.setModified(cursor.getString(cursor.getColumnIndex(Media.DATE_TAKEN)));
                photoAlbum.setCount("" + cursor.getInt(cursor.getColumnIndex("count()")));
                photoAlbumList.add(photoAlbum);
            } while (cursor.moveToNext());
        }
        return photoAlbumList;
    }

    public interface AlbumSelectionListener {
        void onAlbumSelected(StatusFolder statusFolder);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if ((progressDialog != null) && progressDialog.isShowing() && getActivity() != null)
            progressDialog.dismiss();
        progressDialog = new LoadingDialog(getActivity());
        progressDialog.show();
        getLoaderManager().initLoader(0, null, this);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only a permanent denial opens the settings dialog. An ordinary denial does nothing, so
        // no loader starts and the grid stays empty.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions routes the result to this fragment's onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void dismissProgress() {
        // isDestroyed exists only from API 17, so older versions check isFinishing instead; in
        // both cases the dialog is only dismissed while an activity is attached.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (getActivity() != null && !getActivity().isDestroyed()) {
                if ((progressDialog != null) && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        } else if (getActivity() != null && !getActivity().isFinishing()) {
            if ((progressDialog != null) && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The album detail screen sets RESULT_OK for request 1234, so returning from it reaches
        // this branch. initLoader keeps an existing loader 0 instead of forcing a new query the
        // way restartLoader does for refresh.
        if (requestCode == 1234
                && resultCode == Activity.RESULT_OK) {
            if ((progressDialog != null) && progressDialog.isShowing() && getActivity() != null)
                progressDialog.dismiss();

            if (getActivity() != null && !getActivity().isFinishing()) {

                progressDialog = new LoadingDialog(getActivity());
                progressDialog.show();
                getLoaderManager().initLoader(0, null, this);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated only while the host activity is alive, using the same API 17 split
        // as dismissProgress.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {

            if (getActivity() != null && !getActivity().isDestroyed()) {
                getActivity().getMenuInflater().inflate(R.menu.photo_item_fragment_menu, menu);
            }
        } else if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().getMenuInflater().inflate(R.menu.photo_item_fragment_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Refresh checks that the activity is alive and that permission is still held.
        // restartLoader then drops loader 0 and queries again, and the new cursor goes through
        // bindCursor into setPhotos. True is returned even when nothing was started.
        if (id == R.id.action_refresh) {
            if(ThemeUtils.isActivityAlive(getActivity())) {
                if (EasyPermissions.hasPermissions(getContext(), PermissionUtils.storageAndReadPermissions)) {
                    if ((progressDialog != null) && progressDialog.isShowing() && getActivity() != null)
                        progressDialog.dismiss();
                    progressDialog = new LoadingDialog(getActivity());
                    progressDialog.show();
                    getLoaderManager().restartLoader(0, null, this);
                    setHasOptionsMenu(true);
                } else {
                    EasyPermissions.requestPermissions(this, getResources().getString(R.string.read_extrenal), 120, PermissionUtils.storageAndReadPermissions);
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
