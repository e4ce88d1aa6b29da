/*
 * Connects the shared queue adapter to a FensterVideoFragment listener, so the position of a
 * tapped row goes to onVideoIndexSelected; with no listener a tap does nothing.
 */
package com.velvodor.fenster.adapter;

import com.velvodor.fenster.model.VideoFileInfo;
import com.velvodor.fenster.play.FensterVideoFragment;

import java.util.List;

/**
 * The queue in the fallback player's sliding panel; tapping a row plays it.
 */
public class VideoListAdapter extends VideoQueueAdapter {

    /**
     * May be null; onVideoClicked checks it before each call.
     */
    private final FensterVideoFragment.VideoFragmentListener listener;

    /**
     * columns is the number of rows shown across; the queue is a single horizontal row (1).
     */
    public VideoListAdapter(List<VideoFileInfo> videos, FensterVideoFragment.VideoFragmentListener listener, int columns) {
        super(videos);
        this.listener = listener;
    }

    @Override
    protected void onVideoClicked(int position) {
        if (listener != null) {
            listener.onVideoIndexSelected(position);
        }
    }
}
