/*
 * Shows one album's photos. It themes the window, puts the BUCKET_NAME extra in the toolbar title,
 * and places a PhotosFragment in R.id.content, built either for a single file path or for the
 * bucket_id extra. When the fragment reports a selection through onSelectionChanged, the list and
 * position are handed to FullScreenPhotos. RemoteConfigHelper decides whether the ad banner is
 * shown or hidden, and leaving by back or Up plays a custom exit animation.
 */
package com.ixrovel.photosgallery;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixrovel.photosgallery.album.PhotoGridFragment;
import com.ixrovel.photosgallery.mediadatastore.MediaStoreData;
import com.ixrovel.photosgallery.photo.PhotosFragment;
import com.ixrovel.themelibrary.BaseThemeActivity;
import com.ixrovel.themelibrary.RemoteConfigHelper;
import com.ixrovel.themelibrary.ThemeUtils;

import java.util.ArrayList;

public class PhotoAlbumDetailActivity extends BaseThemeActivity implements PhotoGridFragment.OnListFragmentInteractionListener, PhotosFragment.MediaSelectionListener {


    private Toolbar toolbar;
    public boolean adLoaded = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the views inflated from
        // the layout pick it up.
        ThemeUtils.applyTheme(PhotoAlbumDetailActivity.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_album_detail);
        // The album list waits for RESULT_OK (request 1234) to reload counts changed by deletes here.
        setResult(RESULT_OK);

        // Find the toolbar view inside the activity layout
        toolbar = findViewById(R.id.toolbar);
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        // Make sure the toolbar exists in the activity and is not null
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // From API 21 on, the gradient shadow view is hidden; on older versions it stays visible.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.gradientShadow).setVisibility(View.GONE);
        }

        String bucketId = getIntent().getStringExtra("bucket_id");
        String filePath = getIntent().getStringExtra("path");
        String albumName = getIntent().getStringExtra("BUCKET_NAME");
        getSupportActionBar().setTitle(albumName);
        PhotosFragment photosFragment = null;

        // TextUtils.isEmpty treats both null and "" as empty, so any non-empty path extra wins and
        // bucket_id is then ignored: the fragment gets no bucket list and the flag true. Otherwise
        // the bucket id is wrapped in a one-element array, and a missing bucket_id gives an array
        // that holds null.
        if (!TextUtils.isEmpty(filePath)) {
            photosFragment = PhotosFragment.newInstance(0, null, true);
        } else {
            photosFragment = PhotosFragment.newInstance(0, new String[]{bucketId}, false);
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content, photosFragment);
        fragmentTransaction.commit();

        loadAd();
    }

    private void loadAd() {
        AdView mAdView = findViewById(R.id.adView);

        // Any exception while checking the remote setting or building and sending the request
        // falls through to hiding the banner.
        try {
            if (RemoteConfigHelper.areAdsEnabled(PhotoAlbumDetailActivity.this)) {
                mAdView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                mAdView.loadAd(adRequest);
            } else {
                mAdView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            mAdView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // This runs after super.onBackPressed, so the scale and push-down animation replaces the
        // default transition of the finishing activity.
        overridePendingTransition( R.anim.scale_to_center,R.anim.push_down_out);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button goes through onBackPressed so it gets the same exit animation as the back
        // key.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onSelectionChanged(ArrayList<MediaStoreData> mediaFiles, int selPos) {
        // The whole list and the chosen position are passed on, so the viewer starts at that item.
        FullScreenPhotos.launch(PhotoAlbumDetailActivity.this, FullScreenPhotos.class, mediaFiles, selPos);
    }

}
