/*
 * Shows the videos of one folder in a VideoListFragment and starts the player when the list asks
 * for it, with no PIN step. Title, path and bucket id come from the launching intent and are
 * restored from saved state on recreation, while the coming_from extra is always read from the
 * intent. The value "status" selects a differently configured list. resultChanged is set when the
 * list reports a change and becomes RESULT_OK when the screen is closed through Back or Up.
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.velvodor.fenster.exoplayer.ExoVideoPlayerActivity;
import com.velvodor.fenster.helper.ExoPlayerDataHolder;
import com.velvodor.fenster.model.VideoFileInfo;
import com.ixrovel.music.fragments.VideoListFragment;
import com.ixrovel.themelibrary.BaseThemeActivity;
import com.ixrovel.themelibrary.RemoteConfigHelper;
import com.ixrovel.themelibrary.ThemeUtils;

import java.util.List;

public class VideoActivity extends BaseThemeActivity implements VideoListFragment.VideoActionListener

{
    Toolbar toolbar;
    int columnCount = 1;
    String title = "Video(s)";
    String path, bucketId;
    public boolean resultChanged = false;
    private AdView adView;
    /**
     * Chooses which list variant showVideoFragment builds; it is not saved in the Bundle but read
     * again from the intent on recreation.
     */
    private String comingFrom = "";


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if(savedInstanceState == null)
        {
            if(getIntent()!=null)
            {
                title = getIntent().getStringExtra("Title");
                path = getIntent().getStringExtra("Path");
                bucketId = getIntent().getStringExtra("bucket_id");
                comingFrom = getIntent().getStringExtra("coming_from");
                // Only a fresh start adds the fragment; on recreation the fragment manager
                // restores the one already in the container.
                showVideoFragment();
            }
        }
        else
        {
            title = savedInstanceState.getString("Title");
            path = savedInstanceState.getString("Path");
            bucketId = savedInstanceState.getString("bucket_id");
            resultChanged = savedInstanceState.getBoolean("resultChanged");
            // Taken from the launching intent, which is still available after recreation, because
            // onSaveInstanceState does not store it.
            comingFrom = getIntent().getStringExtra("coming_from");
        }

        // A missing Title extra falls back to "Videos", not to the field's initial value, because
        // the assignment above has already replaced it with null.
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
        // Unlike PrivateVideoActivity, the banner is set up last, since no lock screen needs it
        // hidden.
        setupAdView();
    }

    private void setupAdView()
    {
        try
        {
            adView = findViewById(R.id.adView);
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


    private void showVideoFragment() {
        // The isEmpty check guards against a missing extra, since getStringExtra returns null and
        // equalsIgnoreCase would then throw; matching "Status" in any case selects the
        // six-argument list with its last flag set.
        if(!TextUtils.isEmpty(comingFrom) && comingFrom.equalsIgnoreCase("status")) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container,VideoListFragment.newInstance(1,path,bucketId,false,false,true));
            // Plain commit() is allowed here because it runs in onCreate, before any state has
            // been saved.
            transaction.commit();
        }
        else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Every other source, including a missing coming_from, gets the four-argument list.
            transaction.replace(R.id.container,VideoListFragment.newInstance(1,path,bucketId,false));
            transaction.commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putString("Path",path);
        outState.putString("Title",title);
        outState.putString("bucket_id",bucketId);
        outState.putInt("colom_count",columnCount);
        // As in PrivateVideoActivity, the column count is saved but not read back in onCreate.
        outState.putBoolean("resultChanged",resultChanged);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // Up goes through onBackPressed so that it returns the same result as the Back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent();
        // RESULT_OK signals the caller to refresh, because onListChanged fired while this screen
        // was open.
        if (resultChanged)
            setResult(Activity.RESULT_OK, intent);
        else
            setResult(Activity.RESULT_CANCELED, intent);
        finish();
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
            Intent i_video = new Intent(VideoActivity.this, ExoVideoPlayerActivity.class);
            // The list goes through ExoPlayerDataHolder, not the intent, and the player starts at
            // the given position.
            ExoPlayerDataHolder.setVideoList(objects);
            i_video.putExtra("POS", position);
            i_video.putExtra("DURATION", 0L);
            startActivity(i_video);
        }
        else
        {
            // A null or empty list only shows a toast and starts no player.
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
}
