/*
 * Bridges ScaleGestureDetector to PlayScaleController; each scale event passes its step factor on.
 */
package com.velvodor.fenster.gestures;

import android.view.ScaleGestureDetector;

import com.velvodor.fenster.play.PlayScaleController;

/**
 * Forwards a pinch's scale factor to the controller.
 */
public class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    private final PlayScaleController controller;

    public ScaleGestureListener(PlayScaleController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        controller.onScale(detector.getScaleFactor());
        // Returning true makes the next factor relative to this event rather than to the pinch's
        // start.
        return true;
    }
}
