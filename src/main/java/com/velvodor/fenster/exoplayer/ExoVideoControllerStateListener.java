/*
 * Contract between CustomExoPlayerController and its host screen. Each method reports one control
 * action (orientation, resize and scale, queue navigation, background or floating play, screen
 * lock, toolbar or brightness), and the host applies it.
 */
package com.velvodor.fenster.exoplayer;

/**
 * Callbacks from CustomExoPlayerController to the screen that hosts it.
 */
public interface ExoVideoControllerStateListener {

    /**
     * Scale modes passed to onScaleChanged along with a text.
     */
    enum ScaleType {
        SCALE_TO_FIT, STRETCH, CROP
    }

    void toggleOrientation();

    void onResizeModeChanged(int resizeMode);

    void onScaleChanged(ScaleType scaleType, String text);

    void onNextClicked();

    void onPreviousClicked();

    void onBackgroundPlayRequested();

    void onFloatingPlayerRequested();

    void onScreenLockChanged(boolean locked);

    /**
     * Header (toolbar) visibility: View.VISIBLE or another visibility to hide it.
     */
    void setToolbarVisible(int visibility);

    /**
     * The top controls were shown (View.VISIBLE) or hidden.
     */
    void onControlsHidden(int visibility);

    /**
     * Vertical drag distance on the left half of the screen.
     */
    void onBrightnessChanged(float distance);

    void onBrightnessTouchEnd();
}
