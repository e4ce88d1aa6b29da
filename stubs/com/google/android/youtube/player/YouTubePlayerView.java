// Stand-in for com.google.android.youtube.player.YouTubePlayerView (YouTube Android Player API, not
// published): a view whose player keeps the video id list, the current index and the playing state; no playback.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private PlainPlayer player;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Calls back at once: failure DEVELOPER_KEY_INVALID for an empty key, otherwise success with this
     * view's player (wasRestored is true when the view already had one).
     */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // Calls back at once without contacting the YouTube service, and any non-empty key passes;
        // the real player has the key checked.
        if (developerKey == null || developerKey.isEmpty()) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
            return;
        }
        boolean restored = player != null && !player.released;
        if (!restored) {
            player = new PlainPlayer();
            // Any other context is accepted here; the real view needs a YouTubeBaseActivity and
            // throws IllegalStateException otherwise.
            if (getContext() instanceof YouTubeBaseActivity) {
                ((YouTubeBaseActivity) getContext()).addPlayer(player);
            }
        }
        listener.onInitializationSuccess(this, player, restored);
    }

    private static class PlainPlayer implements YouTubePlayer {
        private List<String> videoIds = new ArrayList<>();
        private int index;
        private boolean playing;
        private boolean released;

        private void checkNotReleased() {
            if (released) {
                throw new IllegalStateException("This YouTubePlayer has been released");
            }
        }

        private void setList(List<String> ids, int startIndex, boolean play) {
            checkNotReleased();
            videoIds = new ArrayList<>(ids);
            index = Math.max(0, Math.min(startIndex, videoIds.size() - 1));
            playing = play && !videoIds.isEmpty();
        }

        @Override
        public void loadVideo(String videoId) {
            setList(Collections.singletonList(videoId), 0, true);
        }

        @Override
        public void cueVideo(String videoId) {
            setList(Collections.singletonList(videoId), 0, false);
        }

        @Override
        public void loadVideos(List<String> ids) {
            setList(ids, 0, true);
        }

        @Override
        public void loadVideos(List<String> ids, int startIndex, int timeMillis) {
            // timeMillis is ignored, since no playback position is kept.
            setList(ids, startIndex, true);
        }

        @Override
        public void cueVideos(List<String> ids) {
            setList(ids, 0, false);
        }

        @Override
        public void play() {
            checkNotReleased();
            playing = !videoIds.isEmpty();
        }

        @Override
        public void pause() {
            checkNotReleased();
            playing = false;
        }

        @Override
        public boolean isPlaying() {
            checkNotReleased();
            return playing;
        }

        @Override
        public boolean hasNext() {
            checkNotReleased();
            return index + 1 < videoIds.size();
        }

        @Override
        public boolean hasPrevious() {
            checkNotReleased();
            return index > 0;
        }

        /** Moves to the next video of the list and plays it; does nothing at the end. */
        @Override
        public void next() {
            if (hasNext()) {
                index++;
                playing = true;
            }
        }

        @Override
        public void previous() {
            if (hasPrevious()) {
                index--;
                playing = true;
            }
        }

        @Override
        public void release() {
            videoIds.clear();
            playing = false;
            released = true;
        }
    }
}
