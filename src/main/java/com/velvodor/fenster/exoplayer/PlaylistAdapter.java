/*
 * Connects the shared queue adapter to a ControllerActionListener, so the position of a tapped row
 * goes to selectVideoAt.
 */
package com.velvodor.fenster.exoplayer;

import com.velvodor.fenster.adapter.VideoQueueAdapter;
import com.velvodor.fenster.model.VideoFileInfo;

import java.util.List;

/**
 * The queue in the Exo player's sliding panel. Tapping a row asks the listener to play it; the
 * playing row is marked.
 */
public class PlaylistAdapter extends VideoQueueAdapter {

    /**
     * Required: onVideoClicked calls it with no null check, so the adapter must be built with a
     * listener.
     */
    private final ControllerActionListener listener;

    /**
     * columns is the number of rows shown across; the queue is a single horizontal row (1).
     */
    public PlaylistAdapter(List<VideoFileInfo> videos, ControllerActionListener listener, int columns) {
        super(videos);
        this.listener = listener;
    }

    @Override
    protected void onVideoClicked(int position) {
        listener.selectVideoAt(position);
    }
}
