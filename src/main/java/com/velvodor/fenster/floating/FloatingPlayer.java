/*
 * Contract for a floating video player: a view to display, playback of a list from a window and
 * position, listener registration and release.
 */
package com.velvodor.fenster.floating;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.velvodor.fenster.model.VideoFileInfo;

import java.util.List;

public interface FloatingPlayer {

    PlayerView getPlayerView();

    void play( int windowIndex, long position, List<VideoFileInfo> videoList);

    void addListener(Player.EventListener listener);

    void release();

}
