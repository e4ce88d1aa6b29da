/*
 * Shows a draggable video player in a system overlay window above other apps and runs it as a
 * started service. A start intent with the first action reads the video index, seek position and
 * subtitle choice from its extras, takes the video list from ExoPlayerDataHolder, inflates the
 * window, starts playback through a FloatingPlayer and, on Android O and later, puts the service
 * in the foreground with a notification. Taps on the video toggle the controls, which
 * PlayerHandler hides again after 5 seconds of playback, and drags move the window within the
 * screen. One button enlarges the window to 1.5 times its first measured size and back; another
 * hands playback to ExoVideoPlayerActivity and closes the window. On destroy, the player's index
 * and position are read back and passed to GeneralHelper.saveLastPlayed.
 */
package com.velvodor.fenster.floating;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.velvodor.fenster.R;
import com.velvodor.fenster.exoplayer.ExoVideoPlayerActivity;
import com.velvodor.fenster.helper.AudioHelper;
import com.velvodor.fenster.helper.ExoPlayerDataHolder;
import com.velvodor.fenster.helper.GeneralHelper;
import com.velvodor.fenster.model.VideoFileInfo;
import com.ixrovel.themelibrary.LogUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Acts both as the click listener for its own buttons and as the player event listener that
 * setUpFloatingView registers with the FloatingPlayer.
 */
public class PlayerService extends Service implements View.OnClickListener, Player.EventListener {
    /**
     * Root view added to the window manager; null until the first start, and onStartCommand and
     * onDestroy test it to tell whether a window exists that must be removed.
     */
    LinearLayout floatingView;
    LinearLayout webPlayerLayout;
    RelativeLayout webPlayerFrame;
    WindowManager windowManager;
    /**
     * Params of the floating window; with gravity TOP|LEFT, x and y are the offset of its top-left
     * corner, and the resize button changes its width and height.
     */
    WindowManager.LayoutParams windowParams;
    /**
     * Match-parent params, used only to add the player view inside viewToHide.
     */
    WindowManager.LayoutParams fullParams;
    RelativeLayout viewToHide;
    FloatingPlayer playlistController;
    private PlayerView playerView;
    /**
     * Display height minus the status bar, so clamping works in the area below the status bar; a
     * 1920 px display with a 63 px status bar gives 1857.
     */
    int screenHeight;
    int screenWidth;
    /**
     * Current window size used for clamping; baseWidth and baseHeight hold the size measured at
     * the first layout, and the enlarged state uses 1.5 times that.
     */
    int viewWidth, viewHeight;
    int baseWidth;
    private int baseHeight;
    /**
     * Overlay window type chosen by API level in onCreate, used for both windowParams and the
     * params of a hidden window.
     */
    int windowType;
    private ImageView pauseButton;
    private ImageView volumeButton;
    ImageView fullscreenButton;
    private RelativeLayout topControls;
    private ImageView fullscreenIcon;
    private ImageView closeButton;
    private LinearLayout controlsLayout;
    private PlayerHandler handler;
    /**
     * Last value passed to setTopControlsVisible; it starts true, so the first tap hides the
     * controls.
     */
    private boolean controlsVisible = true;
    private View.OnTouchListener touchListener;
    private List<VideoFileInfo> videoList;
    /**
     * Index into videoList of the playing item; the start intent sets it, onTracksChanged and
     * saveState then take it from the player.
     */
    private int currentIndex;
    /**
     * Playback position in milliseconds, from the start intent and later from saveState.
     */
    private long seekPosition;
    /**
     * True while enlarged, when the PlayerView's own controller replaces controlsLayout;
     * setPlayerControlsVisible reads it to know which set to show or hide.
     */
    boolean useController = false;
    boolean fullscreen = false;
    Context appContext;
    boolean stopped = true;
    /**
     * Set to -100 when the start intent has no subtitle index, a value that matches no list index.
     */
    private int subtitleIndex;
    private String subtitlePath;
    private TextView titleView;
    /**
     * Cleared by hideFloatingWindow, so a hidden window no longer follows drags.
     */
    boolean canDrag = true;
    /**
     * Rotation at setup; handleRotation compares against it to react only to a real change.
     */
    private int displayRotation;
    int statusBarHeight;

    private int currentDuration;

    /**
     * Returning null means the service can only be started, never bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onCreate() {
        // The application context is kept for the color lookups and mute calls in onClick.
        appContext = getApplicationContext();
        super.onCreate();
        // Android O and later allow overlays from other apps only with TYPE_APPLICATION_OVERLAY;
        // older versions use TYPE_PHONE.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else{
            windowType=WindowManager.LayoutParams.TYPE_PHONE;
        }
    }

    /**
     * Only on Android O and later does this create the channel and call startForeground; on older
     * versions nothing is posted and the service stays a background service.
     */
    private void showNotification() {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "Asd GGMedia";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Example Studio video floating player window", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Creating a channel whose ID already exists is allowed on every start; the existing
            // channel is kept.
            notificationManager.createNotificationChannel(notificationChannel);


            // Tapping the notification opens ExoVideoPlayerActivity with the index and position as
            // they are when this runs, right after setUpFloatingView read them from the start
            // intent.
            Intent notificationIntent = new Intent(this, ExoVideoPlayerActivity.class);
            notificationIntent.putExtra("COMMING_FROM", true);
            notificationIntent.putExtra("CURRENTDURATION", seekPosition);
            notificationIntent.putExtra("CURRENTPOSTION", currentIndex);
            // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, so after a
            // restart the notification carries the new values.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);
            notificationBuilder.setContentTitle("Example Studio Player").setContentText("Playing video in floating window.");
            notificationBuilder.setSmallIcon(getNotificationIcon(getApplicationContext(), notificationBuilder));
            notificationBuilder.setPriority(Notification.PRIORITY_MAX);
            notificationBuilder.setContentIntent(pendingIntent);

            // The fixed ID 1 means each start replaces the earlier notification instead of adding
            // another.
            startForeground(1, notificationBuilder.build());
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new handler is made on every start; setTopControlsVisible posts its auto-hide messages
        // to whichever handler is current.
        handler = new PlayerHandler(this);
        if (intent.getAction().equals("com.shapps.ytube.action.playingweb")) {
            LogUtils.log("Service ", "Started!");
            // A start while a window is shown replaces that window and its player.
            if (floatingView != null) {
                windowManager.removeView(floatingView);
                playlistController.release();
            }

            // The window is set up before the notification so the notification's extras hold the
            // index and position just read from this intent.
            setUpFloatingView(intent);
            showNotification();

        } else if (intent.getAction().equals("com.shapps.ytube.action.stopplayingweb")) {
            LogUtils.log("Trying To Destroy ","...");
            // stopForeground drops the notification, then stopSelf and stopService end the
            // service, which leads to onDestroy removing the window.
            stopForeground(true);
            stopSelf();
            stopService(new Intent((this), PlayerService.class));
        }
        // START_NOT_STICKY keeps the system from recreating the service after it is killed, so a
        // window appears only after an explicit start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // saveState runs first so the saved index and position come from the player, not from the
        // start intent.
        saveState();
        GeneralHelper.saveLastPlayed(videoList,currentIndex,seekPosition);
        super.onDestroy();
        stopped = true;
        LogUtils.log("Status","Destroyed!");
        if (floatingView != null) {
            // The window is removed before the player is released.
            windowManager.removeView(floatingView);
            playlistController.release();
        }
    }

    private void setUpFloatingView(Intent intent) {
        Bundle b = intent.getExtras();
        // Without extras, the index and position keep their earlier values (zero on a first start)
        // and videoList is not reloaded.
        if (b != null) {
            seekPosition = b.getLong("KEY_SEEK_POSITION");
            videoList = ExoPlayerDataHolder.getVideoList();
            currentIndex = b.getInt("KEY_CURRENT_VIDEO_INDEX");
            subtitleIndex = intent.getIntExtra("SUBTITLE_VIDEO_INDEX", -100);
            // The subtitle path is kept only when the subtitle belongs to the video that starts
            // playing; the -100 default never matches.
            if (subtitleIndex == currentIndex) {
                subtitlePath = intent.getStringExtra("SUBTITLE_FILE_PATH");
            }
        }
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        statusBarHeight = GeneralHelper.getStatusBarHeight(this);
        screenWidth = size.x;
        // First measurement of the usable area; the global layout listener below measures again
        // once the window is laid out.
        screenHeight = size.y-statusBarHeight;
        createLayoutParams();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the window manager params given to addView decide the
        // window's size.
        floatingView = (LinearLayout) inflater.inflate(R.layout.floating_player_webview, null, false);
        viewToHide = floatingView.findViewById(R.id.view_to_hide);
        topControls = floatingView.findViewById(R.id.ll_top_btn_container);
        controlsLayout = floatingView.findViewById(R.id.player_controls);
        webPlayerFrame = floatingView.findViewById(R.id.web_player_frame);
        titleView = webPlayerFrame.findViewById(R.id.tv_title);
        updateTitle();
        closeButton = webPlayerFrame.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        fullscreenIcon = webPlayerFrame.findViewById(R.id.iv_fullscreen);
        fullscreenIcon.setOnClickListener(this);
        webPlayerLayout = floatingView.findViewById(R.id.web_player_ll);
        // The service registers itself so onTracksChanged and onPlayerError receive this player's
        // events.
        playlistController = FloatingPlayerFactory.createFloatingPlayer(this, null);
        playlistController.addListener(this);
        playerView = playlistController.getPlayerView();
        // A view that already has a parent can't be added to another (addView throws
        // IllegalStateException), so the player view is detached first.
        if (playerView.getParent() != null) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
        }
        viewToHide.addView(playerView, fullParams);
        LogUtils.log("Starting ","Playlist!!!");
        playlistController.play(currentIndex, seekPosition, videoList);
        // TOP|LEFT gravity makes x and y offsets from the top-left corner, which all the clamping
        // code assumes.
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowManager.addView(floatingView, windowParams);
        ViewTreeObserver vto = floatingView.getViewTreeObserver();
        // Runs once after the first layout: it removes itself, records the measured size as the
        // base size and places the window.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Display display = windowManager.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                statusBarHeight = GeneralHelper.getStatusBarHeight(PlayerService.this);
                screenWidth = size.x;
                screenHeight = size.y-statusBarHeight;
                floatingView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                viewWidth = floatingView.getMeasuredWidth();
                baseWidth = viewWidth;
                viewHeight = floatingView.getMeasuredHeight();
                baseHeight = viewHeight;
                // Landscape puts the window a third of the way across at the bottom edge;
                // 1920x1000 with a 600x340 window gives x=640, y=660. Portrait puts it at the
                // right edge a third of the way down; 1080x1857 gives x=480, y=619.
                if (screenWidth > screenHeight) {
                    windowParams.x = screenWidth / 3;
                    windowParams.y = (screenHeight - viewHeight);
                } else {
                    windowParams.x = (screenWidth - viewWidth);
                    windowParams.y = screenHeight / 3;
                }
                updateLayout(windowParams);
            }
        });
        fullscreenButton = floatingView.findViewById(R.id.fullscreen);
        volumeButton = floatingView.findViewById(R.id.volume_silent_button);
        pauseButton = floatingView.findViewById(R.id.iv_pause_play_button);
        volumeButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        // The pause icon starts out matching the player's playWhenReady.
        updatePauseButton();
        fullscreenButton.setOnClickListener(this);
        displayRotation = display.getRotation();
        // A one-element array lets the anonymous listener write to a local captured from the
        // enclosing method.
        final boolean[] touching = {true};
        touchListener = new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float downRawX;
            private float downRawY;
            private float upRawX;
            private float upRawY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The width used for clamping is recomputed on each event from the fullscreen
                // flag, since the resize button changes the window size.
                if (fullscreen) {
                    viewWidth = (int) (baseWidth * 1.5);
                } else {
                    viewWidth = (baseWidth);
                }
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) floatingView.getLayoutParams();
                final Handler h = new Handler();
                switch (event.getAction()) {
                    // Returning true on ACTION_DOWN is what makes the view receive the MOVE and UP
                    // events that follow.
                    case MotionEvent.ACTION_DOWN:
                        initialX = layoutParams.x;
                        initialY = layoutParams.y;
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        touching[0] = true;
                        return true;
                    case MotionEvent.ACTION_UP:
                        upRawX = event.getRawX();
                        upRawY = event.getRawY();
                        touching[0] = false;

                        h.removeCallbacksAndMessages(null);
                        // A touch that stayed under 5 px in both directions toggles the controls;
                        // a longer drag ends with no toggle.
                        boolean isClick = isClick(downRawX, upRawX, downRawY, upRawY);
                        if (isClick) {
                            setTopControlsVisible(!controlsVisible);
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Offsets use raw screen coordinates, which stay correct while the window
                        // itself moves under the finger.
                        int xDiff = (int) (event.getRawX() - downRawX);
                        int yDiff = (int) (event.getRawY() - downRawY);
                        int newX = (initialX + xDiff);
                        int newY = (initialY + yDiff);
                        // Each axis is clamped separately; with screenWidth 1080 and viewWidth
                        // 600, a newX of 500 would end at 1100, so x becomes 480.
                        if (canDrag) {
                            // keep the floating window inside the screen bounds
                            if (newX < 0) {
                                layoutParams.x = 0;
                            } else if ((viewWidth + newX) > screenWidth) {
                                layoutParams.x = (screenWidth - viewWidth);
                            } else {
                                layoutParams.x = newX;
                            }
                            if (newY < 0) {
                                layoutParams.y = 0;
                            } else if ((viewHeight + newY) > screenHeight) {
                                layoutParams.y = (screenHeight - viewHeight);
                            } else {
                                layoutParams.y = newY;
                            }
                            updateLayout(layoutParams);
                        }
                        return true;
                    // Other actions, such as a cancel, are not consumed.
                    default:
                        return false;

                }
            }

            // a touch that moved less than 5px in both directions counts as a tap
            private boolean isClick(float downRawX, float upRawX, float downRawY, float upRawY) {
                float xDiff = Math.abs(downRawX - upRawX);
                float yDiff = Math.abs(downRawY - upRawY);
                if ((xDiff < 5) && (yDiff < 5)) {
                    return true;
                }
                return false;
            }
        };

        // The listener sits on the player view, so touches on the video surface move the window
        // and toggle the controls.
        playerView.setOnTouchListener(touchListener);
    }


    /**
     * Acts only when the rotation differs from the stored one; it measures the screen again and
     * pulls the window left or up if it now reaches past the right or bottom edge. A window at
     * x=1200 with width 600, rotated to a 1080 px wide screen, moves to x=480. The stored status
     * bar height is reused.
     */
    private void handleRotation() {
        if (windowManager != null) {
            int currentRotation = windowManager.getDefaultDisplay().getRotation();
            if (currentRotation != displayRotation) {
                displayRotation = currentRotation;
                Display display = windowManager.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                screenWidth = size.x;
                screenHeight = size.y-statusBarHeight;
                boolean positionChanged = false;
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) floatingView.getLayoutParams();

                if (layoutParams.x + viewWidth > screenWidth) {
                    layoutParams.x = (screenWidth - viewWidth);
                    positionChanged = true;
                }
                if (layoutParams.y + viewHeight > screenHeight) {
                    layoutParams.y = (screenHeight - viewHeight);
                    positionChanged = true;
                }
                if (positionChanged) {
                    updateLayout(layoutParams);
                }
            }
        }
    }

    /**
     * Does nothing while the window, its view or the window manager is missing; exceptions from
     * the window manager are logged to Crashlytics instead of reaching the caller.
     */
    private void updateLayout(final WindowManager.LayoutParams windowParams) {
        try {
            if (windowParams != null && floatingView != null && windowManager != null) {
                windowManager.updateViewLayout(floatingView, windowParams);
            }
        } catch (Exception ex) {
            Crashlytics.logException(new Throwable("Floating Player Layout Issue", ex));
        }
    }

    /**
     * The activated state of the pause button mirrors the player's playWhenReady.
     */
    private void updatePauseButton() {
        if (playerView != null && playerView.getPlayer() != null) {
            if (playerView.getPlayer().getPlayWhenReady()) {
                pauseButton.setActivated(true);
            } else {
                pauseButton.setActivated(false);
            }
        }
    }

    private void shutdown() {
        stopForeground(true);
        stopSelf();
        stopService(new Intent(this, PlayerService.class));
    }

    /**
     * The index and position are taken from the player itself. The position is never negative, and
     * it is C.TIME_UNSET when isCurrentWindowSeekable() is false.
     */
    private void saveState() {
        if (playerView != null && playerView.getPlayer() != null) {
            currentIndex = playerView.getPlayer().getCurrentWindowIndex();
            seekPosition = playerView.getPlayer().isCurrentWindowSeekable() ? Math.max(0, playerView.getPlayer().getCurrentPosition()) : C.TIME_UNSET;

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The window is repositioned before the superclass handles the change.
        handleRotation();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_pause_play_button) {
            togglePlayPause();
        } else if (v.getId() == R.id.volume_silent_button) {
            // AudioHelper.muted is a shared static flag; the button is tinted white when sound is
            // on and with the other color when muted.
            if (AudioHelper.muted) {
                volumeButton.setColorFilter(ContextCompat.getColor(appContext, R.color.white),
                        android.graphics.PorterDuff.Mode.MULTIPLY);
                AudioHelper.muted = false;
                AudioHelper.setMute(appContext, false);
            } else {
                volumeButton.setColorFilter(ContextCompat.getColor(appContext, R.color.nit_common_color),
                        android.graphics.PorterDuff.Mode.MULTIPLY);
                AudioHelper.muted = true;
                AudioHelper.setMute(appContext, true);
            }
        } else if (v.getId() == R.id.fullscreen) {
            // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK; if the start
            // throws, the error is logged and a toast is shown.
            try {
                openFullscreenActivity();
            } catch (Exception ex) {
                Crashlytics.logException(new Throwable("NEW TASK FLAG ISSUE", ex));
                Toast.makeText(getApplicationContext(), "This Button is not working in Device.", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.iv_fullscreen) {
            // Enlarges when the player view's measured width equals baseWidth, that is while it is
            // at its base size; any other width restores the base size.
            if (playlistController != null && playlistController.getPlayerView() != null && playlistController.getPlayerView().getMeasuredWidth() == baseWidth) {
                try {
                    // A 600x340 base becomes 900x510; at x=480 on a 1080 px screen, 480+900 passes
                    // the edge, so x moves to 180.
                    windowParams.width = (int) (baseWidth * 1.5);
                    windowParams.height = (int) (baseHeight * 1.5);
                    if (windowParams.x + windowParams.width > screenWidth) {
                        windowParams.x = (screenWidth - windowParams.width);
                    }
                    if (windowParams.y + windowParams.height > screenHeight) {
                        windowParams.y = (screenHeight - windowParams.height);
                    }
                    updateLayout(windowParams);
                    // The inner containers, the player view and the top bar are given the same
                    // size so the content follows the new window size.
                    ViewGroup.LayoutParams lp1 = webPlayerLayout.getLayoutParams();
                    lp1.width = (int) (baseWidth * 1.5);
                    lp1.height = (int) (baseHeight * 1.5);
                    webPlayerLayout.setLayoutParams(lp1);
                    ViewGroup.LayoutParams lp2 = webPlayerFrame.getLayoutParams();
                    lp2.width = (int) (baseWidth * 1.5);
                    lp2.height = (int) (baseHeight * 1.5);
                    webPlayerFrame.setLayoutParams(lp2);
                    ViewGroup.LayoutParams lp3 = viewToHide.getLayoutParams();
                    lp3.width = (int) (baseWidth * 1.5);
                    lp3.height = (int) (baseHeight * 1.5);
                    viewToHide.setLayoutParams(lp3);
                    ViewGroup.LayoutParams lp4 = playlistController.getPlayerView().getLayoutParams();
                    lp4.width = (int) (baseWidth * 1.5);
                    lp4.height = (int) (baseHeight * 1.5);
                    RelativeLayout.LayoutParams lp5 = (RelativeLayout.LayoutParams) topControls.getLayoutParams();
                    lp5.width = (int) (baseWidth * 1.5);
                    lp5.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    topControls.setLayoutParams(lp5);
                    fullscreen = true;
                    // The enlarged window uses the PlayerView's own controller in place of the
                    // custom controls.
                    setControllerVisible(true);
                    fullscreenIcon.setImageResource(R.drawable.ic_fullscreen_exit_white_24dp);
                } catch (Exception e) {
                    Crashlytics.logException(new Throwable("Exception in Floating View", e));
                }
            } else {
                // Restoring keeps the current position; only the size shrinks back.
                windowParams.width = (baseWidth);
                windowParams.height = (baseHeight);
                updateLayout(windowParams);
                ViewGroup.LayoutParams lp1 = webPlayerLayout.getLayoutParams();
                lp1.width = baseWidth;
                lp1.height = baseHeight;
                webPlayerLayout.setLayoutParams(lp1);
                ViewGroup.LayoutParams lp2 = webPlayerFrame.getLayoutParams();
                lp2.width = baseWidth;
                lp2.height = baseHeight;
                webPlayerFrame.setLayoutParams(lp2);
                ViewGroup.LayoutParams lp3 = viewToHide.getLayoutParams();
                lp3.width = baseWidth;
                lp3.height = baseHeight;
                viewToHide.setLayoutParams(lp3);
                ViewGroup.LayoutParams lp4 = playlistController.getPlayerView().getLayoutParams();
                lp4.width = baseWidth;
                lp4.height = baseHeight;
                // RESIZE_MODE_FILL stretches the video to fill the base-size frame.
                playlistController.getPlayerView().setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                RelativeLayout.LayoutParams lp5 = (RelativeLayout.LayoutParams) topControls.getLayoutParams();
                lp5.width = baseWidth;
                lp5.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                topControls.setLayoutParams(lp5);
                fullscreen = false;
                setControllerVisible(false);
                fullscreenIcon.setImageResource(R.drawable.ic_fullscreen_white_24dp);
            }
            // The drag clamping reads viewWidth and viewHeight, so they follow the new window
            // size.
            viewWidth = windowParams.width;
            viewHeight = windowParams.height;
        } else if (v.getId() == R.id.iv_close) {
            close(this);
        }
    }

    /**
     * The parameter names the enlarged state: true swaps the custom controls for the PlayerView
     * controller and shows it, false does the reverse; useController records which set is active.
     */
    private void setControllerVisible(boolean  fullscreen) {
        if (fullscreen) {
            controlsLayout.setVisibility(View.GONE);
            playerView.setUseController(true);
            playerView.showController();
            useController = true;
        } else {
            playerView.hideController();
            playerView.setUseController(false);
            useController = false;
            controlsLayout.setVisibility(View.VISIBLE);
        }
    }

    private void openFullscreenActivity() {
        // The activity gets the player's current index and position, not the values from the start
        // intent.
        saveState();
        Intent intent = new Intent(this, ExoVideoPlayerActivity.class);
        intent.putExtra("POS", currentIndex);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The position is sent only when the index is set.
        if (currentIndex != C.INDEX_UNSET) {
            intent.putExtra("DURATION", seekPosition);
        }
        // The playlist may have moved on, so the subtitle goes with the intent only if it belongs
        // to the current video.
        if (subtitleIndex == currentIndex) {
            intent.putExtra("SUBTITLE_FILE_PATH", subtitlePath);
            intent.putExtra("SUBTITLE_VIDEO_INDEX", subtitleIndex);
        }
        ExoPlayerDataHolder.setVideoList(videoList);
        startActivity(intent);
        // The window closes after the activity is started.
        close(this);

    }

    private void close(Context context) {
        hideFloatingWindow();
        shutdown();
    }

    /**
     * The view is not removed here: the window shrinks to 100x100 at the bottom-right corner, the
     * player container is hidden and dragging stops; onDestroy removes the view.
     */
    private void hideFloatingWindow() {
        WindowManager.LayoutParams rootParams =
                new WindowManager.LayoutParams(
                        100,
                        100,
                        windowType,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        PixelFormat.TRANSLUCENT);
        rootParams.x = screenWidth;
        rootParams.y = screenHeight;
        updateLayout(rootParams);
        viewToHide.setVisibility(View.GONE);
        canDrag = false;
    }

    /**
     * The floating window wraps its content, so the layout decides its size, and it is not
     * focusable, so key input stays with the app behind it.
     */
    private void createLayoutParams() {
        fullParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
        );
        windowParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
    }

    /**
     * Static helper for other components; stopping a service that is not running does nothing.
     */
    public static void stopPlayer(Context context) {
        if (context != null) {
            Intent stopIntent = new Intent(context, PlayerService.class);
            context.stopService(stopIntent);
        }
    }

    /**
     * Left empty, like the other callbacks below without a body; the service acts only on track
     * changes and errors.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {


    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // When getCurrentWindowIndex() differs from the stored index, the stored index and the
        // title follow it.
        int currentIndex = playerView.getPlayer().getCurrentWindowIndex();
        if (currentIndex != this.currentIndex) {
            this.currentIndex = currentIndex;
            updateTitle();
        }
    }

    private void updateTitle() {
        // The bounds check keeps a stale index from throwing when the list is shorter than
        // expected.
        if (videoList != null && currentIndex < videoList.size() && videoList.get(currentIndex) != null) {
            titleView.setText(videoList.get(currentIndex).file_name + "");
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    /**
     * Logs source and unexpected errors with the current file path, and renderer errors with their
     * cause, to Crashlytics; each block catches its own exception, so a missing list or a bad
     * index can't throw from the callback, and playback is not stopped.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        if (error != null) {
            if (error.type == ExoPlaybackException.TYPE_SOURCE) {
                try {
                    Crashlytics.log(videoList.get(currentIndex).file_path);
                    Crashlytics.logException(new Throwable("FLOAT PLAYER FORMAT ISSUE", error.getSourceException()));
                } catch (Exception e) {
                }
            }
            if (error.type == ExoPlaybackException.TYPE_UNEXPECTED) {
                try {
                    Crashlytics.log(videoList.get(currentIndex).file_path);
                    Crashlytics.logException(new Throwable(" FLOAT PLAYER FORMAT UNEXPECTED ISSUE", error.getSourceException()));
                } catch (Exception e) {
                }
            }

            if (error.type == ExoPlaybackException.TYPE_RENDERER) {
                try {
                    Crashlytics.logException(new Throwable(" FLOAT PLAYER FORMAT UNEXPECTED ISSUE", error.getRendererException()));
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        // Any speed or pitch change is written to the log at error level.
        Log.e("Error", playbackParameters.toString());
    }

    @Override
    public void onSeekProcessed() {
    }

    /**
     * Holds the service through a weak reference, so queued messages don't keep a destroyed
     * service in memory.
     */
    private static final class PlayerHandler extends Handler {
        WeakReference<PlayerService> serviceRef;

        PlayerHandler(PlayerService instance) {
            this.serviceRef = new WeakReference<>(instance);
        }

        @Override
        public void handleMessage(Message msg) {
            if (serviceRef.get() != null) {
                switch (msg.what) {
                    // hide the controls while playing, otherwise check again later
                    case 3:
                        if (serviceRef.get().playerView.getPlayer().getPlayWhenReady()) {
                            serviceRef.get().setTopControlsVisible(false);
                        } else {
                            // While paused, the controls stay up and the check is posted again
                            // every 5 seconds until playback resumes; removeMessages keeps only
                            // one pending.
                            Message newMsg = obtainMessage(3);
                            removeMessages(3);
                            sendMessageDelayed(newMsg, 5000);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Does nothing when the state is unchanged; showing the controls also schedules message 3 to
     * hide them 5 seconds later.
     */
    private void setTopControlsVisible(boolean controlsVisible) {
        if (this.controlsVisible != controlsVisible) {
            if (controlsVisible) {
                setPlayerControlsVisible(true);
                topControls.setVisibility(View.VISIBLE);
                Message msg = handler.obtainMessage(3);
                // Removing pending messages first means each tap restarts the 5-second timer
                // instead of queueing another one.
                handler.removeMessages(3);
                handler.sendMessageDelayed(msg, 5000);
            } else {
                setPlayerControlsVisible(false);
                topControls.setVisibility(View.GONE);
            }
            this.controlsVisible = controlsVisible;
        }
    }

    /**
     * Acts on the PlayerView controller when enlarged and on the custom controls layout otherwise.
     */
    private void setPlayerControlsVisible(boolean controlsVisible) {
        if (useController) {
            if (controlsVisible) {
                playerView.showController();
            } else {
                playerView.hideController();
            }
        } else {
            if (controlsVisible) {
                controlsLayout.setVisibility(View.VISIBLE);
            } else {
                controlsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Flips playWhenReady and refreshes the icon; any exception is logged with its message.
     */
    private void togglePlayPause() {
        try {
            if (playerView != null && playerView.getPlayer() != null) {
                if (playerView.getPlayer().getPlayWhenReady()) {
                    playerView.getPlayer().setPlayWhenReady(false);
                } else {
                    playerView.getPlayer().setPlayWhenReady(true);
                }
                updatePauseButton();
            }
        }catch (Exception e){
            Crashlytics.logException(new Exception("CUSTOM ERROR doPauseResume error" + e.getMessage()));
        }

    }

    /**
     * Picks the icon by API level: Lollipop and later get app_icon_noti, earlier versions
     * app_icon.
     */
    public int getNotificationIcon(Context context, NotificationCompat.Builder builder) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.app_icon_noti : R.drawable.app_icon;
    }

}
