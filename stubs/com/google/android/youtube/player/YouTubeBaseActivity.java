// Stand-in for com.google.android.youtube.player.YouTubeBaseActivity (YouTube Android Player API, not
// published): the activity that hosts YouTubePlayerViews; it pauses their players on stop, frees them on destroy.
package com.google.android.youtube.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class YouTubeBaseActivity extends Activity {

    private final List<YouTubePlayer> players = new ArrayList<>();

    /** Called by YouTubePlayerView when it hands out a player. */
    void addPlayer(YouTubePlayer player) {
        players.add(player);
    }

    @Override
    protected void onStop() {
        for (YouTubePlayer player : players) {
            player.pause();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        for (YouTubePlayer player : players) {
            player.release();
        }
        players.clear();
        super.onDestroy();
    }
}
