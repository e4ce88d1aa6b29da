/*
 * Touch-handling view that forwards pinch gestures to a PlayScaleController and reads media
 * duration through a MediaEventsListener. Each constructor caches the audio manager and the screen
 * size in pixels, as measured at construction time, for subclasses to use. The scale detector
 * exists only after setScaleEntsListener, so pinches are ignored until then.
 */
package com.velvodor.fenster.gestures;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.velvodor.fenster.play.PlayScaleController;

public class FensterGestureControllerViewModify extends View {

    protected int screenHeight;
    protected int screenWidth;
    protected AudioManager audioManager;
    private FensterEventsListener fensterEventsListener;
    private MediaEventsListener mediaEventsListener;
    public FensterGestureControllerViewModify(Context context) {
        super(context);
        this.audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        this.screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;

    }

    public FensterGestureControllerViewModify(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        this.screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
    }

    public FensterGestureControllerViewModify(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        this.screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Being clickable makes super.onTouchEvent consume the down event, so this view keeps
        // receiving the move events the scale detector needs to track a pinch.
        setClickable(true);
        setFocusable(true);
    }

    public void setFensterEventsListener(FensterEventsListener fensterEventsListener) {
        this.fensterEventsListener = fensterEventsListener;
    }

    public void setMediaEventsListener(MediaEventsListener mediaEventsListener) {
        this.mediaEventsListener = mediaEventsListener;
    }
    private ScaleGestureDetector scaleDetector;
    public void setScaleEntsListener(PlayScaleController  playScaleController) {
        // Each call replaces the detector, wrapping the controller in a ScaleGestureListener.
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureListener(playScaleController));
    }

    /**
     * Touches reach the scale detector once setScaleEntsListener has set it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scaleDetector != null) {
            // The detector sees every event first, while the return value still comes from the
            // standard View handling.
            scaleDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    public int getDuration() {
        // Reads the duration from the player returned by the listener set through
        // setMediaEventsListener. An IllegalStateException from that player is printed and 0 is
        // returned.
        int duration = 0;
        try {
            duration = mediaEventsListener.getMediaPlayer().getDuration();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return duration;
    }
}
