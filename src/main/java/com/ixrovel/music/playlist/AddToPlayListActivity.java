/*
 * Lets the user pick a playlist, either existing or newly created, for track ids given in the
 * starting intent, and returns that choice to the caller as a RESULT_OK intent instead of changing
 * the playlist itself. Playlists load through loader 1234 only once storage and read permissions
 * are held: PlaylistLoader queries PlaylistQuery, and onLoadFinished passes the list to
 * showPlaylists, which fills a PlaylistAdapter. A row tap comes back through onItemClick, while
 * the new-list button starts CreatePlaylist for request code 4, whose returned Uri
 * onActivityResult converts into the same kind of result. Both paths fill PLAYLIST, IDLIST and,
 * when present, ID.
 */
package com.ixrovel.music.playlist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.ixrovel.customview.WrapContentLinearLayoutManager;
import com.ixrovel.listener.TrackClickListener;
import com.ixrovel.loader.WrappedAsyncTaskLoader;
import com.ixrovel.music.CreatePlaylist;
import com.ixrovel.music.R;
import com.ixrovel.themelibrary.PermissionUtils;
import com.ixrovel.themelibrary.ThemeUtils;

import es.dmoral.toasty.Toasty;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import java.util.ArrayList;
import java.util.List;

public class AddToPlayListActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<ArrayList<Playlist>>,TrackClickListener,EasyPermissions.PermissionCallbacks {

    protected Toolbar toolbar;
    private RecyclerView recyclerView;
    private PlaylistAdapter adapter;
    /**
     * Set only when the loader delivers a non-empty list; onItemClick looks up entries in it by
     * adapter position.
     */
    private ArrayList<Playlist> playlists;
    /**
     * Raw "ID" extra: it forms the album-art Uri and is forwarded in the result parsed as an int.
     */
    private String playlistId;
    /**
     * The "IDLIST" extra, passed back unchanged in every result intent.
     */
    private long[] trackIds;
    private ImageView albumArt;
    private TextView titleView;

    @Override
    public void onLoadFinished(Loader<ArrayList<Playlist>> loader, ArrayList<Playlist> data) {
        showPlaylists(loader, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_play_list);

        recyclerView=(RecyclerView)findViewById(R.id.recyclerViewplaylist);
        albumArt=(ImageView)findViewById(R.id.imageViewAlbum);
        titleView=(TextView)findViewById(R.id.textView);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        updateNavigationIcon(toolbar);

        TextView toolbarTitle = ((TextView) toolbar.findViewById(R.id.toolbar_title));
        toolbarTitle.setText(getResources().getString(R.string.add_to_playlist));
        // The title goes into the toolbar's own toolbar_title view, so the action bar's built-in
        // title is switched off to keep it from showing twice.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        String name = getIntent().getStringExtra("NAME");
        playlistId = getIntent().getStringExtra("ID");
        trackIds = getIntent().getLongArrayExtra("IDLIST");

        // The name extra is optional; when it is null or empty, the layout's own text stays.
        if(titleView!=null && !TextUtils.isEmpty(name))
            titleView.setText(name);

        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getApplicationContext(),LinearLayoutManager.VERTICAL,false));


        // Without the storage-and-read permissions, request code 120 is sent instead, and loading
        // starts later from onPermissionsGranted.
        if (EasyPermissions.hasPermissions(this, PermissionUtils.storageAndReadPermissions)) {
            loadData();
        } else {
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.write_extrenal),
                    120, PermissionUtils.storageAndReadPermissions);
        }



        // Album art is requested only when an ID extra arrived.
        if(!TextUtils.isEmpty(playlistId))
        {
          loadAlbumArt(playlistId);

        }

        findViewById(R.id.newlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchCreatePlaylist();
            }
        });

    }

    /**
     * Creating a playlist needs STORAGE_PERMISSIONS under request code 122. When 122 is granted,
     * this method runs again and opens the create screen.
     */
    @AfterPermissionGranted(122)
    private void launchCreatePlaylist() {
        if (EasyPermissions.hasPermissions(this, PermissionUtils.storagePermissions))
        {
            Intent intenCreatePlaylist = new Intent();
            intenCreatePlaylist.setClass(this, CreatePlaylist.class);
            // Request code 4 is the one onActivityResult handles, turning the new playlist into
            // this screen's result.
            startActivityForResult(intenCreatePlaylist, 4);
        } else {

            EasyPermissions.requestPermissions(this, getResources().getString(R.string.write_extrenal),
                    122, PermissionUtils.storagePermissions);
        }

    }

    private void loadData() {

        // Loader id 1234 is reused: the first call creates the loader, and later calls, such as
        // after a permission grant, restart it so the playlists are queried again instead of
        // redelivering the old list.
        Loader loader = getSupportLoaderManager().getLoader(1234);

        if (loader == null) {
            getSupportLoaderManager().initLoader(1234, null, this);
        } else {
            getSupportLoaderManager().restartLoader(1234, null, this);
        }

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // EasyPermissions calls this for any granted request code, so granting 122 also reloads
        // the list, while its @AfterPermissionGranted annotation reruns launchCreatePlaylist.
        loadData();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // Only the first denied permission name appears in the error toast; a null or empty list
        // shows nothing.
        if (list != null && list.size() > 0)
            Toasty.error(getApplicationContext(), list.get(0), Toast.LENGTH_SHORT).show();
    }


    @Override
    public Loader<ArrayList<Playlist>> onCreateLoader(int id, Bundle args) {
        return new PlaylistLoader(this);
    }

    public void showPlaylists(Loader<ArrayList<Playlist>> loader, ArrayList<Playlist> data) {
        // For a null or empty result, no adapter is set and the disclaimer view is hidden;
        // playlists keeps whatever it held before.
        if(data!=null && data.size()>0) {
            this.playlists=data;
            adapter = new PlaylistAdapter(this, this, data);
            recyclerView.setAdapter(adapter);
        }
        else
        {
            findViewById(R.id.disclaimer).setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }




    /**
     * Being a static nested class, the loader holds no implicit reference to the activity and
     * reads through the context given to its constructor; its result reaches onLoadFinished.
     */
    private static class PlaylistLoader
            extends WrappedAsyncTaskLoader<ArrayList<Playlist>> {

        @Override
        public ArrayList<Playlist> loadInBackground() {
                return loadPlaylists();
        }

        public PlaylistLoader(Context context) {
            super(context);
        }


        /**
         * @param context The {@link Context} to use
         * @return The playlists for the device
         */
        private static ArrayList<Playlist> queryPlaylists(Context context) {
            // Copies PlaylistQuery's list into a fresh one, so with no permission or no rows the
            // result is empty rather than null.
            ArrayList<Playlist> playlists = new ArrayList<>();
            playlists.addAll(PlaylistQuery.getPlaylists(context));

            return playlists;
        }


        public ArrayList<Playlist> loadPlaylists() {
            return queryPlaylists(getContext());
        }


    }


    @Override
    public void onItemClick(int position) {


        // Any failure while building the result, such as a non-numeric ID extra or an unset
        // playlists list, is caught: the activity stays open, shows an error toast and logs the
        // exception to Crashlytics.
        try {
            Intent intent= new Intent();
             // PLAYLIST is the chosen playlist's id as a long; the string round-trip returns the
             // same number, so id 57 gives 57L.
             intent.putExtra("PLAYLIST",Long.parseLong(""+playlists.get(position).id));

            if(!TextUtils.isEmpty(playlistId))
            intent.putExtra("ID",Integer.parseInt(playlistId));

            intent.putExtra("IDLIST",trackIds);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            Toasty.error(getApplicationContext(), "Error, Try Again Later!",Toast.LENGTH_SHORT).show();
            Crashlytics.logException(new Throwable("Error in Adding in Playlist",e));
        }


    }

    private void loadAlbumArt(final String id) {

        if(!TextUtils.isEmpty(id))
        {

                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.ic_placeholder_small).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                Uri sArtworkUri = Uri.parse("content://media/external/audio/media/" + id + "/albumart");
                if (sArtworkUri != null && albumArt != null)
                    Glide.with(AddToPlayListActivity.this).setDefaultRequestOptions(options).load(sArtworkUri).thumbnail(0.6f).into(albumArt);

        }

    }

    private void updateNavigationIcon(Toolbar toolbar){
        // The white close icon is used when the theme index is one of the gradient themes, in
        // night mode, or when the gradient theme flag is on; every other theme gets the grey icon.
        if (ThemeUtils.containsId(ThemeUtils.gradientThemeIds, ThemeUtils.getThemeIndex(this))){
            toolbar.setNavigationIcon(R.drawable.ic_close_white);
        } else if (ThemeUtils.isNightMode(this) || ThemeUtils.isGradientThemeEnabled(this)){
            toolbar.setNavigationIcon(R.drawable.ic_close_white);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_close_grey);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case 4:
                if (resultCode == RESULT_OK) {
                    try {
                        // The new playlist's id is the last path segment of the returned Uri, so a
                        // Uri ending in /57 gives 57L; a null data intent or a non-numeric segment
                        // is caught and only logged, and the activity stays open.
                        Uri playlistUri = data.getData();

                        Intent intent= new Intent();
                        intent.putExtra("PLAYLIST",Long.parseLong(playlistUri.getLastPathSegment()));

                        if(!TextUtils.isEmpty(playlistId))
                        intent.putExtra("ID",Integer.parseInt(playlistId));

                        intent.putExtra("IDLIST",trackIds);
                        setResult(RESULT_OK, intent);
                        finish();
                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                    }
                }
                break;

            default:
                break;
        }
        // super runs for every request code, after this screen has handled code 4.
        super.onActivityResult(requestCode, resultCode, data);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the screen without setting a result, so the caller receives the default
            // cancelled result.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and reruns @AfterPermissionGranted methods such as
        // launchCreatePlaylist.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
