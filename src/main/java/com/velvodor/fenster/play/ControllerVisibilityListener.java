/*
 * Contract through which the fallback player's view and controller report upward. In
 * FensterVideoView, opening a video calls onShowControlsRequested and preparing it calls
 * onHideControlsRequested. The end of playback calls onNextRequested, and any failure calls
 * onPlayerError.
 */
package com.velvodor.fenster.play;

/**
 * Callbacks from the fallback player's video view and controller to FensterVideoFragment
 * (playback state, controls, navigation and brightness drag).
 */
public interface ControllerVisibilityListener {

    /**
     * what is the MediaPlayer error code, and errorText is a ready message that names the URI and
     * both codes.
     */
    void onPlayerError(int what, String errorText);

    void onControllerShown();

    /**
     * The video is loading: show the spinner and the controls.
     */
    void onShowControlsRequested();

    /**
     * The video is ready: hide the spinner and the controls.
     */
    void onHideControlsRequested();

    void onIndexSelected(int index);

    void onOrientationRequested();

    void onOrientationToggled();

    void onPositionChanged(int position);

    boolean onGestureStarted(int gesture);

    /**
     * Horizontal drag distance since the drag began.
     */
    void onBrightnessDelta(float delta);

    /**
     * Playback of the current video ended.
     */
    void onNextRequested();

    void onPreviousRequested();

    void onNextClicked();

    /**
     * The brightness drag ended.
     */
    void stopTracking();
}
