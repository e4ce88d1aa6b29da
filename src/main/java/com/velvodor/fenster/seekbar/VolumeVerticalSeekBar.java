/*
 * Horizontal SeekBar made vertical by swapping width and height during measuring and sizing, and
 * by rotating the canvas before drawing. Each touch maps straight to a music-stream volume level,
 * which is written to AudioManager at once.
 */
package com.velvodor.fenster.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.SeekBar;

/**
 * Vertical seek bar for the music-stream volume. The nearest parent that is a
 * VolumeChangeListener (the player controller) is told when a drag starts and ends.
 */
public class VolumeVerticalSeekBar extends SeekBar {

    public interface VolumeChangeListener {
        void onSeekStart();

        void onSeekEnd();
    }

    private final AudioManager audioManager;

    public VolumeVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The range and the start value come from the system, so progress always equals the stream
        // level.
        setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Width and height are swapped so the bar lays itself out along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating by -90 degrees and shifting by the height draws the bar bottom-to-top inside
        // the tall view.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        VolumeChangeListener listener = findListener();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onSeekStart();
            // ACTION_DOWN has no break, so the first touch also sets the level.
            case MotionEvent.ACTION_MOVE:
                // The top of the view is max and the bottom is 0. With max 15 and height 300, a
                // touch at y 100 gives 15 - 5 = 10. Math.max avoids dividing by a zero height, and
                // the clamp handles touches outside the view.
                int level = getMax() - (int) (getMax() * event.getY() / Math.max(1, getHeight()));
                level = Math.max(0, Math.min(getMax(), level));
                setProgress(level);
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onSeekEnd();
                break;
        }
        return true;
    }

    private VolumeChangeListener findListener() {
        ViewParent p = getParent();
        while (p != null && !(p instanceof VolumeChangeListener)) {
            p = p.getParent();
        }
        return (VolumeChangeListener) p;
    }
}
