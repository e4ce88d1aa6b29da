/*
 * Drives a MediaPlayer on a TextureView and exposes it to the controller through
 * MediaPlayerControl. setVideoUri opens a fresh player and prepares it asynchronously. The surface
 * may arrive before or after that, and it is attached by whichever step comes second. Until
 * onPrepared runs, the prepared flag turns control calls into no-ops or stored requests: a seek
 * waits in seekTo and a start in startRequested, and both are applied once preparation ends.
 */
package com.velvodor.fenster.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.MediaController;

import com.velvodor.fenster.controller.VideoController;
import com.velvodor.fenster.play.ControllerVisibilityListener;

/**
 * The fallback player's video surface: a TextureView drawn by an android.media.MediaPlayer.
 * Reports loading, end of playback and errors to the play-state listener.
 */
public class FensterVideoView extends TextureView implements MediaController.MediaPlayerControl,
        TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private Uri videoUri;
    /**
     * Pending start position in ms, applied in onPrepared. A value of 0 means start from the
     * beginning.
     */
    private int seekTo;
    private boolean prepared;
    /**
     * Set by start and cleared by pause or by a new URI. A play press during loading therefore
     * begins playback as soon as the video is prepared.
     */
    private boolean startRequested;
    private ControllerVisibilityListener playStateListener;

    public FensterVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setMediaController(VideoController controller) {
        controller.setMediaPlayer(this);
    }

    public void setOnPlayStateListener(ControllerVisibilityListener listener) {
        playStateListener = listener;
    }

    /**
     * Opens the video; playback starts at seekInMs once it is prepared.
     */
    public void setVideoUri(Uri uri, int seekInMs) {
        videoUri = uri;
        seekTo = seekInMs;
        // A new video does not inherit a play request from the previous one, so the caller must
        // call start again.
        startRequested = false;
        openVideo();
    }

    private void openVideo() {
        // Releasing the old player first means the view owns at most one MediaPlayer.
        release();
        prepared = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        if (playStateListener != null) {
            playStateListener.onShowControlsRequested();
        }
        try {
            mediaPlayer.setDataSource(getContext(), videoUri);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Synchronous failures from setDataSource take the same error path as asynchronous
            // ones.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (seekTo > 0) {
            mp.seekTo(seekTo);
        }
        if (playStateListener != null) {
            playStateListener.onHideControlsRequested();
        }
        if (startRequested) {
            mp.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playStateListener != null) {
            playStateListener.onNextRequested();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        if (playStateListener != null) {
            playStateListener.onPlayerError(what, "Can't play " + videoUri + " (" + what + ", " + extra + ")");
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion, which would request the next video.
        return true;
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The surface is kept, so the next player opened can reuse it.
        prepared = false;
    }

    @Override
    public void start() {
        startRequested = true;
        if (prepared) {
            mediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        startRequested = false;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public int getDuration() {
        // Before preparation, duration and position read 0, because calling MediaPlayer for them
        // in that state is an error.
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        if (prepared) {
            mediaPlayer.seekTo(pos);
        } else {
            // While the video is loading, the latest seek replaces the stored start position.
            seekTo = pos;
        }
    }

    @Override
    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // The surface is kept so that a player opened later gets it in openVideo.
        surface = new Surface(texture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        surface.release();
        surface = null;
        // Returning true lets the TextureView free the SurfaceTexture once the player is detached.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
