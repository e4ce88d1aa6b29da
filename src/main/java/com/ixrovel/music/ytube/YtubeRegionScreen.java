/*
 * Hosts one of two lists in the same container, chosen by the "FRAGMENT" extra: a value containing
 * "playlist" opens the user's playlists, while any other value or a missing extra opens the
 * country chooser. Both fragments report selections back to this activity. A chosen country is
 * saved to preferences, returned to the caller and ends the screen. A chosen playlist starts
 * YtubePlaylistItemScreen with its id and title. Ad loading, Up and back handling match
 * YtubePlaylistItemScreen.
 */
package com.ixrovel.music.ytube;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import com.crashlytics.android.Crashlytics;
import com.ggmxp.media.videoplayer.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.api.services.youtube.model.I18nRegion;
import com.google.api.services.youtube.model.Playlist;
import com.ixrovel.music.videoplayer.PrefsHelper;
import com.ixrovel.music.ytube.playlist.YTubePlayListFragment;
import com.ixrovel.music.ytube.region.YTubeRegionItemFragment;
import com.ixrovel.themelibrary.RemoteConfigHelper;
import com.ixrovel.themelibrary.ThemeUtils;

public class YtubeRegionScreen extends AppCompatActivity implements
        YTubePlayListFragment.OnListFragmentInteractionListener,
        YTubeRegionItemFragment.OnListFragmentInteractionListener {

    private Toolbar toolbar;
    /**
     * The name of the intent extra read in onCreate, not a value to compare against.
     */
    public static String FRAGMENT = "FRAGMENT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ThemeUtils.applyTheme(YtubeRegionScreen.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ytube_region_screen);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            findViewById(R.id.gradientShadow).setVisibility(View.GONE);
        }

        String fragmentToOpen= getIntent().getStringExtra(FRAGMENT);
        // The match is a case-sensitive substring test: "myplaylist" selects the playlist screen,
        // but "Playlist" or null falls through to the country chooser.
        if(fragmentToOpen!=null && fragmentToOpen.contains("playlist"))
        {
            getSupportActionBar().setTitle("My playlist");
            openYTubePlaylistFragment();
        }
        else {
            getSupportActionBar().setTitle("Choose country");
            openYTubeRegionFragment();
        }

        loadAds();

    }

    /**
     * Once registered, each back stack change that leaves entries pops one more. If the container
     * then holds a YTubePlayListFragment, the toolbar title is reset to "My playlist".
     * popBackStack is asynchronous, so the lookup on the next line sees the container before that
     * pop has run.
     */
    private void setBackPressEvent() {

        final android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        fm.addOnBackStackChangedListener(new android.support.v4.app.FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    fm.popBackStack();
                    final Fragment mFragment = getSupportFragmentManager().findFragmentById(R.id.container);
                    if(mFragment!=null && mFragment instanceof YTubePlayListFragment)
                    {
                        if(toolbar!=null)
                            toolbar.setTitle("My playlist");
                    }

                }
            }
        });

    }

    /**
     * Uses plain commit, which throws IllegalStateException if state has already been saved. Here
     * it is reached only from onCreate, before that can happen.
     */
    private void openYTubePlaylistFragment() {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, YTubePlayListFragment.newInstance(1), "playlist");
        ft.commit();
    }

    private void openYTubeRegionFragment() {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Same container as the playlist fragment, with the tag "datafragment" and one column.
        ft.replace(R.id.container, YTubeRegionItemFragment.newInstance(1), "datafragment");
        ft.commitAllowingStateLoss();
    }

    /**
     * A country is accepted only when item.getSnippet().getName() is non-empty. The preference stores
     * item.getSnippet().getGl(), while the result extra and the toast use item.getSnippet().getName().
     */
    @Override
    public void onRegionListFragmentInteraction(I18nRegion item) {

        String regionName= item.getSnippet().getName();

        if(!TextUtils.isEmpty(regionName))
        {
            // Preferences and both toasts use the application context, which outlives this
            // activity once finish() runs.
            PrefsHelper.putString(getApplicationContext(), "REGION_CODE", item.getSnippet().getGl());
            Intent data = new Intent();
            data.putExtra("REGION", regionName);
            // A caller that started this screen for a result reads the chosen name from the
            // "REGION" extra.
            setResult(RESULT_OK, data);
            Toast mToastToShow = Toasty.success(getApplicationContext(), "Thanks! "+regionName+ " region saved for online video", Toast.LENGTH_SHORT);
            // Centres the toast vertically with zero x and y offsets.
            mToastToShow.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            mToastToShow.show();
            // The screen closes only on success. After an empty name it stays open so the user can
            // pick again.
            finish();
        }
        else
        {
            // No result is set on this path, so the caller gets the default RESULT_CANCELED when
            // the screen is later closed by other means. The blank name is also logged to
            // Crashlytics as a non-fatal.
            Toasty.error(getApplicationContext(),"Sorry! error in change country.").show();
            Crashlytics.logException(new Throwable("blank country in online search"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Same ad handling as YtubePlaylistItemScreen. Any exception, including a missing adView, is
     * swallowed.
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

    /**
     * Passes the playlist id getId() as "ID" and getSnippet().getTitle() as "NAME". These are the keys
     * YtubePlaylistItemScreen reads.
     */
    @Override
    public void onYTubePlaylistFragmentInteraction(Playlist item) {

        Intent videoIntent = new Intent(this, YtubePlaylistItemScreen.class);
        videoIntent.putExtra("ID", item.getId());
        videoIntent.putExtra("NAME", item.getSnippet().getTitle());
        startActivity(videoIntent);
    }


    @Override
    public void onBackPressed()
    {
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();

        // Pops one back stack entry when one exists; with an empty stack, back finishes the
        // activity and returns whatever result was last set.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
        {
            fm.popBackStack();
        }
        else {
            super.onBackPressed();
        }
    }
}
