package com.ixrovel.music.ytube;

import android.os.Bundle;

import com.ggmxp.media.videoplayer.R;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.api.services.youtube.model.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the video of the VIDEO_CODE extra. When the screen was opened from a list (yTubeDataHolder),
 * the whole list is queued, starting at that video.
 */
public class YPlayerActivity extends YouTubeFailureRecoveryActivity {

    private YouTubePlayerView playerView;
    YouTubePlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yplayer);
        playerView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        playerView.initialize(YTubeConstant.DEVELOPER_KEY, this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        player = youTubePlayer;
        if (wasRestored) return;
        String videoCode = getIntent().getStringExtra("VIDEO_CODE");
        List<Video> videos = yTubeDataHolder.getData();
        List<String> ids = new ArrayList<>();
        if (videos != null) {
            for (Video video : videos) ids.add(video.getId());
        }
        int start = ids.indexOf(videoCode);
        if (start < 0) {
            player.loadVideo(videoCode);
        } else {
            player.loadVideos(ids, start, 0);
        }
    }

    @Override
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return playerView;
    }
}
