/*
 * One-method callback that lets a pinch gesture resize the video.
 */
package com.velvodor.fenster.play;

/**
 * Target of a pinch on the video: the factor is the change since the last event.
 */
public interface PlayScaleController {
    void onScale(float scaleFactor);
}
