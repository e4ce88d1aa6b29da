/*
 * Shows the videos of one folder behind a PIN screen, swapping PinLockFragment,
 * RecoveryPinFragment and VideoListFragment in the same container as the fragments report back
 * through the listener methods. A fresh start always opens the lock screen, and only onPinSet with
 * an empty PIN, onPinChanged with a recovery email stored, or onPinUpdated shows the list. The
 * banner is hidden while the lock or recovery screen is up and shown again with the list if ads
 * are enabled, and a preloaded interstitial is shown at that point. A change reported by the list
 * sets resultChanged, which turns into RESULT_OK when the activity is closed.
 */
package com.ixrovel.music.videoplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.ggmxp.media.videoplayer.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.velvodor.fenster.activity.MyApplication;
import com.velvodor.fenster.exoplayer.ExoVideoPlayerActivity;
import com.velvodor.fenster.helper.ExoPlayerDataHolder;
import com.velvodor.fenster.model.VideoFileInfo;
import com.ixrovel.music.applock.PinLockFragment;
import com.ixrovel.music.applock.RecoveryPinFragment;
import com.ixrovel.music.fragments.VideoListFragment;
import com.ixrovel.themelibrary.BaseThemeActivity;
import com.ixrovel.themelibrary.RemoteConfigHelper;
import com.ixrovel.themelibrary.SharedPrefs;
import com.ixrovel.themelibrary.ThemeUtils;

import java.util.List;

public class PrivateVideoActivity extends BaseThemeActivity implements PinLockFragment.PinLockListener, RecoveryPinFragment.RecoveryListener,
        VideoListFragment.VideoActionListener
{
    Toolbar toolbar;
    int columnCount = 1;
    String title = "Video(s)";
    String path, bucketId;
    /**
     * Set by onListChanged and saved across recreation, so the caller still gets RESULT_OK after a
     * rotation.
     */
    public boolean resultChanged = false;

    private AdView adView;
    private InterstitialAd interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Runs before showLockFragment so that adView is already found; hideAdView does nothing
        // while adView is null, and the banner would otherwise stay visible over the lock screen.
        setupAdView();

        if(savedInstanceState == null)
        {
            // Only a fresh start shows the lock screen; on recreation the fragment manager
            // restores whichever screen was showing.
            if(getIntent()!=null)
            {
                title = getIntent().getStringExtra("Title");
                path = getIntent().getStringExtra("Path");
                bucketId = getIntent().getStringExtra("bucket_id");
                showLockFragment();
            }
        }
        else
        {
            title = savedInstanceState.getString("Title");
            path = savedInstanceState.getString("Path");
            bucketId = savedInstanceState.getString("bucket_id");
            resultChanged = savedInstanceState.getBoolean("resultChanged");
            // The restored fragment may be a lock screen; the banner shows only over the list.
            if (!(getSupportFragmentManager().findFragmentById(R.id.container) instanceof VideoListFragment))
                hideAdView();
        }

        if(title!=null)
            toolbar.setTitle(title);
        else
            toolbar.setTitle("Videos");

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            findViewById(R.id.gradientShadow).setVisibility(View.GONE);
        }
        // Starts loading the interstitial early so it may be ready by the time the PIN is accepted
        // and showVideoList runs.
        loadInterstitialAd();
    }

    private void setupAdView()
    {
        try
        {
            adView = findViewById(R.id.adView);
            // If ads are disabled the banner is hidden and no request is sent; if anything here
            // throws, the banner is hidden as well.
            if(RemoteConfigHelper.areAdsEnabled(this)) {
                adView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } else {
                adView.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            adView.setVisibility(View.GONE);
        }
    }


    private void showLockFragment() {
        // Hide Ad while the fragment is visible
        hideAdView();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, PinLockFragment.newInstance(false));
        // The fragment callbacks may run after the state has been saved, so this commit avoids the
        // IllegalStateException that commit() would throw there, at the cost of the swap possibly
        // being lost on restore.
        transaction.commitAllowingStateLoss();
    }

    private void hideAdView() {
        if (adView != null) adView.setVisibility(View.GONE);
    }

    private void showAdIfAllowed() {
        // Needs both a found view and ads enabled; otherwise the banner keeps whatever visibility
        // it had.
        if (adView != null && RemoteConfigHelper.areAdsEnabled(this)) {
            adView.setVisibility(View.VISIBLE);
        }
    }


    private void showRecoveryFragment(String currentPIN)
    {
        // Hide Ad while the fragment is visible
        hideAdView();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // An empty PIN, as passed by onForgotPin, opens the recovery screen without a new PIN.
        transaction.replace(R.id.container, RecoveryPinFragment.newInstance(currentPIN));
        transaction.commitAllowingStateLoss();
    }

    private void showVideoList()
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The list is built with column count 1, this activity's path and bucket id, and the flag
        // pattern false, true, false, which differs from VideoActivity's plain list.
        transaction.replace(R.id.container, VideoListFragment.newInstance(1,path,bucketId,false,true,false));
        transaction.commitAllowingStateLoss();

        // Show the interstitial if it has loaded
        showInterstitialAd();

        showAdIfAllowed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putString("Path",path);
        outState.putString("Title",title);
        outState.putString("bucket_id",bucketId);
        // The column count is saved, but onCreate does not read it back.
        outState.putInt("colom_count",columnCount);
        outState.putBoolean("resultChanged",resultChanged);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // Sends the toolbar Up button through onBackPressed so that it sets the same result
            // and exit animation as the Back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent();
        // RESULT_OK tells the caller that the list changed while this screen was open; the intent
        // carries no extras.
        if (resultChanged)
            setResult(Activity.RESULT_OK, intent);
        else
            setResult(Activity.RESULT_CANCELED, intent);
        finish();
        // Runs after finish() so that the exit uses these animations instead of the default
        // transition.
        overridePendingTransition(R.anim.scale_to_center, R.anim.push_down_out);
    }

    @Override
    public void onListChanged()
    {
        resultChanged = true;
    }

    @Override
    public void playVideos(List<VideoFileInfo> objects, int position)
    {
        if(objects!=null && objects.size()>0)
        {
            Intent i_video = new Intent(PrivateVideoActivity.this, ExoVideoPlayerActivity.class);
            // The video list is handed over through ExoPlayerDataHolder, not the intent; only the
            // start position and DURATION go as extras.
            ExoPlayerDataHolder.setVideoList(objects);
            i_video.putExtra("POS", position);
            i_video.putExtra("DURATION", 0L);
            startActivity(i_video);
        }
        else
        {
            // A null or empty list shows a toast and starts no player.
            Toast.makeText(this, "Sorry! Seems That Video(s) list is empty", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPinSet(String pinPattern)
    {
        // A non-empty PIN goes on to the recovery screen, which receives the new PIN; an empty one
        // opens the list directly.
        if(!TextUtils.isEmpty(pinPattern))
        {
            showRecoveryFragment(pinPattern);
        }
        else
        {
            showVideoList();
        }
    }

    @Override
    public void onPinChanged(String pinPattern)
    {
        // With no recovery email stored, the changed PIN goes to the recovery screen first instead
        // of being saved here.
        if(TextUtils.isEmpty(SharedPrefs.getString(this, "PIN_RECOVERY_EMAILID")))
        {
            showRecoveryFragment(pinPattern);
        }
        else
        {
            // An empty PIN is not saved, but the list is opened anyway.
            if (!TextUtils.isEmpty(pinPattern))
            {
                SharedPrefs.putString(MyApplication.getAppContext(), "YOU_KNOW_THE",pinPattern);
                es.dmoral.toasty.Toasty.success(getApplicationContext(), "Pin has been modified successfully.",Toast.LENGTH_SHORT).show();
            }
            showVideoList();
        }

    }

    @Override
    public void onForgotPin()
    {
        showRecoveryFragment("");
    }

    @Override
    public void onRecoveryEmailSent()
    {
        // After recovery the user is sent back to the lock screen, not straight to the list.
        showLockFragment();
    }

    @Override
    public void onPinUpdated()
    {
        showVideoList();
    }

    public void showChangePinFragment()
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Reuses PinLockFragment with true, the change-PIN mode whose result arrives in
        // onPinChanged.
        transaction.replace(R.id.container, PinLockFragment.newInstance(true));
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shows Interstitial Ad
     */
    private void showInterstitialAd() {
        // Shows the ad only if it finished loading; if it is not loaded yet, or interstitials are
        // disabled and interstitialAd is null, nothing is shown and nothing reloads it.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
            });
        }
    }

    private void loadInterstitialAd() {
        // When interstitials are disabled, interstitialAd stays null, which showInterstitialAd
        // checks for.
        if (RemoteConfigHelper.isInterstitialEnabled(this)) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }
}
