/*
 * Wraps one ExoPlayer and the PlayerView it is bound to as a FloatingPlayer that plays a list of
 * local video files back to back. The constructor inflates the view, hides its playback controls
 * and attaches a player built by createPlayer. addListener both registers the listener and builds
 * the data source factory that play uses to turn each file path into a media source, so it has to
 * run before play. play concatenates the sources, optionally seeks to a saved window and position,
 * and prepares the player. release frees the player through the view.
 */
package com.velvodor.fenster.floating;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.velvodor.fenster.R;
import com.velvodor.fenster.activity.MyApplication;
import com.velvodor.fenster.model.VideoFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Floating player backed by ExoPlayer. Each instance has its own view and player.
 */
public class ExoFloatingPlayer implements FloatingPlayer {

    private PlayerView playerView;
    private ExoPlayer player;
    private int windowIndex;
    DataSource.Factory  dataSourceFactory;
    Context context;

    /**
     * Builds a player whose track selector uses adaptive selection, plus the given selector
     * parameters when params is not null; a null context falls back to the application context.
     */
    public static SimpleExoPlayer createPlayer(DefaultTrackSelector.Parameters params, Context context){
        Handler mainHandler = new Handler();
        DefaultTrackSelector trackSelector ;
        // Measures bandwidth during playback.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();

        trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        if (params != null) {
            trackSelector.setParameters(params);
        }
        return  new SimpleExoPlayer.Builder(context == null? MyApplication.getAppContext():context).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
    }

    public ExoFloatingPlayer(Context mCtx, DefaultTrackSelector.Parameters params) {
        context = mCtx;
        // Setup the video view
        playerView = (PlayerView) LayoutInflater.from(mCtx).inflate(R.layout.floating_exoplayer_view, null, false);
        playerView.setUseController(false);
        player = createPlayer(params, mCtx);
        playerView.setPlayer(player);
    }

    @Override
    public void addListener(Player.EventListener listener) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        dataSourceFactory =
                new DefaultDataSourceFactory(context, Util.getUserAgent(context, "exoplayer_rox_agent"), bandwidthMeter);
        player.addListener(listener);
    }

    @Override
    public PlayerView getPlayerView() {
        return playerView;
    }

    @Override
    public void release() {
        // The player is reached through the view, which holds the same instance the constructor
        // attached.
        playerView.getPlayer().release();
    }

    @Override
    public void play(int windowIndex, long position, List<VideoFileInfo> videoList) {
        // A null list only logs a non-fatal report to Crashlytics and leaves the player as it was.
        if (videoList == null) {
            Crashlytics.logException(new Throwable("Video List is Empty in Foating Player"));
        }else {

            List<ProgressiveMediaSource> mediaSources = new ArrayList<>();
            for (int i = 0; i < videoList.size(); i++) {
                String uri;
                try {
                    // Each path is percent-encoded, falling back to the raw path if encoding
                    // throws. Empty results are skipped, so a window index counts only the files
                    // kept, not positions in videoList.
                    uri = Uri.encode(videoList.get(i).file_path);
                } catch (Exception e) {
                    uri = videoList.get(i).file_path;
                }
                if (!TextUtils.isEmpty(uri)) {
                    ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(uri));
                    if (mediaSource != null) {
                        mediaSources.add(mediaSource);
                    }
                }
            }

            if (mediaSources != null && mediaSources.size() > 0) {
                // Prepare the player with the source.
                final ConcatenatingMediaSource concatenatedSource = new ConcatenatingMediaSource(mediaSources.toArray(new MediaSource[mediaSources.size()]));
                if (player != null) {
                    // Playback starts as soon as preparation finishes.
                    player.setPlayWhenReady(true);
                    this.windowIndex = windowIndex;
                    boolean haveResumePosition = false;
                    // -1 means no window to resume from
                    if (this.windowIndex != -1)
                    {
                        haveResumePosition = true;
                    }
                    if (haveResumePosition) {
                        // Seeking before prepare keeps the target, because resetPosition is passed
                        // as false below. For example, windowIndex 2 and position 5000 start the
                        // third kept file at 5 s. With -1 the seek is skipped and prepare resets
                        // to the start of the first file.
                        player.seekTo(windowIndex, position);
                    }
                    if (concatenatedSource != null) {
                        player.prepare(concatenatedSource, !haveResumePosition, false);
                    }
                }
            }
        }
    }
}
