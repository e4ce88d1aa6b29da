/*
 * Shows the entries of one playlist, whose id and display name arrive in the "ID" and "NAME"
 * intent extras. onCreate puts a YtubePlaylistItemFragment built from the id into the container,
 * titles the toolbar with the name, and shows or hides the banner ad according to
 * RemoteConfigHelper. A tapped entry comes back through onYTubePlayListItemFragmentInteraction,
 * which opens YPlayerActivity for that entry's video id. Up and back pop a fragment back stack
 * entry if there is one, and otherwise close the activity.
 */
package com.ixrovel.music.ytube;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.ggmxp.media.videoplayer.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.api.services.youtube.model.PlaylistItem;
import com.ixrovel.music.ytube.playlist.YtubePlaylistItemFragment;
import com.ixrovel.themelibrary.RemoteConfigHelper;
import com.ixrovel.themelibrary.ThemeUtils;

public class YtubePlaylistItemScreen extends AppCompatActivity implements YtubePlaylistItemFragment.OnListFragmentInteractionListener {

    private Toolbar toolbar;
    public static String FRAGMENT = "FRAGMENT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Called ahead of super.onCreate and setContentView, so whatever it changes on the
        // activity is in place before the layout is inflated.
        ThemeUtils.applyTheme(YtubePlaylistItemScreen.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ytube_region_screen);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The gradientShadow view is hidden on Lollipop and newer and stays visible on older
        // releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            findViewById(R.id.gradientShadow).setVisibility(View.GONE);
        }

        String id= getIntent().getStringExtra("ID");
        String name= getIntent().getStringExtra("NAME");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The transaction is not added to the back stack, so back with only this fragment showing
        // closes the activity. It runs on every onCreate, including recreation, and
        // commitAllowingStateLoss lets it commit even after state has been saved.
        ft.replace(R.id.container, YtubePlaylistItemFragment.newInstance(id,1), "playlistitefragment");
        ft.commitAllowingStateLoss();

        getSupportActionBar().setTitle(name);
        loadAds();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up is routed through onBackPressed so it follows the same back stack rules, and the item
        // then still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Any exception, such as a NullPointerException when the layout has no adView, is swallowed
     * and leaves the ad area as it was.
     */
    private void loadAds() {
        try {

            AdView mAdView = (AdView) findViewById(R.id.adView);

            if(RemoteConfigHelper.areAdsEnabled(this)) {
                mAdView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                mAdView.loadAd(adRequest);
            }
            else {
                mAdView.setVisibility(View.GONE);
            }



        } catch (Exception e) {
        }

    }


    @Override
    public void onYTubePlayListItemFragmentInteraction(PlaylistItem item) {
        Intent videoIntent = new Intent(this, YPlayerActivity.class);
        // The empty-string concatenation turns a null video id into the text "null" rather than
        // passing null.
        videoIntent.putExtra("VIDEO_CODE", ""+item.getSnippet().getResourceId().getVideoId());
        startActivity(videoIntent);
    }


    @Override
    public void onBackPressed()
    {
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();

        // Pops one entry when the support back stack holds any; with zero entries the default back
        // handling finishes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
        {
            fm.popBackStack();
        }
        else {
            super.onBackPressed();
        }
    }
}
