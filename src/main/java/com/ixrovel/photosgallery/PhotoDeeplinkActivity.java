package com.ixrovel.photosgallery;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.ixrovel.photosgallery.mediadatastore.MediaStoreData;
import com.ixrovel.photosgallery.mediadatastore.MediaStoreLoader;
import com.ixrovel.photosgallery.utils.MediaUtils;
import com.ixrovel.themelibrary.PermissionUtils;
import com.ixrovel.themelibrary.ThemeUtils;
import com.ixrovel.themelibrary.ui.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Opens an incoming image URI full screen, among the other photos of its bucket when they can be
 * found. It falls back to the single file otherwise.
 */
public class PhotoDeeplinkActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<List<MediaStoreData>>, EasyPermissions.PermissionCallbacks {

    /**
     * This holds whatever MediaUtils.getBucketId returned. It is null when that lookup threw, and
     * both null and 0 mean "no filter".
     */
    private Long bucketId = 0L;
    private LoadingDialog progressDialog;
    private Uri dataUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.applyTheme(PhotoDeeplinkActivity.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_deeplink);
        /*Pump up progress dialog*/
        progressDialog = new LoadingDialog(this);
        progressDialog.show();

        // This must run before initLoader, because onCreateLoader reads bucketId and showMediaList
        // reads dataUri.
        resolveBucketId();
        if (EasyPermissions.hasPermissions(this, PermissionUtils.storageAndReadPermissions)) {
            getSupportLoaderManager().initLoader(R.id.loader_id_media_store_data, null, this);
        } else {
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.read_extrenal), 120, PermissionUtils.storageAndReadPermissions);
        }

    }

    private Long getBucketIdFromUri(Uri uri) {
        try {
            // Any failure, including a null URI, becomes null instead of an exception.
            return MediaUtils.getBucketId(getApplicationContext(), uri);
        } catch (Exception e) {
            return null;
        }
    }


    @Override
    public Loader<List<MediaStoreData>> onCreateLoader(int id, Bundle args) {
        MediaStoreLoader mediaStoreLoader;
        /*if we don't have the bucket id, load all media in the gallery but if we have that load all media related to that bucketId*/
        if (bucketId == null || bucketId == 0L) {
            mediaStoreLoader = new MediaStoreLoader(getApplicationContext(), null, false);
        } else {
            String[] bucketIds = {"" + bucketId};
            mediaStoreLoader = new MediaStoreLoader(getApplicationContext(), bucketIds, false);
        }

        return mediaStoreLoader;
    }

    @Override
    public void onLoadFinished(Loader<List<MediaStoreData>> loader, List<MediaStoreData> data) {
        showMediaList(loader, data);
    }


    @Override
    public void onLoaderReset(Loader<List<MediaStoreData>> loader) {
    }


    public void showMediaList(Loader<List<MediaStoreData>> loader, List<MediaStoreData> data) {
        try {
            // If the lookup or the launch throws (for example when dataUri is null), the fallback
            // opens the URI as a single file.
            int mPosition = findMediaIndex(data, dataUri);
            /*Dismiss progress dialog*/
            dismissProgress();
            FullScreenPhotos.launch(this, FullScreenPhotos.class, data, mPosition);
            // Finished in both paths so that the deeplink activity never stays in the back stack.
            finish();
        } catch (Exception e) {
            openFromIntentUri();
        }
    }

    /*Play media item when the playing item is not in gallery*/
    private void openFromIntentUri() {
        try {
            // Builds a one-item list so that FullScreenPhotos can open a file missing from the
            // loaded media. File.length() is 0 if the path does not exist.
            ArrayList<MediaStoreData> mediaStoreData = new ArrayList<>();
            dataUri = getIntent().getData();
            String path = getPathFromUri(dataUri);
            File f = new File(path);

            MediaStoreData data = new MediaStoreData(0, path, f.length(), null, 0, 0, 0, null);

            mediaStoreData.add(data);
            /*Finally, play the item as you like*/
            FullScreenPhotos.launch(this, FullScreenPhotos.class, mediaStoreData, 0);
            finish();
        } catch (Exception e) {
            // Reached when the URI cannot be resolved to a path; the user sees a message and the
            // activity closes.
            es.dmoral.toasty.Toasty.error(getApplicationContext(), "Error! Sorry for inconvenience.", Toast.LENGTH_LONG, true).show();
            finish();
        }
    }


    /***
     * find where is the playing media in the gallery
     ***/
    private int findMediaIndex(List<MediaStoreData> mediaList, Uri mUri) {
        String name = MediaUtils.getFileName(getApplicationContext(), mUri);
        // The first item whose path contains the file name wins. When nothing matches, or the name
        // is null, this throws, and showMediaList opens the URI alone.
        for (int i = 0; i < mediaList.size(); i++) {
            if (mediaList.get(i).path.contains(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException(name + " is not in the gallery");
    }

    private void dismissProgress() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (!this.isDestroyed()) {
                if ((progressDialog != null) && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        } else if (!this.isFinishing()) {
            if ((progressDialog != null) && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }


    /*Get the absolute path of the playing file/media*/
    private String getPathFromUri(Uri uri) {
        Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        } else {
            // An empty cursor or a missing DATA column makes getString throw. The cursor is then
            // left unclosed and the caller's catch takes over.
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.getString(idx);
            cursor.close();
            return path;
        }
    }

    /**
     * Sets dataUri and bucketId from the launching intent and returns bucketId. It returns 0 only if
     * reading the intent itself throws.
     */
    public Long resolveBucketId() {
        Long resolvedId = 0L;
        try {
            Intent mIntent = getIntent();
            dataUri = mIntent.getData();
            bucketId = getBucketIdFromUri(mIntent.getData());
            resolvedId = bucketId;
        } catch (Exception ignored) {
        }
        return resolvedId;
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        getSupportLoaderManager().initLoader(R.id.loader_id_media_store_data, null, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what triggers onPermissionsGranted/onPermissionsDenied
        // for request 120.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only a permanent denial leads to the system settings screen. Otherwise nothing can load,
        // so the activity closes.
        if (perms != null && EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        } else {
            dismissProgress();
            finish();
        }
    }
}
