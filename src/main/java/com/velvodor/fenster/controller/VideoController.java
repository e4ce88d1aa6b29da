/*
 * Overlay for the fallback player that inflates fenster_video_controller and drives a
 * MediaPlayerControl. show makes the controls visible, starts a one-second progress loop and
 * schedules hideRunnable; every click and every seek-bar release calls show again, which restarts
 * the countdown. Next, previous, orientation and brightness drags go to the play-state listener,
 * and the visibility listener hears every show and hide. The player and both listeners may be
 * null, and their actions are skipped then.
 */
package com.velvodor.fenster.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvodor.fenster.R;
import com.velvodor.fenster.play.ControllerVisibilityListener;

/**
 * Controls of the fallback player: play/pause, previous, next, orientation and a seek bar. A tap
 * shows or hides them (they hide by themselves after 3 s); a horizontal drag changes the
 * brightness.
 */
public class VideoController extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Milliseconds the controls stay up after the latest show().
     */
    private static final int HIDE_DELAY = 3000;
    private MediaController.MediaPlayerControl player;
    private ControllerVisibilityListener playStateListener;
    private VisibilityListener visibilityListener;
    private View controls;
    private ImageButton pauseButton;
    private SeekBar seekBar;
    private TextView currentTime;
    private TextView totalTime;
    /**
     * X where the current touch went down; brightness deltas are measured from here, not from the
     * previous move.
     */
    private float downX;
    /**
     * Once set, the rest of the gesture stays a brightness drag, and ACTION_UP ends tracking
     * instead of toggling the controls.
     */
    private boolean brightnessDrag;
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    /**
     * Refreshes times and the seek bar; it stops re-posting itself on its first run after the
     * controls become hidden.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (controls.getVisibility() == VISIBLE) {
                postDelayed(this, 1000);
            }
        }
    };

    public VideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.fenster_video_controller, this);
        controls = findViewById(R.id.fenster_controls);
        pauseButton = findViewById(R.id.fenster_pause);
        seekBar = findViewById(R.id.fenster_seekbar);
        currentTime = findViewById(R.id.fenster_time_current);
        totalTime = findViewById(R.id.fenster_time);
        // The seek bar works in thousandths of the duration, whatever the video's length.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(this);
        pauseButton.setOnClickListener(this);
        findViewById(R.id.fenster_next).setOnClickListener(this);
        findViewById(R.id.fenster_previous).setOnClickListener(this);
        findViewById(R.id.fenster_orientation).setOnClickListener(this);
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        this.player = player;
    }

    public void setOnPlayStateListener(ControllerVisibilityListener listener) {
        playStateListener = listener;
    }

    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    public void show() {
        controls.setVisibility(VISIBLE);
        updateProgress();
        // Removing before posting keeps a single progress loop even when show() is called
        // repeatedly.
        removeCallbacks(progressRunnable);
        post(progressRunnable);
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, HIDE_DELAY);
        notifyVisibility(VISIBLE);
    }

    public void hide() {
        // progressRunnable is not removed here; the loop ends on its next run when it finds the
        // controls GONE.
        removeCallbacks(hideRunnable);
        controls.setVisibility(GONE);
        notifyVisibility(GONE);
    }

    private void notifyVisibility(int visibility) {
        if (visibilityListener != null) {
            visibilityListener.onControllerShown(visibility == VISIBLE);
            visibilityListener.onControllerVisibilityChanged(visibility);
        }
    }

    private void updateProgress() {
        if (player == null) {
            return;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        if (duration > 0) {
            // Uses long math because position × 1000 overflows int past about 35 minutes. Example:
            // 30,000 of 120,000 ms gives 250. A duration of 0 leaves the bar as it is.
            seekBar.setProgress((int) (1000L * position / duration));
        }
        currentTime.setText(PlayerUtils.formatTime(position));
        totalTime.setText(PlayerUtils.formatTime(duration));
        pauseButton.setImageResource(player.isPlaying() ? R.drawable.ic_pause_white_48dp : R.drawable.ic_play_arrow_white_48dp);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The pause button needs a player and the other buttons need the play-state listener. Any
        // click, even an unhandled one, re-shows the controls and restarts the hide timer.
        if (id == R.id.fenster_pause && player != null) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
        } else if (playStateListener != null) {
            if (id == R.id.fenster_next) {
                playStateListener.onNextClicked();
            } else if (id == R.id.fenster_previous) {
                playStateListener.onPreviousRequested();
            } else if (id == R.id.fenster_orientation) {
                playStateListener.onOrientationToggled();
            }
        }
        show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                brightnessDrag = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag starts after 80 px of horizontal travel; after that, each move reports
                // the full offset from downX (down at 100, move to 250 reports 150).
                if (brightnessDrag || Math.abs(event.getX() - downX) > 80) {
                    brightnessDrag = true;
                    if (playStateListener != null) {
                        playStateListener.onBrightnessDelta(event.getX() - downX);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A touch that never became a drag counts as a tap and toggles the controls.
                if (brightnessDrag) {
                    if (playStateListener != null) {
                        playStateListener.stopTracking();
                    }
                } else if (controls.getVisibility() == VISIBLE) {
                    hide();
                } else {
                    show();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser && player != null) {
            // Example: progress 500 on a 90,000 ms video seeks to 45,000. Only user changes seek,
            // so updateProgress setting the bar never turns into a seek.
            player.seekTo((int) ((long) player.getDuration() * progress / 1000));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        // Keeps the controls up while the thumb is held.
        removeCallbacks(hideRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        show();
    }
}
