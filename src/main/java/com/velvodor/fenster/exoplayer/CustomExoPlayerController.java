/*
 * Turns a FrameLayout into the on-screen controls for a SimpleExoPlayer. It inflates its own
 * layout, wires the play/pause, 10-second skip, next/previous, resize, speed, lock, mute,
 * background and floating buttons, and hands the requests it doesn't handle itself to an
 * ExoVideoControllerStateListener. A Handler drives visibility: show(timeout) queues message 1 to
 * hide the controls later, and message 2 refreshes the seek bar and times while the controls are
 * visible. Touches on the gesture area become a double-tap pause/resume, a horizontal seek drag,
 * or a vertical brightness drag (left half) or volume drag (right half), each with a floating
 * dialog. The seek bar runs 0..1000 of the duration, and a Timer task pushes buffered progress
 * while state is 3. Most handlers use the player directly, so setMediaPlayer has to run before the
 * user can interact.
 */
package com.velvodor.fenster.exoplayer;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velvodor.fenster.R;
import com.velvodor.fenster.controller.ControllerVisibilityListener;
import com.velvodor.fenster.controller.PlayerUtils;
import com.velvodor.fenster.dialog.SettingsDialog;
import com.velvodor.fenster.dialog.SpeedChangeListener;
import com.velvodor.fenster.gestures.FensterGestureControllerViewModify;
import com.velvodor.fenster.helper.AudioHelper;
import com.velvodor.fenster.helper.BrightnessHelper;
import com.velvodor.fenster.seekbar.VolumeVerticalSeekBar;
import com.ixrovel.themelibrary.RemoteConfigHelper;
import com.ixrovel.themelibrary.SharedPrefs;

import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as its own listener in four roles: touch listener for the gesture area, change listener
 * for the progress SeekBar, callback for the speed dialog, and receiver of onSeekStart/onSeekEnd
 * from VolumeVerticalSeekBar.
 */
@SuppressWarnings("ALL")
public final class CustomExoPlayerController extends FrameLayout implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, SpeedChangeListener, VolumeVerticalSeekBar.VolumeChangeListener {
    /**
     * scaleNames, scaleIcons and scaleModes are parallel arrays read at the same scaleIndex, so
     * the three must keep the same length and order.
     */
    public static String[] scaleNames = {"FIT", "STRETCH", "CROP"};

    public static int[] scaleIcons = {
            R.drawable.ic_fullscreen_white_24dp, R.drawable.ic_fullscreen_exit_white_24dp, R.drawable.ic_crop_white_24dp
    };
    public static int[] scaleModes = {AspectRatioFrameLayout.RESIZE_MODE_FIT, AspectRatioFrameLayout.RESIZE_MODE_FILL, AspectRatioFrameLayout.RESIZE_MODE_ZOOM};
    /**
     * Static, so one timer is shared by every instance of this class; startProgressTimer on any
     * instance cancels whatever timer the last caller started.
     */
    protected static Timer progressTimer;
    /**
     * Toggles playback and restarts the 2.5 s auto-hide countdown, so a press keeps the controls
     * on screen.
     */
    private final View.OnClickListener pauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doPauseResume();
            show(2500);
        }
    };
    /**
     * Jumps back 10 seconds from the content position and shows the position in the same centred
     * dialog used by drag seeks; it does nothing while no player is set.
     */
    private final View.OnClickListener rewindListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mediaPlayer != null) {
                // At 25000 ms the target becomes 15000; at 7000 it would be -3000, which the clamp
                // below turns into 0.
                long pos1 = mediaPlayer.getContentPosition();
                pos1 -= 10000; // milliseconds
                // Clamped at zero, so a press near the start never passes a negative value to
                // seekTo().
                if (pos1 < 0) pos1 = 0;
                mediaPlayer.seekTo(pos1);
                long duration = getDuration();
                String seekTime = PlayerUtils.formatTime(mediaPlayer.getContentPosition());
                String durationTime = PlayerUtils.formatTime(duration);
                showSeekDialog(seekTime, mediaPlayer.getCurrentPosition(), durationTime, duration);
            }
        }
    };
    /**
     * Double-tap state: lastTapPending marks that a first tap was seen, and lastTapTime stamps it
     * for the 300 ms window checked in handleGesture.
     */
    boolean lastTapPending = false;
    /**
     * Set from outside through setState; this class only compares it with 3 (progress timer ticks
     * and the re-seek in onStopTrackingTouch) and with 7 (turns off the horizontal seek gesture).
     */
    public int state = -1;
    /**
     * Only the value 2 lets a drag on the gesture area start a seek, brightness or volume gesture;
     * with any other value moves are ignored, but taps still work.
     */
    public int gestureMode = 2;
    private View bottomRoot;
    private View seekbarArea;
    private View bottomActionArea;
    private FensterGestureControllerViewModify gestureArea;
    /**
     * Position in the three scale arrays; the crop button advances it and wraps to 0.
     */
    int scaleIndex = 0;
    ExoVideoControllerStateListener.ScaleType scaleType = ExoVideoControllerStateListener.ScaleType.SCALE_TO_FIT;
    protected ProgressTimerTask progressTask;
    protected Dialog volumeDialog;
    protected Dialog previewDialog;
    /**
     * Read again from preferences, with a default of true, each time playback ends, so changes
     * made during playback take effect at the next end.
     */
    boolean autoPlay;
    long lastTapTime = 0;
    private View topButtonHolder;
    String videoFilePath = "";
    ImageView volumeIcon;
    ContentResolver contentResolver;
    TextView volumeText;
    private ControllerVisibilityListener visibilityListener;
    private ExoVideoControllerStateListener stateListener;
    private SimpleExoPlayer mediaPlayer;
    private SeekBar progressBar;
    private TextView durationView;
    private TextView currentTimeView;
    private StringBuilder formatBuilder;
    private Formatter formatter;
    private boolean trackingSeek;
    /**
     * True while the user drags the seek bar or a volume seek bar reports a seek; updateProgress
     * returns early and hide() does nothing until it is cleared.
     */
    private boolean userSeeking;
    private ImageButton bgPlayButton;

    private ImageButton lockButton;
    private TextView playbackSpeedView;
    private ImageButton floatingButton;
    private boolean adsEnabled;
    private AdView adView;
    /**
     * Tracks whether show() has already built the visible state, so repeated show() calls only
     * restart the timers.
     */
    private boolean controlsVisible;
    private ImageButton previousButton;
    private ImageButton nextButton;
    private ImageButton pauseButton;
    private ImageButton pre10secButton;
    private ImageButton next10secButton;
    private ImageButton cropButton;
    private ImageButton orientationButton;
    private ImageButton volumeSilentButton;
    private boolean updatePlayButton = true;
    /**
     * Created without a Looper, so it posts to the thread that built this view. Message 1
     * auto-hides the controls and message 2 refreshes progress; both are removed before they are
     * re-queued, so at most one of each is pending.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int pos;
            switch (msg.what) {
                // Message 1 hides the controls only once getPlayWhenReady() is true. Otherwise it
                // re-queues itself every 2500 ms, so the controls stay up while getPlayWhenReady()
                // is false or no player is set.
                case 1:
                    if (mediaPlayer != null) {
                        if (mediaPlayer.getPlayWhenReady()) {
                            hide();
                        } else {
                            Message msg2 = obtainMessage(1);
                            removeMessages(1);
                            sendMessageDelayed(msg2, 2500);
                        }
                    } else {
                        Message msg3 = obtainMessage(1);
                        removeMessages(1);
                        sendMessageDelayed(msg3, 2500);
                    }
                    break;
                case 2:
                    // updateProgress returns 0 when there is no player or the user is seeking, and
                    // the modulo below then gives a full 1000 ms wait.
                    pos = (int) updateProgress();
                    if (!userSeeking && controlsVisible && mediaPlayer.getPlayWhenReady()) {
                        msg = obtainMessage(2);
                        // The delay lines the next refresh up with the next whole second of pos:
                        // pos 12350 waits 650 ms. The loop stops while the user seeks, while the
                        // controls are hidden or once getPlayWhenReady() is false; show() restarts
                        // it.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }

        }
    };
    private boolean ready = true;
    private int pendingSeek = 0;
    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            show(3600000);
            userSeeking = true;
            handler.removeMessages(2);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {

            if (!fromuser && !trackingSeek) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }
            // Progress runs 0..1000, so the new position is the same fraction of getDuration():
            // progress 250 with getDuration() at 200000 gives 50000.
            long newPosition = (mediaPlayer.getDuration() * progress) / 1000;
            mediaPlayer.seekTo(newPosition);

            long duration = getDuration();
            String seekTime = PlayerUtils.formatTime(mediaPlayer.getContentPosition());
            String durationTime = PlayerUtils.formatTime(duration);
            showSeekDialog(seekTime, mediaPlayer.getCurrentPosition(), durationTime, duration);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            userSeeking = false;
            updateProgress();
            dismissSeekDialog();
            show(2500);
            handler.sendEmptyMessage(2);

        }
    };

    /**
     * Stores the value that the progress timer and the seek-bar release compare with 3, and that
     * the gesture code compares with 7.
     */
    public void setState(int state) {
        this.state = state;
    }

    private long lastSecond = -1;
    /**
     * Playback speed as a percent, 100 meaning 1.0x; it is handed to the speed dialog so the
     * current choice can be preselected.
     */
    private int speedPercent = 100;

    private boolean pendingRestore = false;
    private long lastPosition = 0;
    protected Dialog seekDialog;

    private float gestureStartX = 0;

    private int tapCount = 0;

    private float lastTouchX = -1, lastTouchY = -1;
    /**
     * True from a fresh ACTION_DOWN until ACTION_UP; while set, updateSeekUi leaves the bar's main
     * progress alone so the timer can't fight the finger.
     */
    protected boolean touchActive;
    /**
     * Touch origin of the current drag; every move measures its offsets from this point rather
     * than from the previous event.
     */
    protected float downX;
    protected float downY;
    protected boolean volumeGesture;
    protected boolean brightnessGesture;
    protected boolean seekGesture;
    /**
     * Snapshots taken at touch-down, so a seek or volume drag is relative to the state when the
     * finger landed and not to values changed during the drag.
     */
    protected int startPosition;
    protected int startVolume;
    /**
     * Seek position in ms computed during a horizontal drag; ACTION_UP seeks to it once more and
     * syncs the bar.
     */
    protected long seekTarget;
    protected TextView seekCurrentText;
    protected ProgressBar seekProgressBar;
    protected ProgressBar volumeProgressBar;
    protected ImageView previewImage;
    protected TextView previewTimeText;
    protected TextView durationText;
    protected AudioManager audioManager;
    /**
     * Screen size in pixels, refreshed on each fresh touch-down so the seek and volume scales
     * follow rotation.
     */
    protected int screenWidth;
    protected int screenHeight;
    private long lastUpdate = 0;
    private MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();

    /**
     * Caches the audio service, the display size and the content resolver; the one- and
     * two-argument constructors chain here.
     */
    public CustomExoPlayerController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        contentResolver = getContext().getContentResolver();
    }

    public CustomExoPlayerController(Context context) {
        this(context, null);
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        contentResolver = getContext().getContentResolver();
    }

    public CustomExoPlayerController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        contentResolver = getContext().getContentResolver();
    }

    @Override
    protected void onFinishInflate() {

        // The child views exist only after this inflate, and initViews looks them all up. Android
        // calls onFinishInflate only for views inflated from XML, so the controller must come from
        // a layout for its listeners to be set up.
        LayoutInflater.from(getContext()).inflate(R.layout.exo_player_view_media_controller, this);
        initViews();
        super.onFinishInflate();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // The 10-second skip buttons are shown only in landscape; initViews makes the same check
        // once, on the first layout.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setSkipButtonsVisibility(VISIBLE);
        } else {
            setSkipButtonsVisibility(GONE);
        }
        super.onConfigurationChanged(newConfig);
    }

    private void setSkipButtonsVisibility(int visibility) {
        pre10secButton.setVisibility(visibility);
        next10secButton.setVisibility(visibility);
    }

    /**
     * Each call registers a new listener on the given player; onPlayerStateChanged is the only
     * callback that does any work.
     */
    public void setMediaPlayer(SimpleExoPlayer player) {
        mediaPlayer = player;
        mediaPlayer.addListener(new Player.EventListener() {
            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // When playback ends with the auto-play preference off, the ad is shown, as long
                // as ads are enabled.
                if (playbackState == Player.STATE_ENDED) {
                    autoPlay = SharedPrefs.getBooleanOrDefault(getContext(), "AUTO_PLAY", true);
                    if (!autoPlay) {
                        setAdsVisibility(VISIBLE);
                    }
                }
            }

            @Override
            public void onRepeatModeChanged(int i) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean b) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {

            }

            @Override
            public void onPositionDiscontinuity(int i) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters u) {

            }
        });
        // Brings the play/pause icon in line with the new player's playWhenReady.
        updatePausePlayIcon();
    }


    public void setExoMediaControllerListener(ExoVideoControllerStateListener exoMediaControllerListener) {
        stateListener = exoMediaControllerListener;
    }


    public void setVisibilityListener(ControllerVisibilityListener listener) {
        visibilityListener = listener;
    }

    /**
     * Looks up every child view and attaches its listener. It expects all ids to be present in the
     * inflated layout, because most results are used without null checks.
     */
    private void initViews() {

        bottomRoot = findViewById(R.id.media_controller_bottom_root);
        seekbarArea = findViewById(R.id.media_controller_bottom_seekbar_area);
        bottomActionArea = findViewById(R.id.media_controller_controls_bottom_action_btn);
        gestureArea = (FensterGestureControllerViewModify) findViewById(R.id.media_controller_gestures_area);


        gestureArea.setOnTouchListener(this);


        // Skip buttons
        next10secButton = (ImageButton) findViewById(R.id.media_controller_next10sec);
        next10secButton.setOnClickListener(forwardListener);

        pre10secButton = (ImageButton) findViewById(R.id.media_controller_pre10sec);
        pre10secButton.setOnClickListener(rewindListener);

        pauseButton = (ImageButton) findViewById(R.id.media_controller_pause);
        // Gives the pause button initial focus, so keypad or remote navigation starts on it.
        pauseButton.requestFocus();
        pauseButton.setOnClickListener(pauseClickListener);

        nextButton = (ImageButton) findViewById(R.id.media_controller_next);
        cropButton = (ImageButton) findViewById(R.id.media_controller_crop);
        orientationButton = (ImageButton) findViewById(R.id.media_controller_orientation);
        volumeSilentButton = (ImageButton) findViewById(R.id.volume_silent_button);
        topButtonHolder = findViewById(R.id.top_button_holder);
        orientationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stateListener.toggleOrientation();

            }
        });

        // The remote ads flag is read once here; initAds and setAdsVisibility both consult this
        // cached value.
        adsEnabled = RemoteConfigHelper.isPlayerAdsEnabled(getContext());
        autoPlay = SharedPrefs.getBooleanOrDefault(getContext(), "AUTO_PLAY", true);

        cropButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles 0 → 1 → 2 → 0: from index 2 the increment reaches 3, which equals the
                // array length, so it wraps. Index 1 sends RESIZE_MODE_FILL with the name
                // "STRETCH".
                scaleIndex++;
                if (scaleIndex == scaleModes.length) {
                    scaleIndex = 0;
                }
                stateListener.onResizeModeChanged(scaleModes[scaleIndex]);
                stateListener.onScaleChanged(ExoVideoControllerStateListener.ScaleType.SCALE_TO_FIT, scaleNames[scaleIndex]);
                cropButton.setImageResource(scaleIcons[scaleIndex]);
            }
        });
        volumeSilentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press flips the mute state; see updateMuteColor for how the shared flag
                // alternates.
                updateMuteColor();
            }
        });

        nextButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The ad is hidden before the listener moves to another item, so it does not carry
                // over into playback.
                setAdsVisibility(GONE);
                stateListener.onNextClicked();
            }
        });

        previousButton = (ImageButton) findViewById(R.id.media_controller_previous);
        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setAdsVisibility(GONE);
                stateListener.onPreviousClicked();
            }
        });

        playbackSpeedView = (TextView) findViewById(R.id.playbackspeed);
        lockButton = (ImageButton) findViewById(R.id.media_controller_lock);
        bgPlayButton = (ImageButton) findViewById(R.id.media_controller_bg_play);

        bgPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stateListener.onBackgroundPlayRequested();
            }
        });
        playbackSpeedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog reports the chosen value back through onSpeedChanged on this
                // instance.
                SettingsDialog.showSpeedDialog(getContext(), CustomExoPlayerController.this, speedPercent);
            }
        });

        // Locking shows the lockholder overlay, hides the toolbar, flips the controls with
        // toggleControls and disables the gesture area, so touches no longer reach handleGesture
        // until unlock.
        lockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.lockholder).setVisibility(View.VISIBLE);
                stateListener.setToolbarVisible(View.INVISIBLE);
                stateListener.onScreenLockChanged(true);
                if (gestureArea != null) {
                    toggleControls();
                    gestureArea.setEnabled(false);
                    gestureArea.setFocusable(false);
                    gestureArea.setClickable(false);
                }
            }
        });

        floatingButton = (ImageButton) findViewById(R.id.media_controller_floating);
        floatingButton.setVisibility(VISIBLE);
        floatingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stateListener.onFloatingPlayerRequested();
                logPopupPlayerEvent();
            }
        });

        // Unlock hides the overlay and turns the gesture area back on; the controls themselves
        // stay as they are until the next tap.
        findViewById(R.id.imageButtonUnlock).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.lockholder).setVisibility(View.GONE);
                if (gestureArea != null) {
                    stateListener.onScreenLockChanged(false);
                    gestureArea.setEnabled(true);
                    gestureArea.setFocusable(true);
                    gestureArea.setClickable(true);
                }
            }
        });

        progressBar = (SeekBar) findViewById(R.id.media_controller_progress);
        // The bar reports to this class's own SeekBar callbacks. With max 1000, progress is in
        // thousandths of the duration.
        progressBar.setOnSeekBarChangeListener(this);
        progressBar.setMax(1000);
        durationView = (TextView) findViewById(R.id.media_controller_time);
        currentTimeView = (TextView) findViewById(R.id.media_controller_time_current);


        // formatTime reuses this builder and formatter, clearing the builder before each format.
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        // Applies the mute state held in AudioHelper when the view is built, then sets up the ad.
        updateMuteColor();
        initAds();
        // One-shot listener: it removes itself on the first layout pass and hides the skip buttons
        // if the controller is narrower than it is tall, covering a portrait start where
        // onConfigurationChanged never fires.
        gestureArea.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    //noinspection deprecation
                    CustomExoPlayerController.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    CustomExoPlayerController.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                if (CustomExoPlayerController.this.getMeasuredWidth() < CustomExoPlayerController.this.getMeasuredHeight()) {
                    setSkipButtonsVisibility(GONE);
                }
            }
        });

    }

    /**
     * Logs a popup-player click to Firebase Analytics; any failure is swallowed, so the button
     * still works without analytics.
     */
    private void logPopupPlayerEvent() {
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
            Bundle params = new Bundle();
            params.putString("click_event", "POP_UP_PLAYER");
            mFirebaseAnalytics.logEvent("PLAYER_SCREEN", params);
        } catch (Exception e) {
        }
    }

    /**
     * AudioHelper.muted is read as the state to apply now and then flipped. True tints the button,
     * mutes and sets the flag false; false tints it white, unmutes and sets the flag true. Each
     * call therefore applies the opposite of the previous one.
     */
    private void updateMuteColor() {
        if (AudioHelper.muted) {
            volumeSilentButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.fab_seekbar), PorterDuff.Mode.MULTIPLY);
            AudioHelper.setMute(getContext().getApplicationContext(), true);
            AudioHelper.muted = false;
        } else {
            volumeSilentButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.MULTIPLY);
            if (getContext() != null) {
                AudioHelper.setMute(getContext().getApplicationContext(), false);
                AudioHelper.muted = true;
            }
        }
    }

    /**
     * Show the controller on screen. It will go away
     * automatically after 2.5 seconds of inactivity.
     */
    public void show() {
        // Uses the same 2500 ms timeout as the button and key handlers.
        show(2500);
    }

    /**
     * Show the controller on screen. It will go away
     * automatically after 'timeout' milliseconds of inactivity.
     *
     * @param timeout The timeout in milliseconds. Use 0 to show
     *                the controller until hide() is called.
     */
    public void show(int timeout) {
        // The layout work runs only on a hidden-to-visible change; later calls skip straight to
        // the icon refresh and timer reset below.
        if (!controlsVisible) {
            showBottomControls();

            updateProgress();
            if (pauseButton != null) {
                pauseButton.requestFocus();
            }

            controlsVisible = true;


            CustomExoPlayerController.this.findViewById(R.id.media_controller_orientation).setVisibility(View.VISIBLE);
            CustomExoPlayerController.this.findViewById(R.id.volume_silent_button).setVisibility(View.VISIBLE);
            CustomExoPlayerController.this.findViewById(R.id.top_button_holder).setVisibility(View.VISIBLE);
            setPlaybackSpeedButtonVisibility(VISIBLE);

            if (stateListener != null) {

                stateListener.setToolbarVisible(View.VISIBLE);
                PlayerUtils.animateView(bottomRoot, "expand");
                stateListener.onControlsHidden(View.VISIBLE);
            }
        }
        updatePausePlayIcon();
        // Restarts the message-2 refresh loop, which stops whenever the controls hide or playback
        // pauses.
        handler.sendEmptyMessage(2);
        // A non-zero timeout replaces any pending hide, so each call restarts the countdown.
        // Seek-bar drags pass 3600000 ms, which keeps the controls up for the whole drag.
        Message msg = handler.obtainMessage(1);
        if (timeout != 0) {
            handler.removeMessages(1);
            handler.sendMessageDelayed(msg, timeout);
        }
        // The visibility listener hears about every call, even when the controls were already
        // showing.
        if (visibilityListener != null) {
            visibilityListener.onControllerShown(true);
        }
    }

    private void setPlaybackSpeedButtonVisibility(int visibility) {
        if (playbackSpeedView != null)
            playbackSpeedView.setVisibility(visibility);
    }

    /**
     * Makes the bottom bar, its action row and its seek bar area visible before show() runs the
     * expand animation.
     */
    private void showBottomControls() {
        bottomRoot.setVisibility(VISIBLE);
        if (stateListener != null)
            stateListener.setToolbarVisible(VISIBLE);
        bottomActionArea.setVisibility(VISIBLE);
        seekbarArea.setVisibility(VISIBLE);
    }

    /**
     * Remove the controller from the screen.
     */
    public void hide() {
        // Hides nothing during a drag; a message 1 that arrives then is consumed without being
        // queued again.
        if (userSeeking)
            return;
        if (controlsVisible) {
            // Failures while tearing down views are caught, so controlsVisible is still cleared
            // and a later show() rebuilds the visible state.
            try {
                if (handler != null) {
                    handler.removeMessages(2);
                }

                CustomExoPlayerController.this.findViewById(R.id.media_controller_orientation).setVisibility(View.GONE);
                CustomExoPlayerController.this.findViewById(R.id.top_button_holder).setVisibility(View.GONE);
                setPlaybackSpeedButtonVisibility(GONE);
                CustomExoPlayerController.this.findViewById(R.id.volume_silent_button).setVisibility(View.GONE);
                if (stateListener != null)
                    stateListener.onControlsHidden(View.GONE);
                PlayerUtils.animateView(bottomRoot, "colapse");
                dismissSeekDialog();
            } catch (IllegalArgumentException ex) {
                Log.w("MediaController", "already removed");
            } catch (Exception e) {

            }
            controlsVisible = false;
        }
        if (visibilityListener != null) {
            visibilityListener.onControllerShown(false);
        }
    }

    /**
     * Truncates to whole seconds and adds hours only when there are any: 65000 gives "01:05",
     * 3725000 gives "1:02:05". The result must be used before the next call, because the builder
     * is shared.
     */
    private String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Pushes the player's position onto the bar and the two time labels, and returns the position
     * in ms for the refresh loop. Position 30000 with duration 120000 gives progress 250.
     */
    private long updateProgress() {
        long pos = 0;

        if (mediaPlayer == null || userSeeking)
            return 0;

        pos = mediaPlayer.getCurrentPosition();
        long duration = mediaPlayer.getDuration();

        // A duration of zero or below leaves the bar as it is, so the division never runs on it.
        if (progressBar != null && duration > 0) {
            long progress = 1000L * pos / duration;
            progressBar.setProgress((int) progress);


        }
        if (durationView != null) {
            durationView.setText(formatTime((int) duration));
        }
        if (currentTimeView != null) {
            currentTimeView.setText(formatTime((int) pos));
        }

        long s = pos / 1000;
        if (lastSecond != s) {
            lastSecond = s;
        }

        return pos;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        show(2500);
        return false;
    }

    /**
     * uniqueDown is true only for the first down event of a press, so auto-repeat and key-up never
     * toggle twice. The media and back/menu keys return true on both down and up, so they are
     * consumed here.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        final boolean uniqueDown = (event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN);
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                doPauseResume();
                show(2500);
                if (pauseButton != null) {
                    pauseButton.requestFocus();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            // Play and pause keys act only when they change the state, so a repeated play leaves
            // the icon and timers alone.
            if (uniqueDown && !mediaPlayer.getPlayWhenReady()) {
                mediaPlayer.setPlayWhenReady(true);
                updatePausePlayIcon();
                show(2500);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (uniqueDown && mediaPlayer.getPlayWhenReady()) {
                mediaPlayer.setPlayWhenReady(false);
                updatePausePlayIcon();
                show(2500);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
                || keyCode == KeyEvent.KEYCODE_CAMERA) {
            // Volume, mute and camera keys go to the default dispatch so the system can handle
            // them.
            return super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            if (uniqueDown) {
                // Back and menu only hide the controls; returning true keeps the event from
                // travelling further.
                hide();
            }
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * The button's tag records which icon is showing, so the image is replaced only when the state
     * changes rather than on every call.
     */
    private void updatePausePlayIcon() {
        try {
            if (pauseButton != null && mediaPlayer != null) {
                if (mediaPlayer != null && mediaPlayer.getPlayWhenReady()) {
                    String tag = (String) pauseButton.getTag();
                    if (tag == null || !tag.equals("PAUSE")) {
                        pauseButton.setImageResource(R.drawable.ic_pause_white_48dp);
                        pauseButton.setTag("PAUSE");
                    }
                } else {
                    String tag = (String) pauseButton.getTag();
                    if (tag == null || !tag.equals("PLAY")) {
                        pauseButton.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                        pauseButton.setTag("PLAY");
                    }
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(new Exception("CUSTOM ERROR updatePausePlay error" + e.getMessage()));
        }
    }

    /**
     * Flips playWhenReady, shows the ad while paused and hides it while playing. Errors are
     * reported to Crashlytics instead of being thrown, so a missing player does not crash a tap.
     */
    private void doPauseResume() {
        try {
            if (mediaPlayer.getPlayWhenReady()) {
                mediaPlayer.setPlayWhenReady(false);
                setAdsVisibility(VISIBLE);
            } else {
                mediaPlayer.setPlayWhenReady(true);
                setAdsVisibility(GONE);
            }
            updatePausePlayIcon();
        } catch (Exception e) {
            Crashlytics.logException(new Exception("CUSTOM ERROR doPauseResume error" + e.getMessage()));
        }

    }

    /**
     * Passes the enabled state to the transport buttons and the seek bar before applying it to the
     * container.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (pauseButton != null) {
            pauseButton.setEnabled(enabled);
        }
        if (nextButton != null) {
            nextButton.setEnabled(enabled);
        }
        if (previousButton != null) {
            previousButton.setEnabled(enabled);
        }
        if (progressBar != null) {
            progressBar.setEnabled(enabled);
        }

        super.setEnabled(enabled);

    }

    /**
     * Reports this class name to accessibility services in both the event and the node info.
     */
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(CustomExoPlayerController.class.getName());
    }

    @TargetApi(14)
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(CustomExoPlayerController.class.getName());
    }


    /**
     * Decides by the bottom root's actual visibility rather than controlsVisible, then goes
     * through hide() or show() for the timers and listeners.
     */
    public void toggleControls() {

        if (CustomExoPlayerController.this.findViewById(R.id.media_controller_bottom_root).getVisibility() == VISIBLE) {

            CustomExoPlayerController.this.findViewById(R.id.media_controller_orientation).setVisibility(View.GONE);
            CustomExoPlayerController.this.findViewById(R.id.top_button_holder).setVisibility(View.GONE);
            setPlaybackSpeedButtonVisibility(GONE);
            CustomExoPlayerController.this.findViewById(R.id.volume_silent_button).setVisibility(View.GONE);

            if (stateListener != null)
                stateListener.onControlsHidden(View.GONE);
            hide();
        } else {

            CustomExoPlayerController.this.findViewById(R.id.media_controller_orientation).setVisibility(View.VISIBLE);
            CustomExoPlayerController.this.findViewById(R.id.volume_silent_button).setVisibility(View.VISIBLE);
            CustomExoPlayerController.this.findViewById(R.id.top_button_holder).setVisibility(View.VISIBLE);
            setPlaybackSpeedButtonVisibility(VISIBLE);

            if (stateListener != null)
                stateListener.onControlsHidden(View.VISIBLE);
            show();
        }
    }


    /**
     * Called by the volume seek bar; the flag pauses progress updates and blocks hide() while it
     * is being dragged.
     */
    @Override
    public void onSeekStart() {
        userSeeking = true;
    }

    @Override
    public void onSeekEnd() {
        userSeeking = false;
        // Ending the volume drag also hides the volume view.
        findViewById(R.id.volumeView).setVisibility(View.GONE);
    }

    public SimpleExoPlayer getMediaPlayer() {
        return mediaPlayer;
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return handleGesture(view, motionEvent);
    }

    /**
     * Returns false in every case, so each event also goes on to the gesture area's own
     * onTouchEvent.
     */
    private boolean handleGesture(View viewCall, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float xDiff = 0, yDiff = 0;

        if (viewCall.getId() == R.id.media_controller_gestures_area) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    gestureStartX = 0;
                    // A second down within 300 ms of a first one toggles playback and skips the
                    // gesture setup. Downs at 1000 and 1250 toggle; downs at 1000 and 1400 make
                    // the second a fresh first tap.
                    if (lastTapPending && SharedPrefs.currentTimeMillis() - lastTapTime <= 300L) {
                        lastTapPending = false;
                        doPauseResume();
                    } else {
                        screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
                        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
                        lastTapPending = true;
                        lastTapTime = SharedPrefs.currentTimeMillis();

                        touchActive = true;
                        downX = x;
                        downY = y;
                        volumeGesture = false;
                        seekGesture = false;
                        brightnessGesture = false;
                        // The position and volume are captured here so that each move is measured
                        // from them.
                        startPosition = (int) getCurrentPositionWhenPlaying();

                        if (audioManager != null) {
                            startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        }
                        if (stateListener != null)
                            stateListener.onBrightnessTouchEnd();
                    }
                    break;
                case MotionEvent.ACTION_UP:

                    // Every release clears all three dialogs, whatever gesture ran, and restarts
                    // the progress timer.
                    touchActive = false;
                    dismissSeekDialog();
                    dismissVolumeDialog();
                    dismissPreviewDialog();

                    if (seekGesture) {
                        // Seeks once more to the last computed target and moves the bar to match.
                        // seekTarget 45000 with duration 180000 gives 250.
                        getMediaPlayer().seekTo(seekTarget);
                        long duration = getDuration();
                        long newPos = (seekTarget * 1000) / (duration == 0 ? 1 : duration);
                        progressBar.setProgress((int) newPos);
                    }
                    if (volumeGesture) {
                    }

                    if (brightnessGesture) {
                        stateListener.onBrightnessTouchEnd();
                    }

                    // A release without a seek or volume drag counts as a tap and flips the
                    // controls; a brightness drag also gets here.
                    if (!seekGesture && !volumeGesture) {
                        toggleControls();
                    }
                    Log.d("ACTION UP ", seekTarget + "");
                    startProgressTimer();
                    break;
                case MotionEvent.ACTION_MOVE:
                    xDiff = x - downX;
                    yDiff = y - downY;
                    float xDiffAbs = Math.abs(xDiff);
                    float yDiffAbs = Math.abs(yDiff);

                    // The gesture type is chosen once per drag, when either offset first passes 80
                    // px. A horizontal offset of 80 or more wins even if the vertical one is
                    // larger, so dx 90 with dy 200 seeks. With state 7 such a move chooses
                    // nothing, and later moves are tested again.
                    if (gestureMode == 2 &&
                            !seekGesture && !volumeGesture && !brightnessGesture &&
                            (xDiffAbs > 80 || yDiffAbs > 80)) {
                        // The timer stops here so its updates don't overwrite the bar while a drag
                        // gesture runs.
                        stopProgressTimer();

                        if (xDiffAbs >= 80) {
                            //seek action
                            if (state != 7)
                                seekGesture = true;
                        } else if (downX < screenWidth / 2) {
                            //brightness action
                            brightnessGesture = true;
                        } else {
                            //volume action
                            volumeGesture = true;
                        }

                    }

                    if (seekGesture) { // If seek gesture is enabled then

                        dismissVolumeDialog();

                        long duration = getDuration();
                        long currentTime = startPosition;
                        // One full screen width equals 120000 ms. With width 1080, start 60000 and
                        // xDiff 270: 60000 + 120000·270/1080 = 90000, then clamped to 0..duration.
                        seekTarget = (int) (currentTime + (120000 * xDiff) / screenWidth);
                        if (seekTarget > duration) {
                            seekTarget = duration;
                        }
                        if (seekTarget < 0) {
                            seekTarget = 0;
                        }
                        String seekTime = PlayerUtils.formatTime(seekTarget);
                        String durationTime = PlayerUtils.formatTime(duration);

                        // Seeks live on every move, so the picture follows the finger before
                        // release.
                        getMediaPlayer().seekTo(seekTarget);

                        int duration1int = (int) getDuration();
                        long newPos = (seekTarget * 1000) / (duration1int == 0 ? 1 : duration1int);
                        progressBar.setProgress((int) newPos);

                        dismissPreviewDialog();
                        showSeekDialog(seekTime, seekTarget, durationTime, duration);
                    }


                    if (volumeGesture) {
                        try {
                            dismissSeekDialog();
                            dismissPreviewDialog();
                            // Negated so an upward drag, which lowers y, raises the volume.
                            yDiff = -yDiff;
                            int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                            // A third of the screen height spans the full stream range. Max 15,
                            // height 1920, 320 px up: 15·320·3/1920 = 7.5, cast to 7, plus
                            // startVolume.
                            int newVolume = (int) ((streamMaxVolume * yDiff * 3) / (screenHeight)) + startVolume;
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);


                            // The dialog gets a percent built the same way: startVolume 5 of 15
                            // gives 33 from the integer division, plus 3·320·100/1920 = 50, so 83.
                            showVolumeDialog(-yDiff, (int) (100 * startVolume / streamMaxVolume + (3 * yDiff * 100) / (screenHeight)));

                        } catch (Exception e) {
                            Log.e("VALUME ERROR", e.toString());
                        }

                    }
                    if (brightnessGesture) {
                        // Passes the raw upward pixel offset; the state listener decides how much
                        // brightness that is.
                        forwardBrightness(-yDiff);
                    }

                    break;
            }

        }


        return false;
    }


    /**
     * secProgress is in thousandths and 0 leaves the bar unchanged; touchActive also blocks it
     * during a drag. A buffered percent above 95 is treated as 100, so 96 fills the secondary
     * track to 1000.
     */
    public void updateSeekUi(long secProgress, int secJob, long currentDuration, long duration) {

        if (!touchActive && secProgress != 0) {
            progressBar.setProgress((int) secProgress);
        }

        if (secJob > 95) secJob = 100;

        // The buffered percent is scaled to the per-mille bar: 50 gives 500.
        if (secJob != 0) {
            progressBar.setSecondaryProgress(secJob * 10);
        }
        if (currentDuration != 0) {
            currentTimeView.setText(PlayerUtils.formatTime((int) currentDuration));
        }

        durationView.setText(PlayerUtils.formatTime((int) duration));
    }

    /**
     * Turns the current position into thousandths for updateSeekUi: 45000 of 180000 gives 250. A
     * duration of 0 is replaced by 1 only to avoid dividing by zero.
     */
    public void setTextAndProgress(int secProgress) {
        long position = getCurrentPositionWhenPlaying();

        long duration = getDuration();
        long progress = position * 1000 / (duration == 0 ? 1 : duration);

        updateSeekUi(progress, secProgress, position, duration);
    }


    /**
     * Each user move of the thumb seeks at once, so playback follows the drag instead of waiting
     * for the release.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser || trackingSeek) {
            // Progress runs 0..1000, so progress 250 with getDuration() at 200000 seeks to 50000.
            long newPosition = (mediaPlayer.getDuration() * progress) / 1000;
            mediaPlayer.seekTo((int) newPosition);

            long duration = getDuration();
            String seekTime = PlayerUtils.formatTime(mediaPlayer.getContentPosition());
            String durationTime = PlayerUtils.formatTime(duration);
            showSeekDialog(seekTime, mediaPlayer.getCurrentPosition(), durationTime, duration);
            if (currentTimeView != null)
                currentTimeView.setText(formatTime((int) newPosition));
            if (seekDialog == null || !seekDialog.isShowing()) {
                showPreviewDialog(formatTime((int) newPosition), mediaPlayer.getCurrentPosition());
            }
        }

    }

    /**
     * Keeps the controls up for an hour, stops both progress sources, and asks every ancestor not
     * to intercept touches, so a scrolling parent can't take over the drag.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        show(3600000);

        userSeeking = true;
        dismissSeekDialog();
        handler.removeMessages(2);
        stopProgressTimer();
        ViewParent p = getParent();
        while (p != null) {
            p.requestDisallowInterceptTouchEvent(true);
            p = p.getParent();
        }
    }

    /**
     * Undoes the drag setup: it refreshes the bar from the player, restarts the hide countdown,
     * the refresh loop and the timer, and allows ancestors to intercept touches again.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        userSeeking = false;
        dismissPreviewDialog();
        setTextAndProgress(getMediaPlayer().getBufferedPercentage());
        show(2500);
        handler.sendEmptyMessage(2);
        Log.i("PlayerController", "bottomProgress onStopTrackingTouch [" + this.hashCode() + "] ");
        startProgressTimer();
        ViewParent p = getParent();
        while (p != null) {
            p.requestDisallowInterceptTouchEvent(false);
            p = p.getParent();
        }

        // In state 3 it seeks again to the released bar position: progress 500 with duration
        // 200000 gives 100000.
        if (state == 3) {
            final long duration = seekBar.getProgress() * getDuration() / 1000L;

            getMediaPlayer().seekTo(duration);

            Log.i("PlayerController", "seekTo " + duration + " [" + this.hashCode() + "] ");
        }

    }

    /**
     * The percent is kept even when it is rejected. Only speeds above 0 and below 4.1 are applied,
     * and 150 becomes 1.5f, shown as "1.5X".
     */
    @Override
    public void onSpeedChanged(int percent) {
        speedPercent = percent;

        float speed = (float) ((percent) / 100.0);
        if (mediaPlayer != null && speed > 0 && speed < 4.1f) {
            PlaybackParameters playbackParameters = new PlaybackParameters(speed);
            mediaPlayer.setPlaybackParameters(playbackParameters);
            if (playbackSpeedView != null)
                playbackSpeedView.setText(speed + "X");
        }

    }

    /**
     * Returns 0 when the player throws IllegalStateException.
     */
    public long getCurrentPositionWhenPlaying() {
        long position = 0;
        try {
            position = getMediaPlayer().getCurrentPosition();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return position;
    }

    /**
     * Builds the dialog once and then reuses it. The window flags keep it from taking focus or
     * touches, so the drag below goes on. While it shows, the seek bar area stays visible;
     * dismissSeekDialog hides it again.
     */
    private void showSeekDialog(String seekTime, long newPosition, String durationTime, long duration) {

        if (seekDialog == null) {
            View localView = LayoutInflater.from(getContext()).inflate(R.layout.ak_progress_dialog, null);
            seekProgressBar = ((ProgressBar) localView.findViewById(R.id.duration_progressbar));
            seekCurrentText = ((TextView) localView.findViewById(R.id.tv_current));
            durationText = ((TextView) localView.findViewById(R.id.tv_duration));
            seekDialog = new Dialog(getContext(), R.style.jc_style_dialog_progress);
            seekDialog.setContentView(localView);
            seekDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            seekDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            seekDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            seekDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams localLayoutParams = seekDialog.getWindow().getAttributes();
            localLayoutParams.gravity = Gravity.CENTER;
            seekDialog.getWindow().setAttributes(localLayoutParams);
        }
        if (!seekDialog.isShowing()) {
            seekDialog.show();
            seekbarArea.setVisibility(View.VISIBLE);
        }
        seekCurrentText.setText(seekTime);
        durationText.setText("[" + durationTime + "]");
    }

    public void dismissPreviewDialog() {
        try {
            if (previewDialog != null) {
                previewDialog.dismiss();
            }
        } catch (Exception e) {
            Crashlytics.logException(new Throwable("Preview dialog dismiss error", e));
        }
    }

    /**
     * volumeOfScreen is a percent. Dividing by 6 gives the level shown as text, but only 0..15 are
     * written, so 96 and above keep the last text. 83 gives 13.
     */
    public void showVolumeDialog(float delta, int volumeOfScreen) {
        if (volumeDialog == null) {
            View localView = LayoutInflater.from(getContext()).inflate(R.layout.jc_volume_dialog_m, null);
            volumeText = ((TextView) localView.findViewById(R.id.textViewValume));
            volumeIcon = ((ImageView) localView.findViewById(R.id.volumespeaker));
            volumeIcon.setBackgroundResource(R.drawable.ic_volume_up_white_48dp);
            volumeIcon.setTag(R.drawable.ic_volume_up_white_48dp);
            volumeProgressBar = ((ProgressBar) localView.findViewById(R.id.volume_progressbar));
            volumeDialog = new Dialog(getContext(), R.style.jc_style_dialog_progress);
            volumeDialog.setContentView(localView);
            volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            volumeDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams localLayoutParams = volumeDialog.getWindow().getAttributes();
            localLayoutParams.gravity = Gravity.CENTER;
            volumeDialog.getWindow().setAttributes(localLayoutParams);
        }
        if (!volumeDialog.isShowing()) {
            volumeDialog.show();
        }
        volumeProgressBar.setProgress(volumeOfScreen);
        int volumeLevel = (volumeOfScreen / 6);
        if (volumeLevel > -1 && volumeLevel < 16) {
            volumeText.setText(volumeLevel + "");
        }

        // The icon's tag holds the drawable id, so the icon is swapped only when the level crosses
        // between 0 and above 0.
        if (volumeLevel > 0) {
            if ((int) volumeIcon.getTag() == R.drawable.ic_volume_off_white_48dp) {
                volumeIcon.setBackgroundResource(R.drawable.ic_volume_up_white_48dp);
                volumeIcon.setTag(R.drawable.ic_volume_up_white_48dp);
            }
        } else {
            if ((int) volumeIcon.getTag() == R.drawable.ic_volume_up_white_48dp) {
                volumeIcon.setBackgroundResource(R.drawable.ic_volume_off_white_48dp);
                volumeIcon.setTag(R.drawable.ic_volume_off_white_48dp);
            }
        }
    }

    public void dismissVolumeDialog() {
        try {
            if (volumeDialog != null && volumeDialog.isShowing())
                volumeDialog.dismiss();
        } catch (Exception e) {
            Crashlytics.logException(new Throwable("Volume dialog dismiss error", e));
        }
    }

    /**
     * Returns 0 if the player throws. With no player set, the resulting exception is reported to
     * Crashlytics and 0 is returned.
     */
    public long getDuration() {
        long v = 0;
        try {
            v = getMediaPlayer().getDuration();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            Crashlytics.logException(new Throwable("Player get duration function crashed", ex));
        }
        return v;
    }


    /**
     * Hides the seek bar area again only when it actually closes a showing dialog.
     */
    public void dismissSeekDialog() {
        try {
            if (getRootView() != null && getContext() != null && seekDialog != null && seekDialog.isShowing()) {
                seekDialog.dismiss();
                seekbarArea.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Crashlytics.logException(new Throwable("Forward/Replay dialog dismiss error", e));
        }
    }

    /**
     * Runs every 300 ms from now on the Timer's background thread; the task posts its work to the
     * handler so views are touched only on that thread.
     */
    public void startProgressTimer() {
        stopProgressTimer();
        progressTimer = new Timer();
        progressTask = new ProgressTimerTask();
        progressTimer.schedule(progressTask, 0, 300);
    }

    public void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if (progressTask != null) {
            progressTask.cancel();
        }
    }

    /**
     * Maps a level onto 0..255 in steps of 17: 8 gives 136, 15 gives 255, and values outside are
     * clamped.
     */
    public void setBrightness(int brightness) {
        int newVal = 255;
        newVal = brightness * 17;
        if (newVal < 0)
            newVal = 0;
        else if (newVal > 255)
            newVal = 255;
        BrightnessHelper.setScreenBrightness(getContext(), newVal);
    }

    /**
     * Each tick posts a bar and label refresh with the buffered percent, and only while state is
     * 3.
     */
    public class ProgressTimerTask extends TimerTask {

        @Override
        public void run() {

            if (state == 3) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setTextAndProgress(getMediaPlayer().getBufferedPercentage());
                    }
                });
            }
        }
    }

    public void setVideoFilePath(String videoFilePath) {
        this.videoFilePath = videoFilePath;
    }

    /**
     * Built once and placed at the centre, shifted right by half of a dimension resource; text
     * errors are ignored so the drag goes on.
     */
    private void showPreviewDialog(String seekTime, long newPosition) {

        if (previewDialog == null) {
            View localView = LayoutInflater.from(getContext()).inflate(R.layout.preview_progress_dialog, null);
            previewTimeText = ((TextView) localView.findViewById(R.id.tv_current));
            previewImage = ((ImageView) localView.findViewById(R.id.duration_image_tip));
            previewDialog = new Dialog(getContext(), R.style.jc_style_dialog_progress);
            previewDialog.setContentView(localView);
            previewDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            previewDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            previewDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            previewDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams localLayoutParams = previewDialog.getWindow().getAttributes();
            localLayoutParams.gravity = Gravity.CENTER;
            localLayoutParams.x = getResources().getDimensionPixelOffset(R.dimen.jc_progress_dialog_margin_top) / 2;
            previewDialog.getWindow().setAttributes(localLayoutParams);
        }
        if (!previewDialog.isShowing()) {
            previewDialog.show();
            seekbarArea.setVisibility(View.VISIBLE);
        }

        try {
            previewTimeText.setText(seekTime);
        } catch (Exception ex) {

        }
    }

    /**
     * Requests an ad once, when ads are enabled; any failure while loading leaves the ad view
     * hidden.
     */
    private void initAds() {
        adView = (AdView) findViewById(R.id.adView);
        try {
            if (adsEnabled) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                adView.setVisibility(VISIBLE);
            } else {
                adView.setVisibility(GONE);
            }
        } catch (Exception e) {
            adView.setVisibility(GONE);
        }
    }

    /**
     * Ignored when there is no ad view. With ads disabled it forces GONE whatever visibility was
     * asked for.
     */
    private void setAdsVisibility(int visibility) {
        if (adView != null) {
            if (adsEnabled)
                adView.setVisibility(visibility);
            else
                adView.setVisibility(GONE);
        }
    }

    /**
     * Seeks 10000 ms past the content position and shows the same dialog as the rewind button.
     */
    private final View.OnClickListener forwardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long pos = mediaPlayer.getContentPosition();
            pos += 10000; // milliseconds
            mediaPlayer.seekTo(pos);
            long duration = getDuration();
            String seekTime = PlayerUtils.formatTime(mediaPlayer.getContentPosition());
            String durationTime = PlayerUtils.formatTime(duration);
            showSeekDialog(seekTime, mediaPlayer.getContentPosition(), durationTime, duration);
        }
    };

    /**
     * Hands the upward drag offset in pixels to the state listener unchanged.
     */
    public void forwardBrightness(float per) {
        stateListener.onBrightnessChanged(per);
    }

}
