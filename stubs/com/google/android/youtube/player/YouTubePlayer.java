// Stand-in for com.google.android.youtube.player.YouTubePlayer (YouTube Android Player API, not published):
// the player calls for playing one video or a list of video ids, and the initialization callbacks.
package com.google.android.youtube.player;

import java.util.List;

public interface YouTubePlayer {

    /** A view or fragment that can host a player. */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }

    /** Loads and plays the video. */
    void loadVideo(String videoId);

    /** Loads the video without playing it. */
    void cueVideo(String videoId);

    void loadVideos(List<String> videoIds);

    /** Plays the list from startIndex; timeMillis is the start time in that video. */
    void loadVideos(List<String> videoIds, int startIndex, int timeMillis);

    void cueVideos(List<String> videoIds);

    void play();

    void pause();

    boolean isPlaying();

    boolean hasNext();

    boolean hasPrevious();

    void next();

    void previous();

    /** Frees the player; it may not be used afterwards. */
    void release();
}
