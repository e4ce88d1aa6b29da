/*
 * Single accessor through which the gesture view reaches the MediaPlayer.
 */
package com.velvodor.fenster.gestures;

import android.media.MediaPlayer;

/**
 * Gives the gesture view the media player whose duration it reads.
 */
public interface MediaEventsListener {
    MediaPlayer getMediaPlayer();
}
