/*
 * Hosts a FensterVideoFragment that plays one entry of a shared video list and keeps the toolbar
 * in step with it. onCreate takes the start index from the intent or the saved state, takes the
 * list from ExoPlayerDataHolder and installs the fragment. onPostCreate then attaches this
 * activity as the controller listener and starts playback, so it relies on onCreate having created
 * videoFragment. The fragment calls back to update the title, slide the toolbar with its
 * controller and switch to another index. The optional FROM extra is logged for analytics and
 * decides the result set on back press.
 */
package com.velvodor.fenster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.crashlytics.android.Crashlytics;
import com.velvodor.fenster.R;
import com.velvodor.fenster.controller.ControllerVisibilityListener;
import com.velvodor.fenster.helper.AudioHelper;
import com.velvodor.fenster.helper.ExoPlayerDataHolder;
import com.velvodor.fenster.model.VideoFileInfo;
import com.velvodor.fenster.play.FensterVideoFragment;
import com.velvodor.fenster.services.ServiceUtils;
import com.ixrovel.themelibrary.AnalyticsUtils;

import java.util.List;

public class VideoPlayerActivity extends AppCompatActivity implements ControllerVisibilityListener, FensterVideoFragment.VideoFragmentListener {
    int position = 0;
    List<VideoFileInfo> videoList;
    FensterVideoFragment videoFragment;
    Toolbar toolbar;
    /**
     * Value of the FROM extra; it may be null when the intent has none, and the TextUtils.isEmpty
     * checks treat null like empty.
     */
    public String fromSource = "";

    protected void onCreate(Bundle savedInstanceState) {
        // AudioHelper.muted is static, so it is cleared both here and in onDestroy to start each
        // player unmuted.
        AudioHelper.muted = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.textureactivity_video_player);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundResource(R.drawable.gradient_reverse_bg);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only the index has a different source on recreation; both branches read the list from
        // ExoPlayerDataHolder, so the holder must still hold it when the activity is restored.
        if (savedInstanceState == null) {
            position = getIntent().getIntExtra("POS", 0);
            videoList = ExoPlayerDataHolder.getVideoList();
        } else {
            position = savedInstanceState.getInt("POS", 0);
            videoList = ExoPlayerDataHolder.getVideoList();
        }

        fromSource = getIntent().getStringExtra("FROM");
        if(!TextUtils.isEmpty(fromSource))
        {
            logSourceEvent(fromSource);
        }



        // The fragment is replaced on every onCreate, including after recreation, so the new
        // instance is built from the current index and list.
        videoFragment = FensterVideoFragment.newInstance(position, videoList);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.containerFrame, videoFragment);
        transaction.commit();
    }


    /**
     * Records where the player was opened from, both in Crashlytics and as a CUSTOM_EVENT
     * analytics event; errors are swallowed so logging cannot stop onCreate.
     */
    private void logSourceEvent(String from)
    {
        try {
            Crashlytics.log(from);

            Bundle bundle = new Bundle();
            bundle.putString("from", from);
            AnalyticsUtils.logEvent(getApplicationContext(), "CUSTOM_EVENT", bundle);
        } catch (Exception ignored) {}

    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the index of the current item, which changes as onVideoIndexSelected switches
        // videos.
        outState.putInt("POS", position);

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {


        super.onRestoreInstanceState(savedInstanceState);
        // Reads the same POS value that onCreate already took from savedInstanceState.
        position = savedInstanceState.getInt("POS", 0);


    }

    @Override
    protected void onResume() {
        super.onResume();
        ServiceUtils.refreshService(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate finishes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        videoFragment.setControllerVisibilityListener(VideoPlayerActivity.this);
        // Runs after onCreate, so videoFragment is already set; playback starts at the index taken
        // from the intent or the saved state.
        videoFragment.playVideoAt(videoList, position);
    }


    @Override
    public void onControllerShown(boolean isShown) {

    }

    @Override
    public void onControllerVisibilityChanged(int visibility) {
        // Both directions wait 400 ms before animating. Visible slides the toolbar back to
        // translation 0; hidden moves it up by its bottom coordinate, e.g. a toolbar with bottom
        // 168 px is shifted to -168 so it sits above the screen.
        if (visibility == View.VISIBLE) {
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (toolbar != null) {
                        toolbar.animate().translationY(0)
                                .setInterpolator(new DecelerateInterpolator()).start();
                    }
                }
            }, 400);

        } else {

            new android.os.Handler().postDelayed(new Runnable() {
                public void run() {


                    toolbar.animate().translationY(-toolbar.getBottom())
                            .setInterpolator(new AccelerateInterpolator()).start();
                }
            }, 400);
        }
    }

    @Override
    public void onVideoTitleChanged(String title) {

        toolbar.setTitle(title);
    }

    @Override
    public void onVideoIndexSelected(int position) {
        this.position = position;
        if (videoFragment != null) {
            videoFragment.playVideoAt(videoList, position);
            videoFragment.toggleListPanel();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioHelper.muted = false;
    }

    @Override
    public void onBackPressed() {

        // When FROM is PLAYER_ERROR, compared ignoring case, the caller gets RESULT_CANCELED with
        // an empty intent before the normal back handling finishes the activity.
        if(!TextUtils.isEmpty(fromSource) && fromSource.equalsIgnoreCase("PLAYER_ERROR"))
        {
            setResult(RESULT_CANCELED,new Intent());
        }

        super.onBackPressed();
    }
}
