/*
 * Plays a list of local video files with ExoPlayer in a full-screen activity. It adds a playlist
 * panel that can be reordered and swiped, subtitle loading, audio-track choice, brightness
 * dragging and audio-focus handling. The list comes from the shared ExoPlayerDataHolder, and the
 * start index, resume position, track parameters and subtitle come from the launching intent or
 * the saved instance state. Each video becomes a progressive media source, merged with a SubRip
 * source when a subtitle was picked for the current index, and is prepared on a SimpleExoPlayer
 * that is built and released with the lifecycle. currentIndex, resumeWindow and resumePosition are
 * the shared playback state: savePlaybackState fills them before a release or hand-off, and the
 * player is rebuilt from them. Playback can be handed to a floating player service, to a
 * background service, or on errors to VideoPlayerActivity.
 */
package com.velvodor.fenster.exoplayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.velvodor.fenster.R;
import com.velvodor.fenster.activity.MyApplication;
import com.velvodor.fenster.activity.VideoPlayerActivity;
import com.velvodor.fenster.dialog.BrightnessChangeListener;
import com.velvodor.fenster.dialog.SettingsDialog;
import com.velvodor.fenster.floating.PlayerService;
import com.velvodor.fenster.helper.AudioHelper;
import com.velvodor.fenster.helper.BrightnessHelper;
import com.velvodor.fenster.helper.ExoPlayerDataHolder;
import com.velvodor.fenster.helper.GeneralHelper;
import com.velvodor.fenster.model.VideoFileInfo;
import com.velvodor.fenster.services.BackgroundPlayService;
import com.velvodor.fenster.services.ItemType;
import com.velvodor.fenster.services.PlaybackServiceHelper;
import com.velvodor.fenster.settings.PlaybackSettings;
import com.velvodor.fenster.subtitle.SubtitleController;
import com.velvodor.fenster.subtitle.SubtitleFileBrowser;
import com.ixrovel.themelibrary.AnalyticsUtils;
import com.ixrovel.themelibrary.RemoteConfigHelper;
import com.ixrovel.themelibrary.SharedPrefs;
import com.ixrovel.themelibrary.ThemeUtils;
import com.ixrovel.themelibrary.permission.PermissionCallback;
import com.ixrovel.themelibrary.PermissionUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The activity is itself the listener for the player, the player view, the custom controller, the
 * brightness dialog, subtitle search and permission results, so all of these callbacks read and
 * write the same fields.
 */
public class ExoVideoPlayerActivity extends AppCompatActivity implements VideoListener, Player.EventListener, PlayerControlView.VisibilityListener, BrightnessChangeListener, ExoVideoControllerStateListener, ControllerActionListener, SubtitleController.SubtitlePathListener, PermissionCallback {

    /**
     * Label passed to Util.getUserAgent when the data source factory is built in onCreate.
     */
    private static final String APP_AGENT_NAME = "exoplayer_rox_agent";
    /**
     * Key for the start index in launch intents and in the saved instance state;
     * fallbackToVideoPlayer writes the same "POS" key for VideoPlayerActivity.
     */
    private static final String KEY_CURRENT_VIDEO_INDEX = "POS";
    /**
     * Playlist being played. It may be null when the shared holder is empty, and playlist drags
     * and swipes change it in place.
     */
    List<VideoFileInfo> videoList;
    /**
     * Index in videoList of the playing video; clampPosition, playNext, playPrevious and
     * selectVideo bring it back into range before loads.
     */
    int currentIndex = 0;
    Toolbar toolbar;
    /**
     * The brightness dialog shown while dragging on the screen
     */
    protected Dialog brightnessDialog;
    /**
     * The progress bar showing the current brightness
     */
    protected ProgressBar brightnessProgressBar;
    /**
     * The text view to show the current brightness value in percentage
     */
    TextView brightnessValueText;
    /**
     * Indicator to show the current state of brightness
     */
    ImageView brightnessIcon;
    /**
     * Dialog to indicate the resize mode of the current video
     */
    Dialog resizeDialog;
    private PlayerView playerView;
    private SwitchCompat autoPlaySwitch;
    /**
     * Set on a transient audio-focus loss while playing, so the next focus gain resumes playback
     * with a fade-in; a permanent loss clears it.
     */
    private boolean resumeOnFocusGain = false;
    /**
     * Window brightness, from 0 to 1, that a brightness drag is measured from; only the end of a
     * drag or startTracking updates it.
     */
    private float savedBrightness = 0.5f;
    private Timeline.Window timelineWindow;
    private DataSource.Factory dataSourceFactory;
    private DefaultTrackSelector trackSelector;
    /**
     * Play/pause state carried across player rebuilds: releasePlayer copies it from the old player
     * and initializePlayer applies it to the new one.
     */
    private boolean playWhenReady;
    private BandwidthMeter bandwidthMeter;
    /**
     * Window index to seek to before preparing; -1 means no start position, which makes prepare
     * reset to the default position.
     */
    private int resumeWindow;
    /**
     * Position in milliseconds to resume at, or C.TIME_UNSET when the window was not seekable or
     * the position was cleared.
     */
    private long resumePosition;
    private CustomExoPlayerController controller;
    private RecyclerView playlistView;
    private SlidingUpPanelLayout slidingLayout;
    private PlaylistAdapter playlistAdapter;
    private LinearLayoutManager layoutManager;
    private SimpleExoPlayer player;
    private AudioManager audioManager;
    private boolean autoPlay;
    private boolean loopOne;
    /**
     * When true at onPause or onStop, startBackgroundPlayService hands the playlist to
     * BackgroundPlayService; it also suppresses the continue-playing snackbar.
     */
    private boolean backgroundPlay = false;
    /**
     * Set before the hand-off to the floating player, so the stop that follows does not also start
     * background play.
     */
    private boolean floatingPlayerOpened;
    private MediaSource mediaSource;
    /**
     * The subtitle path and the playlist index it was chosen for; the subtitle is only reapplied
     * while currentIndex equals that index.
     */
    private String subtitleFilePath;
    /**
     * -100 is the default read back when no subtitle was stored, and no valid index equals it.
     */
    private int subtitleVideoIndex;
    /**
     * Renderer index of the audio renderer found by updateAudioTrackItem, used by the audio-track
     * dialog; -1 until one is found.
     */
    private int audioRendererIndex = -1;
    private DisplayMetrics displayMetrics;
    private MenuItem audioTrackMenuItem;
    /**
     * Track-selection parameters from the launching intent. The floating player hands over its
     * own, and when present they replace the defaults in initializePlayer.
     */
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    /**
     * While true, onBackPressed shows a message instead of leaving the screen.
     */
    private boolean screenLocked = false;

    /**
     * Maps media-session transport commands onto the same playlist and player methods that the
     * on-screen controls use.
     */
    MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onSkipToNext() {
            playNext();
            super.onSkipToNext();
        }

        @Override
        public void onSkipToPrevious() {
            playPrevious();
            super.onSkipToPrevious();
        }

        @Override
        public void onSkipToQueueItem(long id) {
            selectVideo((int) id);
            super.onSkipToQueueItem(id);
        }

        @Override
        public void onSeekTo(long position) {
            player.seekTo(position);
            super.onSeekTo(position);
        }

        @Override
        public void onPlay() {
            player.setPlayWhenReady(true);
        }

        @Override
        public void onStop() {
            // State is saved before the release so a later rebuild resumes at the same window and
            // position.
            savePlaybackState();
            releasePlayer();
        }

        @Override
        public void onPause() {
            player.setPlayWhenReady(false);
        }
    };

    @Override
    public void onToolbarVisibilityChanged(int visibility) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Resets the shared mute flag, reads the display metrics and applies the stored brightness
        // before super.onCreate. The player itself is built later by onStart or onResume.
        AudioHelper.muted = false;
        playWhenReady = true;

        //Initializing Display Metrices
        displayMetrics = new DisplayMetrics();
        // widthPixels is the divisor that turns a drag distance into a brightness change in
        // adjustBrightnessByDrag.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        initBrightness();

        super.onCreate(savedInstanceState);

        //For full screen with transparent navigation bar on device
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            // Drawing the system bar backgrounds is needed for the transparent status and
            // navigation bar colors below to take effect.
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.TRANSPARENT);
            w.setNavigationBarColor(Color.TRANSPARENT);
        }
        Intent videoPlayEvent = getIntent();
        // A fresh launch reads everything from the intent. A recreation restores the index and
        // subtitle from the bundle, but the resume position still comes from the original intent's
        // "DURATION" extra.
        if (savedInstanceState == null) {

            readIntentExtras(videoPlayEvent);
        } else {
            currentIndex = savedInstanceState.getInt(KEY_CURRENT_VIDEO_INDEX, 0);
            subtitleVideoIndex = savedInstanceState.getInt("SUBTITLE_VIDEO_INDEX", -100);
            // The subtitle is only restored when it was chosen for the same index that is being
            // restored.
            if (subtitleVideoIndex == (currentIndex)) {
                subtitleFilePath = savedInstanceState.getString("SUBTITLE_FILE_PATH");
            }
            videoList = ExoPlayerDataHolder.getVideoList();
            // After the process was gone the shared list is empty, so the saved copy is used.
            if (videoList == null)
                videoList = (List<VideoFileInfo>) savedInstanceState.getSerializable("IDLIST");
            resumePosition = videoPlayEvent.getLongExtra("DURATION", 0);
        }

        setContentView(R.layout.exo_activity_video_player);
        controller = (CustomExoPlayerController) findViewById(R.id.play_video_controller);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundResource(R.drawable.gradient_reverse_bg);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs once the list is known, so the adapter and title get an index inside the list; a
        // null or empty list leaves the index as it was.
        clampPosition();
        playerView = (PlayerView) findViewById(R.id.player_view);
        playerView.setControllerVisibilityListener(this);
        playerView.requestFocus();

        playlistView = (RecyclerView) findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);

        playlistView.setLayoutManager(layoutManager);
        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

        // The panel starts collapsed, and both header buttons below collapse it too.
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        findViewById(R.id.imageButtonListHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
        findViewById(R.id.close_list_layer_button).setOnClickListener(new View.OnClickListener() {
                                                                          @Override
                                                                          public void onClick(View v) {
                                                                              slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                                                                          }
                                                                      }

        );

        //recycler view
        playlistAdapter = new PlaylistAdapter(videoList, this,1);
        // Marks the playing row. Later index changes in this class call setSelectedPosition again
        // to keep the mark on the playing video.
        playlistAdapter.setSelectedPosition(currentIndex);
        playlistView.setAdapter(playlistAdapter);

        //swipe to remove from  playlist .

        ItemTouchHelper mIth = new ItemTouchHelper(
                itemTouchCallback);
        // Attaches itemTouchCallback, which handles long-press reordering and swipe removal.
        mIth.attachToRecyclerView(playlistView);

        bandwidthMeter = new DefaultBandwidthMeter();
        // The same bandwidth meter is the data sources' transfer listener here and is passed to
        // the player builder in initializePlayer, so both share one meter.
        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, APP_AGENT_NAME), (TransferListener) bandwidthMeter);
        timelineWindow = new Timeline.Window();
        updateTitle();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested once for the whole activity. Changes arrive at
        // audioFocusChangeListener, and onDestroy abandons the focus.
        audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        autoPlaySwitch = (SwitchCompat) findViewById(R.id.autoswitcher);

        // Auto-play defaults to on when the preference was never written. The switch writes the
        // preference directly, and onPlaybackEnded reads the preference again rather than this
        // field.
        autoPlay = SharedPrefs.getBooleanOrDefault(getApplicationContext(), "AUTO_PLAY", true);
        autoPlaySwitch.setChecked(autoPlay);

        autoPlaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPrefs.putBoolean(getApplicationContext(), "AUTO_PLAY", isChecked);
            }
        });

        // Read here so the loop menu item can be shown checked; onPlaybackEnded reads the setting
        // again.
        loopOne = PlaybackSettings.isLoopOne(getApplicationContext());
        logViewEvent("VIEW");
    }

    /**
     * A stored value below half, 0 included, is raised to 0.5: 0.3 becomes 0.5 and 0.8 stays 0.8.
     * The value is applied to this window only, not to the system setting.
     */
    private void initBrightness() {
        float screenBrightness = SharedPrefs.getFloat(getApplicationContext(), "SCREEN_BRIGHTNESS");
        if (screenBrightness == 0 || screenBrightness < .5f) {
            screenBrightness = .5f;
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = screenBrightness;
        getWindow().setAttributes(lp);
    }

    private void readIntentExtras(Intent videoPlayEvent) {
        // Fills currentIndex, resumePosition, videoList, the track parameters and the subtitle
        // from an intent. A launch from the floating player, marked by "COMMING_FROM", uses
        // different extra keys for the index and position.
        boolean fromFloatingPlayer = videoPlayEvent.getBooleanExtra("COMMING_FROM", false);
        if (fromFloatingPlayer) {
            currentIndex = videoPlayEvent.getIntExtra("CURRENTPOSTION", 0);
            resumePosition = videoPlayEvent.getLongExtra("CURRENTDURATION", 0);
            videoList = ExoPlayerDataHolder.getVideoList();
            // A return from the floating player always starts in normal foreground mode.
            backgroundPlay = false;
            if (videoList != null)
                ExoPlayerDataHolder.setVideoList(videoList);
        } else {
            currentIndex = videoPlayEvent.getIntExtra(KEY_CURRENT_VIDEO_INDEX, 0);
            resumePosition = videoPlayEvent.getLongExtra("DURATION", 0);
            videoList = ExoPlayerDataHolder.getVideoList();
        }
        // Null when the intent carries no parameters; initializePlayer then uses the default
        // parameters.
        trackSelectorParameters = videoPlayEvent.getParcelableExtra("TRACK_PARAMS");

        subtitleVideoIndex = videoPlayEvent.getIntExtra("SUBTITLE_VIDEO_INDEX", -100);
        if (subtitleVideoIndex == (currentIndex)) {
            subtitleFilePath = videoPlayEvent.getStringExtra("SUBTITLE_FILE_PATH");
        }
    }


    /**
     * clamping position of the video.
     */
    private void clampPosition() {
        // Out-of-range indices reset to the first video rather than wrapping: with five videos,
        // both 5 and -1 become 0. A null or empty list leaves the index unchanged.
        if (videoList != null && videoList.size() > 0) {
            if (currentIndex < 0) {
                currentIndex = 0;
            }
            if (currentIndex > videoList.size() || currentIndex == videoList.size()) {
                currentIndex = 0;
            }
        }
    }


    private void updateTitle() {

        // The title is cleared first, so an index outside the list or a null entry leaves it blank
        // instead of showing the previous name.
        getSupportActionBar().setTitle("");
        if (videoList != null && currentIndex > -1 && currentIndex < videoList.size()) {
            if (videoList.get(currentIndex) != null) {
                getSupportActionBar().setTitle(videoList.get(currentIndex).file_name);
            }
        }
    }


    /**
     * Initialize ExoPlayer.
     */
    private void initializePlayer() {
        // The whole build runs in one try. A failure is only logged, and player can then stay
        // null, which onResume and loadVideo check before using it.
        try {
            clampPosition();
            // Extension renderers are used where present, ranked after the core renderers.
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            DefaultTrackSelector.Parameters mParameters = new DefaultTrackSelector.ParametersBuilder().build();
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

            // Parameters from the launching intent keep track choices made in another player;
            // otherwise the defaults built above apply.
            if (trackSelectorParameters != null)
            {
                trackSelector.setParameters(trackSelectorParameters);
            }
            else
            {
                trackSelector.setParameters(mParameters);
            }

            player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();

            controller.setMediaPlayer(player);

            if (videoList != null && videoList.get(currentIndex) != null && videoList.get(currentIndex).file_path != null) {

                controller.setVideoFilePath(videoList.get(currentIndex).file_path);
            }

            controller.setExoMediaControllerListener(this);
            player.addListener(this);
            playerView.setPlayer(player);
            // The PlayerView's own controller is turned off because CustomExoPlayerController,
            // wired up above, drives playback.
            playerView.setUseController(false);
            player.setPlayWhenReady(playWhenReady);

            // The player, its listener and playWhenReady must be set before this call, because
            // preparePlayback seeks and prepares this player.
            preparePlayback();
            controller.show();

            // Records the window the player is on after preparation, so a later prepare that is
            // not preceded by savePlaybackState still seeks within it.
            resumeWindow = player.getCurrentWindowIndex();
        } catch (Exception e) {
            Log.d("Exception ", e.toString());
            Crashlytics.log(" Initialize Player Error " + e.getMessage());
        }
    }

    //Preparing player for playback .
    private void preparePlayback() {
        // Prepares the current video at the saved position. When a subtitle was picked for this
        // index, a merged source is prepared instead.
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        try {
            String uriString = "";
            try {
                // Percent-encodes the whole path, slashes included, so characters such as '#', '?'
                // or spaces in file names are not read as URI parts. The URI has no scheme, and
                // the default data source opens such a URI as a local file.
                uriString = Uri.encode(videoList.get(currentIndex).file_path);

            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(new Throwable("encoding issues", e));
                // If encoding throws, the raw, unencoded path is used when the index is inside the
                // list.
                if (videoList != null && currentIndex >= 0 && currentIndex < videoList.size()) {
                    uriString = videoList.get(currentIndex).file_path;
                }
            }

            // A resume position under 7000 ms, C.TIME_UNSET included, is replaced by the position
            // stored on the item. For example, an intent DURATION of 3000 with a
            // lastPlayedDuration of 95000 resumes at 95000.
            if (resumePosition < 7000)
                resumePosition = videoList.get(currentIndex).lastPlayedDuration;

            mediaSource  = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .setExtractorsFactory(extractorsFactory)
                    .createMediaSource(Uri.parse(uriString));

            // The subtitle branch does its own seek and prepares the merged source, so the plain
            // prepare below is skipped.
            if (subtitleFilePath != null && currentIndex == subtitleVideoIndex) {

                loadSubtitle(subtitleFilePath, false);

            } else {

                // resumeWindow starts at 0, so a first launch seeks. After clearSavedPosition it
                // is -1, no seek happens, and prepare's resetPosition argument becomes true, so
                // playback starts at the default position.
                boolean haveStartPosition = resumeWindow != -1;
                if (haveStartPosition) {
                    player.seekTo(resumeWindow, resumePosition);
                }

                if (mediaSource != null) {

                    // resetPosition false keeps the position set by the seekTo above; resetState
                    // false keeps the player's state.
                    player.prepare(mediaSource, !haveStartPosition, false);
                    player.addVideoListener(this);
                }
            }

            // Runs on both branches, after the player was given a source, so the snackbar's
            // start-over action has a source to seek in.
            showContinueMessage();

        } catch (Exception e) {
            Crashlytics.log(" Data Source Player Error " + e.getMessage());
        }
    }

    private void openSubtitleChooser() {
        try {

            // Opens a file browser rooted at the current video's folder. A chosen file is loaded
            // with the current position saved first.
            if (videoList != null && currentIndex < videoList.size() && videoList.get(currentIndex)!=null && videoList.get(currentIndex).file_path!=null) {

                SubtitleFileBrowser subtitleFileBrowser = new SubtitleFileBrowser(ExoVideoPlayerActivity.this, GeneralHelper.getParentPath(videoList.get(currentIndex).file_path));
                subtitleFileBrowser.setOnFileSelectedListener(new SubtitleFileBrowser.FileSelectListener() {
                    @Override
                    public void onFileSelected(File subtitleFile) {
                        String path = subtitleFile.getAbsolutePath();

                        loadSubtitle(path, true);

                    }
                });
                subtitleFileBrowser.show();
            }
        } catch (Exception e) {
            Crashlytics.logException(new Throwable("Issue in openSubtitleChooser", e));
        }
    }


    private void loadSubtitle(String uriString, boolean togglePlaybackPosition) {

        // Records the path together with the current index, so recreation and hand-offs reapply it
        // only for this video. The player is then re-prepared with the video source merged with a
        // SubRip text source labelled "en".
        if (uriString != null) {
            try {
                subtitleFilePath = uriString;
                subtitleVideoIndex = (currentIndex);
                // Saving first keeps the position the user is at now, so the re-prepare below
                // continues from there rather than from an older saved position.
                if (togglePlaybackPosition) {
                    savePlaybackState();
                }
                Format textFormat = Format.createTextSampleFormat(null,
                        MimeTypes.APPLICATION_SUBRIP,
                        Format.NO_VALUE,
                        "en");
                // C.TIME_UNSET marks the subtitle's duration as unknown, and the path is encoded
                // the same way as the video path.
                SingleSampleMediaSource subtitleSource = new SingleSampleMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(Uri.parse(Uri.encode(uriString)), textFormat, C.TIME_UNSET);

                // mediaSource must be the current video's source, which preparePlayback and
                // loadVideo set before a subtitle can be merged in.
                MergingMediaSource mergingSources = new MergingMediaSource(mediaSource, subtitleSource);

                boolean haveStartPosition = resumeWindow != -1;
                if (haveStartPosition) {
                    player.seekTo(resumeWindow, resumePosition);
                }

                if (mediaSource != null) {

                    player.prepare(mergingSources, !haveStartPosition, false);
                }

            } catch (Exception e) {
                Crashlytics.log(" Data Source Player Error " + e.getMessage());
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A copy of the list goes into the bundle as an ArrayList so it can be serialized whatever
        // list type videoList is. The subtitle is stored only when it belongs to the current
        // index.
        super.onSaveInstanceState(outState);

        outState.putInt(KEY_CURRENT_VIDEO_INDEX, currentIndex);
        if (videoList != null) {
            outState.putSerializable("IDLIST", new ArrayList<>(videoList));
        }

        if (subtitleFilePath != null) {

            if (currentIndex == (subtitleVideoIndex)) {
                outState.putString("SUBTITLE_FILE_PATH", subtitleFilePath);
                outState.putInt("SUBTITLE_VIDEO_INDEX", subtitleVideoIndex);
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        // Runs after onStart, so above API 23 the player was already built from the values
        // onCreate read; the index and list restored here apply from the next load.
        super.onRestoreInstanceState(savedState);
        currentIndex = savedState.getInt(KEY_CURRENT_VIDEO_INDEX, 0);
        videoList = (List<VideoFileInfo>) savedState.getSerializable("IDLIST");
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The check marks come from loopOne and backgroundPlay. The audio-track item is kept in a
        // field so onRenderedFirstFrame can show or hide it once tracks are known.
        getMenuInflater().inflate(R.menu.menu_video_view_mvp, menu);

        MenuItem item = menu.findItem(R.id.loopone);
        item.setChecked(loopOne);

        MenuItem item2 = menu.findItem(R.id.backgrndplay);
        item2.setChecked(backgroundPlay);

        audioTrackMenuItem = menu.findItem(R.id.audio_track2);

        return true;
    }


    private void updateAudioTrackItem(MenuItem audioTrackItem) {

        // Shows the item only when an audio renderer index is known, and hides it when no track
        // selector exists, for example after releasePlayer. Nothing changes while tracks are not
        // mapped yet.
        if (trackSelector != null) {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

            if (mappedTrackInfo != null)
            {
                // Picks the first renderer that has track groups and is of audio type.
                // audioRendererIndex is written only on a match, so a value found for an earlier
                // video remains otherwise.
                for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                    if (mappedTrackInfo.getTrackGroups(i).length != 0) {
                        if (player.getRendererType(i) == C.TRACK_TYPE_AUDIO) {
                            audioRendererIndex = i;
                            break;
                        }
                    }
                }
                if (audioRendererIndex == -1) {
                    audioTrackItem.setVisible(false);
                } else {
                    audioTrackItem.setVisible(true);
                }
            }
        } else {
            audioTrackItem.setVisible(false);
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The share, queue and background-play items return early. The other items, home included,
        // also pass through super.onOptionsItemSelected, whose result is returned.
        boolean isOptionSelected = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_brightness) {

           // The dialog starts at the current system brightness, and changes come back through
           // changeBrightness and startTracking.
           SettingsDialog.showBrightnessDialog(this,this,BrightnessHelper.getScreenBrightness(getApplicationContext()));
        } else if (id == R.id.action_share) {
            shareVideo();
            return isOptionSelected;
        } else if (id == R.id.action_show_queue) {

            // Toggles the playlist panel. Before opening, it scrolls so the playing row sits at
            // the start of the list.
            if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {

                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                findViewById(R.id.holder_list).setVisibility(View.INVISIBLE);
            } else {

                layoutManager.scrollToPositionWithOffset(currentIndex, 0);
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                findViewById(R.id.holder_list).setVisibility(View.VISIBLE);
            }
            return isOptionSelected;
        } else if (id == R.id.backgrndplay) {
            // Checking the item turns background play on and leaves through onBackPressed, after
            // which onPause or onStop start the background service. Unchecking only clears the
            // flag.
            if (item.isChecked()) {
                backgroundPlay = false;
                item.setChecked(false);
            } else {
                backgroundPlay = true;
                item.setChecked(backgroundPlay);
                onBackPressed();
            }
            return isOptionSelected;
        } else if (id == R.id.loopone) {
            if (item.isChecked()) {
                // The setting is persisted because onPlaybackEnded reads it again rather than
                // trusting the field.
                PlaybackSettings.setLoopOne(getApplicationContext(), false);
                item.setChecked(false);
                loopOne = false;
            } else {
                PlaybackSettings.setLoopOne(getApplicationContext(), true);
                item.setChecked(true);
                loopOne = true;
            }

        } else if (id == R.id.offlineSubtitle) {

            openSubtitleChooser();

        } else if (id == R.id.onlineSubtitle) {

            // Online search uses the file name and the video's folder, and a chosen subtitle comes
            // back through onPathSelected.
            if (videoList != null && currentIndex < videoList.size()) {
                SubtitleController subtitleController = new SubtitleController(ExoVideoPlayerActivity.this, GeneralHelper.getParentPath(videoList.get(currentIndex).file_path), this);
                subtitleController.showSearchDialog(videoList.get(currentIndex).file_name);
            } else {
                Toast.makeText(getApplicationContext(), "Subtitle is not available of this video", Toast.LENGTH_SHORT).show();

                Crashlytics.logException(new Throwable("ISSUE IN ONLINE SUBTITLE"));

            }
        } else if (id == R.id.audio_track2) {
            openAudioTrackDialog();
        }

        isOptionSelected = super.onOptionsItemSelected(item);
        return isOptionSelected;
    }

    private void openAudioTrackDialog() {
        // Opens the library's track-selection dialog on the audio renderer found by
        // updateAudioTrackItem, with a disable option and adaptive selections allowed; choices are
        // applied to trackSelector by the dialog. Nothing opens while tracks are unmapped or no
        // audio renderer index is known.
        try {

            if (trackSelector != null) {

                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    if (audioRendererIndex != -1 && audioRendererIndex < mappedTrackInfo.getRendererCount()) {
                        if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) != MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS) {

                            new TrackSelectionDialogBuilder(this, getString(R.string.audio_track2),
                                            trackSelector, audioRendererIndex)
                                    .setShowDisableOption(true)
                                    .setAllowAdaptiveSelections(true)
                                    .build().show();
                        }
                    }
                }

            } else {
                Crashlytics.logException(new Throwable("trackSelector null in  dual track"));
            }

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error! issue in dual audio file", Toast.LENGTH_SHORT).show();
            Crashlytics.logException(new Throwable("Exception in dual track", e));

        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }


    @Override
    public void setToolbarVisible(int visibility) {

        // Both branches act 300 ms later on a new Handler. Showing fades the toolbar in; hiding
        // re-enters immersive mode, fades the toolbar out and sets it GONE 50 ms after the fade
        // starts.
        if (visibility == View.VISIBLE) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (toolbar != null) {
                        try {
                            toolbar.animate().alpha(1).setInterpolator(new DecelerateInterpolator()).start();
                            toolbar.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            if (toolbar != null && toolbar.getVisibility() == View.VISIBLE) {
                                toolbar.setVisibility(View.INVISIBLE);
                            }
                        }

                    }
                }
            }, 300);
        } else {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {

                        hideSystemUi();
                        toolbar.animate().alpha(0).setInterpolator(new DecelerateInterpolator()).start();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                toolbar.setVisibility(View.GONE);
                            }
                        }, 50);
                    } catch (Exception e) {
                        if (toolbar != null && toolbar.getVisibility() == View.INVISIBLE) {
                            toolbar.setVisibility(View.VISIBLE);
                        }

                    }

                }
            }, 300);

        }
    }

    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lays the content out behind the bars and hides both status and navigation bars. With
            // IMMERSIVE, a swipe from the edge brings the bars back until this runs again.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public void onFloatingPlayerRequested() {
        // From API 23 on, the floating player opens here only when overlay permission is already
        // granted. Below 23, checkOverlayPermission opens it itself and returns false, so it opens
        // once.
        if (checkOverlayPermission()) {
            openFloatingPlayer();
        }
    }

    @Override
    public void onBackgroundPlayRequested() {
        // Only sets the flag and leaves; onPause or onStop then hand playback to
        // BackgroundPlayService.
        backgroundPlay = true;
        onBackPressed();
    }

    @Override
    public void onPermissionRequested() {
        // The result arrives in onActivityResult under BrightnessHelper.requestCode, which reopens
        // the brightness dialog when settings may be written.
        PermissionUtils.requestPermission(this,this,BrightnessHelper.requestCode);
    }

    @Override
    public void onBrightnessChanged(float distance) {

        adjustBrightnessByDrag(distance);
    }

    @Override
    public void onBrightnessTouchEnd() {

        // The window brightness at the end of a drag becomes the base for the next drag, and it is
        // persisted for initBrightness on the next launch.
        this.savedBrightness = getWindow().getAttributes().screenBrightness;
        try {
            SharedPrefs.putFloat(getApplicationContext(), "SCREEN_BRIGHTNESS", this.savedBrightness);
            dismissBrightnessDialog();
        } catch (Exception e) {
        }
    }

    @Override
    public void onScaleChanged(ScaleType newScale, String text) {
        showResizeText(text);
    }

    @Override
    public void onScreenLockChanged(boolean lockState)
    {
        // Lock state reported by the controller. In this class it only blocks back navigation.
        screenLocked = lockState;
        if (screenLocked) {
            es.dmoral.toasty.Toasty.info(getApplicationContext(), "Locked").show();
        } else {
            es.dmoral.toasty.Toasty.info(getApplicationContext(), "Unlocked").show();
        }
    }


    /*This method dismisses the brightness dialog of the screen*/
    public void dismissBrightnessDialog() {
        try {
            if (this.brightnessDialog != null && this.brightnessDialog.isShowing()) {
                this.brightnessDialog.dismiss();
            }
        } catch (Exception e) {
            Crashlytics.logException(new Throwable("Brightness dialog dismiss error", e));
        }
    }

    /*Sets the brightness of the screen*/
    public void adjustBrightnessByDrag(float distanceX) {

        float brightness;

        // The drag distance is scaled by screen width and added to savedBrightness, the value at
        // the last touch end. For example, width 1080, distanceX 270 and savedBrightness 0.5 give
        // 0.25 + 0.5 = 0.75 and a progress of 75.
        brightness = distanceX / displayMetrics.widthPixels;
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // The cast truncates toward zero, so a sum of 0.009 gives progress 0 and sets the
        // brightness to exactly 0.0, while 1.2 gives 120 and clamps to 1.0.
        int currentProgress = (int) ((this.savedBrightness + brightness) * 100.0f);
        if (currentProgress >= 100) {
            showBrightnessOverlay(100);
            attributes.screenBrightness = 1.0f;
            getWindow().setAttributes(attributes);
        } else if (currentProgress < 0 || currentProgress == 0) {
            showBrightnessOverlay(0);
            attributes.screenBrightness = 0.0f;
            getWindow().setAttributes(attributes);
        } else {
            showBrightnessOverlay(currentProgress);
            attributes.screenBrightness = this.savedBrightness + brightness;
            getWindow().setAttributes(attributes);
        }
    }

    private void openFloatingPlayer() {
        try {
            // Marks the hand-off so the following onStop skips background play, then saves the
            // position. The list goes into the shared holder, and the index, position, track
            // parameters and, for this index only, the subtitle are passed to PlayerService before
            // the activity finishes.
            floatingPlayerOpened = true;
            Intent openFloating = new Intent(ExoVideoPlayerActivity.this, PlayerService.class);
            savePlaybackState();
            ExoPlayerDataHolder.setVideoList(videoList);
            openFloating.putExtra("KEY_SEEK_POSITION", resumePosition);
            openFloating.putExtra("KEY_CURRENT_VIDEO_INDEX", currentIndex);
            if (trackSelector != null) {
                openFloating.putExtra("TRACK_PARAMS", trackSelector.getParameters());
            }
            if (subtitleFilePath != null && subtitleVideoIndex == (currentIndex)) {
                openFloating.putExtra("SUBTITLE_FILE_PATH", subtitleFilePath);
                openFloating.putExtra("SUBTITLE_VIDEO_INDEX", subtitleVideoIndex);
            }
            openFloating.setAction("com.shapps.ytube.action.playingweb");
            GeneralHelper.startServiceCompat(ExoVideoPlayerActivity.this, openFloating);
            finish();
        } catch (Exception e) {
            Crashlytics.logException(new Throwable("Open Floating Player issue ", e));
            Toast.makeText(getApplicationContext(), "Floating Player is not supporting this format.", Toast.LENGTH_LONG).show();
        }
    }

    /*This method check for the overlay permission and call the setting activity if overlay permission not enabled*/
    private boolean checkOverlayPermission() {

        // Returns true only on API 23 and above with overlay permission. When permission is
        // missing it shows the permission dialog, and below 23 it opens the floating player itself
        // and returns false.
        boolean isOverlayPermissionGranted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                showOverlayPermissionDialog(this);
            } else {
                isOverlayPermissionGranted = true;
            }
        } else {
            openFloatingPlayer();
        }

        return isOverlayPermissionGranted;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // 12345 is the request code that showOverlayPermissionDialog uses for the overlay settings
        // screen; the floating player opens if permission is now granted.
        if (requestCode == 12345) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    Toast.makeText(getApplicationContext(), "Thank you!", Toast.LENGTH_SHORT).show();
                    openFloatingPlayer();
                }
            }
        }

        // The brightness dialog reopens only if settings can now be written.
        if (requestCode == BrightnessHelper.requestCode) {
            if (BrightnessHelper.canWriteSettings(this)) {
                Toast.makeText(getApplicationContext(), "Thank you!", Toast.LENGTH_SHORT).show();
                if (BrightnessHelper.canWriteSettings(getApplicationContext())) {
                    SettingsDialog.showBrightnessDialog(this, this, BrightnessHelper.getScreenBrightness(getApplicationContext()));
                }
            }
        }
        // 1234 is the fallback player started by fallbackToVideoPlayer. An OK result moves on to
        // the next index and shows it; any other result closes this screen as well.
        if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {
                currentIndex += 1;
                clampPosition();
                updateTitle();
                playlistAdapter.setSelectedPosition(currentIndex);
                playlistAdapter.notifyDataSetChanged();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Everything after super runs in one try, so a failure while saving the resume position is
        // logged instead of ending in an exception from onDestroy.
        AudioHelper.muted = false;
        try {
            // Saves the index and position last stored by onPause or onStop. A null or emptied
            // list has no item to store the position on, and the release below still runs.
            GeneralHelper.saveLastPlayed(videoList, currentIndex, resumePosition);
            if (videoList != null && currentIndex < videoList.size())
                MyApplication.updateResumePosition(getApplicationContext(), resumePosition, videoList.get(currentIndex).row_ID);
            if (audioManager != null) {
                if (audioFocusChangeListener != null)
                    audioManager.abandonAudioFocus(audioFocusChangeListener);
            }
            // Removing pending messages stops duck and fade steps from running after the player is
            // released.
            if (audioFocusHandler != null)
                audioFocusHandler.removeCallbacksAndMessages(null);
            releasePlayer();
        } catch (Exception e) {
            Crashlytics.logException(new Throwable("Issue in set resume position", e));
        }
    }

    private void startBackgroundPlayService() {
        // Hands the playlist to BackgroundPlayService with the current index and the position just
        // saved. This only happens when background play was requested, the floating player was not
        // opened and the list is not empty.
        if (videoList != null && videoList.size() > 0) {
            if (backgroundPlay && !floatingPlayerOpened) {
                Intent intent = new Intent(this, BackgroundPlayService.class);
                intent.setAction("action_play");
                intent.putExtra("YOUTUBE_TYPE", ItemType.YOUTUBE_MEDIA_TYPE_PLAYLIST);
                intent.putExtra("CURRENTPOSTION", currentIndex);
                intent.putExtra("CURRENTDURATION", resumePosition);
                startService(intent);
            }
        }
    }

    @Override
    public void onVisibilityChange(int visibility) {
        setToolbarVisible(visibility);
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

        // Only the ended state is acted on here; the auto-play and loop decision is made in
        // onPlaybackEnded.
        if (playbackState == Player.STATE_ENDED) {
            onPlaybackEnded();
        }
    }

    @Override
    public void onRepeatModeChanged(int value) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @SuppressLint("LongLogTag")
    @Override
    public void onPlayerError(ExoPlaybackException error) {

        // Ignores the error when ThemeUtils.isActivityAlive reports false or the player is gone.
        // Source, unexpected and decoder-initialization renderer errors each open the fallback
        // player; error.type has a single value, so at most one of those branches runs.
        if (error != null) {

            if (!ThemeUtils.isActivityAlive(ExoVideoPlayerActivity.this)) {
                return;
            }
            if (player == null) {
                return;
            }

            es.dmoral.toasty.Toasty.info(getApplicationContext(), "Error! Playing in soft mode").show();

                if (error.type == ExoPlaybackException.TYPE_SOURCE) {
                    try {
                        Crashlytics.log(videoList.get(currentIndex).file_path);
                        fallbackToVideoPlayer();
                        Crashlytics.logException(new Throwable("FORMAT ISSUE "+videoList.get(currentIndex).file_path, error.getSourceException()));
                    } catch (Exception e) {
                        Log.e("Exception", e.toString());
                    }
                }

                if (error.type == ExoPlaybackException.TYPE_UNEXPECTED) {
                    try {
                        Crashlytics.log(videoList.get(currentIndex).file_path);
                        fallbackToVideoPlayer();
                        Crashlytics.logException(new Throwable("FORMAT UNEXPECTED ISSUE", error));
                    } catch (Exception e) {
                        Log.e("Exception", e.toString());
                    }
                }

                String errorString = null;
                if (error.type == ExoPlaybackException.TYPE_RENDERER) {
                    Exception cause = error.getRendererException();
                    // Chooses one of four messages: the decoder query failed, no secure decoder
                    // exists, no decoder exists for the MIME type, or a named decoder failed to
                    // start.
                    if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                        // Special case for decoder initialization failures.
                        MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException) cause;
                        if (decoderInitializationException.codecInfo == null) {
                            if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                                errorString = getString(R.string.error_querying_decoders);
                            } else if (decoderInitializationException.secureDecoderRequired) {
                                errorString = getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                            } else {
                                errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                            }
                        } else {
                            errorString = getString(R.string.error_instantiating_decoder, decoderInitializationException.codecInfo.name);
                        }
                    }
                }

                if (errorString != null) {
                    Log.e("on RENDER ISSUE", errorString);
                    fallbackToVideoPlayer();
                    Crashlytics.logException(new Throwable("Video Format/codec issue " + errorString));
                }


            // A behind-live-window source error rebuilds the player from the default position; any
            // other error only saves the state.
            if (isBehindLiveWindow(error)) {
                clearSavedPosition();
                initializePlayer();
            } else {
                savePlaybackState();
            }
        }
    }

    private void fallbackToVideoPlayer() {

        // With soft mode enabled in remote config, the shared holder gets a one-item list holding
        // the failing video, and VideoPlayerActivity opens at index 0, position 0, for result
        // 1234. Otherwise only an error toast is shown. This activity's own videoList field keeps
        // the full playlist for onActivityResult.
        boolean isSoftModeEnabled = RemoteConfigHelper.isSoftModeEnabled(getApplicationContext());
        if (isSoftModeEnabled) {

            Intent intent = new Intent(ExoVideoPlayerActivity.this, VideoPlayerActivity.class);
            List<VideoFileInfo> playableLinks = new ArrayList<>();
            playableLinks.add(videoList.get(currentIndex));
            ExoPlayerDataHolder.setVideoList(playableLinks);
            intent.putExtra("POS", 0);
            intent.putExtra("DURATION", 0);
            intent.putExtra("FROM", "PLAYER_ERROR");
            startActivityForResult(intent, 1234);
        } else {
            Toast finalToast = es.dmoral.toasty.Toasty.error(getApplicationContext(), "Sorry for inconvenience! This video can not play.");
            finalToast.setGravity(Gravity.CENTER, 0, 0);
            finalToast.show();
        }
    }

    @Override
    public void onPositionDiscontinuity(int value) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }


    @Override
    public void onSeekProcessed() {

    }

    private void savePlaybackState() {
        // Non-seekable windows store C.TIME_UNSET, and a negative position is raised to 0. Once
        // the player is released this does nothing, so state is only captured when it runs before
        // releasePlayer.
        if (player != null) {
            resumeWindow = player.getCurrentWindowIndex();
            resumePosition = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition()) : C.TIME_UNSET;
        }
    }

    private void clearSavedPosition() {
        // -1 makes preparePlayback and loadSubtitle skip the seek, so prepare starts at the
        // default position.
        resumeWindow = -1;
        resumePosition = C.TIME_UNSET;
    }

    private void releasePlayer() {
        if (player != null) {
            // Keeps the play/pause state for the next initializePlayer. trackSelector is cleared
            // along with the player so the audio-track code sees no selector.
            playWhenReady = player.getPlayWhenReady();
            player.removeVideoListener(this);
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        releasePlayer();
        savePlaybackState();
        // A newly requested video always starts playing, and the previous video's window and
        // position are cleared so they are not applied to it.
        playWhenReady = true;
        clearSavedPosition();
        setIntent(intent);
        // The new intent's index, list and subtitle replace the old ones, so onResume rebuilds
        // the player on the requested video.
        readIntentExtras(intent);
        updateTitle();
        playlistAdapter.setVideos(videoList);
        playlistAdapter.setSelectedPosition(currentIndex);
        playlistAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with onStop: above API 23 the player lives from onStart to onStop, and at 23 or
        // below from onResume to onPause.
        if (Util.SDK_INT > 23) {
            initializePlayer();
            PlaybackServiceHelper.ensureRunning(this);
        }
    }

    @Override
    public void onResume() {
        // Also builds a player above API 23 when none exists, such as after onNewIntent released
        // it or after a failed build in onStart.
        if (Util.SDK_INT <= 23 || player == null) {
            try {
                PlaybackServiceHelper.ensureRunning(this);
                initializePlayer();

            } catch (Exception e)
            {
                Crashlytics.logException(new Throwable("p0 onResume ", e));
            }
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The order matters: the position is saved first, the background service receives that
        // position, and only then is the player released.
        if (Util.SDK_INT <= 23) {
            savePlaybackState();
            startBackgroundPlayService();
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            savePlaybackState();
            startBackgroundPlayService();
            releasePlayer();
        }
    }

    @Override
    public void onNextClicked() {
        playNext();
        logViewEvent("NEXT");
    }

    @Override
    public void onPreviousClicked() {
        playPrevious();
        logViewEvent("PREV");
    }

    public void onPlaybackEnded() {
        // Reads both settings fresh. Looping wins over auto-play; with both off the player stays
        // ended.
        if (player != null) {
            boolean isAutoPlayMode = SharedPrefs.getBooleanOrDefault(getApplicationContext(), "AUTO_PLAY", true);
            loopOne = PlaybackSettings.isLoopOne(getApplicationContext());
            if (isAutoPlayMode && !loopOne) {
                playNext();
            } else if (loopOne) {
                replayCurrent();
            }
        }
    }

    @Override
    public void onResizeModeChanged(int resizeMode) {
        if (playerView != null) {
            playerView.setResizeMode(resizeMode);
        }
    }

    public void shareVideo() {
        // From Oreo on, the file is shared through a FileProvider content URI with read permission
        // granted to the receiver; older versions share a file URI. A failure, such as a path
        // outside the provider's configured roots, is caught and shown as a toast.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");

        try {
            if (videoList != null && currentIndex < videoList.size() && videoList.get(currentIndex).file_path != null) {
                File videoFile = new File(videoList.get(currentIndex).file_path);
                if (ThemeUtils.isOreoOrAbove()) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), "com.ggmxp.media.videoplayer.provider", videoFile));
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
                }

                startActivity(Intent.createChooser(shareIntent, "Share video"));
            }
        } catch (Exception e) {
            Crashlytics.logException(new Throwable("Issue in share ExoPlayer Screen", e));
            Toast.makeText(getApplicationContext(), "Can't share this video, Security Issue!", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onControlsHidden(int visibilityHidden) {
        setToolbarVisible(visibilityHidden);
    }

    @Override
    public void toggleOrientation() {
        // An undefined orientation is treated like portrait and switches to landscape; the
        // requested orientation stays fixed until toggled again.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void playPrevious() {

        // Wraps from the first video to the last: with four videos, index 0 becomes 3.
        currentIndex--;
        if (currentIndex < 0 && videoList != null) {
            currentIndex = videoList.size() - 1;
        }
        if (videoList != null) {
            loadVideo(currentIndex);
        }

    }

    private void playNext() {
        // Wraps past the end to the first video: with three videos, index 2 becomes 3 and then 0.
        // An empty list loads nothing.
        currentIndex++;
        if (videoList != null && (currentIndex == videoList.size() || currentIndex > videoList.size())) {
            currentIndex = 0;
        }
        if (videoList != null && videoList.size() > 0) {
            loadVideo(currentIndex);
        }

    }

    private void replayCurrent() {

        // Reloads the current video from its start, and only while looping one is on.
        if (loopOne && videoList != null && videoList.size() > 0) {
            loadVideo(currentIndex);
        }

    }

    private void selectVideo(int position) {
        // Unlike clampPosition, a negative position wraps to the last video, while a position at
        // or past the end goes to 0. Media-session queue items, playlist taps and swipe removals
        // all come through here.
        currentIndex = position;
        if (currentIndex < 0 && videoList != null) {
            currentIndex = videoList.size() - 1;
        }
        if (videoList != null && (currentIndex == videoList.size() || currentIndex > videoList.size())) {
            currentIndex = 0;
        }
        if (videoList != null && videoList.size() > 0) {
            loadVideo(currentIndex);
        }
    }

    private void loadVideo(int index) {

        // Switches the player to the video at index, rebuilding the player if it is null, and
        // refreshes the title, controller path, playlist mark and continue message.
        updateTitle();

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        String uriString = "";
        try {
            if (videoList != null && videoList.get(index) != null && videoList.get(index).file_path != null) {
                uriString = Uri.encode(videoList.get(index).file_path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log("setSourceandReadyToPlayVideo " + e.getMessage());

            // Falls back to the raw path from resolveFilePath, which can also move currentIndex to
            // 0.
            uriString = resolveFilePath(videoList);
            Crashlytics.logException(new Throwable("encoding issues " + uriString, e));
        }

        if (controller != null) {
            controller.setVideoFilePath(uriString);
        }

        MediaSource source = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .setExtractorsFactory(extractorsFactory)
                .createMediaSource(Uri.parse(uriString));

        if (source != null) {
            mediaSource = source;
            if (player != null) {
                // The one-argument prepare resets the position, so a newly selected video starts
                // from its beginning.
                player.prepare(source);
                player.addVideoListener(this);
                player.addListener(this);
                playlistAdapter.setSelectedPosition(index);
                playlistAdapter.notifyDataSetChanged();

            } else {
                try {
                    // initializePlayer already prepares the current index's source; the prepare
                    // below replaces it with this one.
                    initializePlayer();
                    player.prepare(source);
                    player.addVideoListener(this);
                    playlistAdapter.setSelectedPosition(index);

                    playlistAdapter.notifyDataSetChanged();
                    Crashlytics.log("CUSTOM ERROR Player object null");

                } catch (Exception e) {

                    Crashlytics.log("CUSTOM ERROR Player object null " + e.getMessage());
                }

            }
        }
        showContinueMessage();
    }

    private void showContinueMessage() {
        // Uses the item's stored position rather than resumePosition, with the same 7000 ms
        // threshold as preparePlayback, and is skipped during background play.
        if (!backgroundPlay && videoList != null) {
            if (videoList.get(currentIndex) != null && videoList.get(currentIndex).lastPlayedDuration > 7000) {
                String msg = "Continue playing from where you  have stopped.";
                showSnackbar(msg);
            }
        }
    }

    private String resolveFilePath(List<VideoFileInfo> playableLinks) {

        // Returns the raw path for currentIndex. When currentIndex is past the end, it moves to 0
        // and returns that item's path; otherwise it shows a toast and returns an empty string.
        String videoFilePath = "";

        if (playableLinks != null && currentIndex < playableLinks.size() && playableLinks.get(currentIndex) != null && playableLinks.get(currentIndex).file_path != null) {
            videoFilePath = playableLinks.get(currentIndex).file_path;
        } else if (playableLinks != null && currentIndex >= playableLinks.size()) {

            currentIndex = 0;
            videoFilePath = playableLinks.get(currentIndex).file_path;
        } else {
            Toast.makeText(this, "Issue in loading this file.", Toast.LENGTH_LONG).show();
            Crashlytics.log("Issue in loading this file, videoFIlePath blank");
        }
        return videoFilePath;
    }

    @Override
    public void selectVideoAt(int position) {
        // A playlist tap loads the video and then toggles the panel, which closes it when it is
        // open.
        selectVideo(position);
        togglePlaylistPanel();
    }

    private static boolean isBehindLiveWindow(ExoPlaybackException e) {

        // only source errors can be caused by falling behind the live window
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    public void togglePlaylistPanel() {
        if (slidingLayout != null) {
            // Collapsing leaves holder_list as it is; the menu's queue item also hides it.
            if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

            } else {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                findViewById(R.id.holder_list).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * getMovementFlags replaces the constructor's directions: long-press drags move rows along
     * start and end, and swipes go up or down.
     */
    ItemTouchHelper.SimpleCallback itemTouchCallback = new ItemTouchHelper.SimpleCallback(
            0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView,
                                    RecyclerView.ViewHolder viewHolder) {
            final int dragFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            final int swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView,
                              RecyclerView.ViewHolder fromPosition, RecyclerView.ViewHolder toPosition) {
            // The adapter is told about the move before the list swap below.
            int from = fromPosition.getAdapterPosition(), to = toPosition.getAdapterPosition();
            playlistAdapter.notifyItemMoved(from, to);

            // The list is swapped together with the adapter, and the playing index follows the
            // playing video, so playback order and the marked row match what is shown.
            Collections.swap(videoList, from, to);
            if (currentIndex == from) currentIndex = to;
            else if (currentIndex == to) currentIndex = from;
            playlistAdapter.setSelectedPosition(currentIndex);

            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder,
                             int swipeDir) {
            // Swipe removes a row. Which branch runs depends on whether it is the only row, the
            // playing row, or another row.
            int row = viewHolder.getAdapterPosition();

            if (videoList != null && row < videoList.size()) {

                // Removing the only video empties the queue and closes the player.
                if (row == 0 && videoList.size() == 1) {
                    Toast.makeText(ExoVideoPlayerActivity.this, "Removed all video(s) from Queue.", Toast.LENGTH_LONG).show();
                    videoList.remove(row);
                    playlistAdapter.setVideos(videoList);
                    playlistAdapter.notifyItemRemoved(row);
                    playlistAdapter.notifyDataSetChanged();
                    finish();
                } else if (row == currentIndex) {
                    videoList.remove(row);
                    playlistAdapter.notifyItemRemoved(row);
                    playlistAdapter.setVideos(videoList);
                    selectVideo(row);
                } else {
                    videoList.remove(row);
                    playlistAdapter.notifyItemRemoved(row);
                    playlistAdapter.setVideos(videoList);
                    // An earlier removal shifts the playing video down by one: with C playing at 2
                    // in [A, B, C, D], swiping B leaves [A, C, D] with currentIndex 1.
                    if (row < currentIndex)
                        playlistAdapter.setSelectedPosition(--currentIndex);
                }
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    @Override
    public void onRenderedFirstFrame() {

        // Tracks are mapped by the time the first frame renders, so the audio-track item's
        // visibility is refreshed here for each video.
        try {
            if (audioTrackMenuItem != null) {
                updateAudioTrackItem(audioTrackMenuItem);
            }
        } catch (Exception e) {
            Crashlytics.logException(new Throwable("Track Selector Error ", e));

        }

    }

    @Override
    public void onBackPressed() {

       // An open playlist panel takes the back press first, then the screen lock; the activity
       // leaves only when neither applies.
       if (slidingLayout != null && slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

            return;
        }
        if (screenLocked)
        {
           es.dmoral.toasty.Toasty.info(getApplicationContext(), "Screen locked").show();

            return;
        }
        else {
            super.onBackPressed();
        }
    }

    private boolean isPlaying() {
        // Reports the play-when-ready flag, so a buffering player that is set to play counts as
        // playing.
        if (player != null)
            return player.getPlayWhenReady();
        return false;
    }


    private void resumePlayer() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    private void pausePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }


    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            // Focus changes are posted to audioFocusHandler as message 4 with the focus code in
            // arg1, so focus handling and fades run on that handler's looper.
            try {
                // message 4: audio focus changed
                audioFocusHandler.obtainMessage(4, focusChange, 0).sendToTarget();
            } catch (Exception e) {

                Crashlytics.logException(new Throwable("handler issues in exoplayer ", e));
            }
        }
    };


    /**
     * Created without a looper while the activity is constructed, so it runs on the main thread.
     * volume is the level it last set, starting at 1.0, and is kept apart from the player's own
     * volume.
     */
    private Handler audioFocusHandler = new Handler() {
        float volume = 1.0F;

        public void handleMessage(Message msg) {

            if (player == null) {
                return;
            }

            switch (msg.what) {
                // fade volume out
                case 5:
                    // Ducks in 0.05 steps every 10 ms down to a floor of 0.2: from 1.0 that is
                    // about 16 steps, roughly 160 ms.
                    volume -= 0.05F;
                    if (volume > 0.2F) {
                        audioFocusHandler.sendEmptyMessageDelayed(5, 10L);
                    } else {
                        volume = 0.2F;
                    }
                    if (player != null) {
                        player.setVolume(volume);
                    }
                    break;
                // fade volume in
                case 6:
                    // Fades in by 0.01 every 10 ms up to 1.0: about 80 steps from the ducked 0.2,
                    // about 100 from 0, roughly a second.
                    volume += 0.01F;
                    if (volume < 1.0F) {
                        audioFocusHandler.sendEmptyMessageDelayed(6, 10L);
                    } else {
                        volume = 1.0F;
                    }
                    if (player != null) {
                        player.setVolume(volume);
                    }
                    break;

                // audio focus changed
                case 4:
                    switch (msg.arg1) {
                        case AudioManager.AUDIOFOCUS_LOSS:
                            Log.v("ExoVideoPlayerActivity", "AudioFocus: received AUDIOFOCUS_LOSS");
                            // A permanent loss pauses and clears the resume flag, so a later gain
                            // does not restart playback.
                            if (isPlaying()) {
                                resumeOnFocusGain = false;
                            }
                            pausePlayer();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            Log.v("ExoVideoPlayerActivity", "AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT");
                            if (isPlaying()) {
                                resumeOnFocusGain = true;
                            }
                            pausePlayer();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            // Cancels a running fade-in before ducking so the two fades do not
                            // alternate.
                            audioFocusHandler.removeMessages(6);
                            audioFocusHandler.sendEmptyMessage(5);
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN:
                            Log.v("ExoVideoPlayerActivity", "AudioFocus: received AUDIOFOCUS_GAIN");
                            // If playback was interrupted by a transient loss, the volume is set
                            // to 0 before resuming and faded in from there. Any other gain fades
                            // the volume in from its current level.
                            if (!isPlaying() && resumeOnFocusGain) {
                                resumeOnFocusGain = false;
                                volume = 0.0F;
                                if (player != null) {
                                    player.setVolume(volume);
                                }
                                resumePlayer();
                                audioFocusHandler.sendEmptyMessage(6);
                            } else {
                                // Drops pending duck steps so only the fade-in runs.
                                audioFocusHandler.removeMessages(5);
                                audioFocusHandler.sendEmptyMessage(6);
                            }
                            break;
                        default:
                            Log.e("ExoVideoPlayerActivity", "Unknown audio focus change code");
                    }
                    break;
            }
        }
    };


    private void showOverlayPermissionDialog(Activity activityContext) {

        // Allow opens the system overlay settings for this package with request code 12345, which
        // onActivityResult checks; cancel only shows a toast.
        new MaterialDialog.Builder(activityContext)

                .theme(Theme.LIGHT)
                .content(R.string.permisson_dialog_content)
                .positiveText(R.string.allow)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        //If the draw over permission is not available open the settings screen
                        //to grant the permission.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,Uri.fromParts("package", ExoVideoPlayerActivity.this.getPackageName(), null));
                        startActivityForResult(intent, 12345);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Toast.makeText(getApplicationContext(), "Sorry for the inconvenience!", Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    @Override
    public void onPathSelected(String subtitlePath) {
        // A subtitle picked from online search is loaded with the current position saved first.
        if (subtitlePath != null) {
            Log.d("subtitle", subtitlePath);

            loadSubtitle(subtitlePath, true);
        }
    }



    private void showSnackbar(String msg) {
         // Anchored on the sliding layout; the action restarts the video at 0, and any failure
         // while building the snackbar is ignored.
         try {
             Snackbar snackbar =  Snackbar.make(findViewById(R.id.sliding_layout), msg, Snackbar.LENGTH_SHORT);
             View view = snackbar.getView();
             TextView txtv = view
                     .findViewById(android.support.design.R.id.snackbar_text);

             txtv.setTextColor(getResources().getColor(R.color.white));

             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                 if (!this.isDestroyed() && ThemeUtils.isNightMode(this)) {
                     view.setBackgroundColor(ContextCompat.getColor(this, R.color.material_gray_900));
                     txtv.setTextColor(getResources().getColor(R.color.white));

                 } else {
                     view.setBackgroundColor(ContextCompat.getColor(this, R.color.material_gray_900));
                     txtv.setTextColor(getResources().getColor(R.color.white));

                 }
             } else {
                 view.setBackgroundColor(ContextCompat.getColor(this, R.color.night_mode_bg_default));
                 txtv.setTextColor(getResources().getColor(R.color.white));

             }
             snackbar.setAction("START OVER", new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     if (player != null) {
                         player.seekTo(0L);
                     }
                 }
             });
             snackbar.setActionTextColor(getResources().getColor(R.color.nit_common_color));
             snackbar.show();
         }catch (Exception e) {}
    }

    @Override
    public void changeBrightness(int value) {

        // Maps a percentage to window brightness, for example 40 to 0.4, clamping at 0 and 100.
        // savedBrightness is left alone here; startTracking stores it.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        if (value >= 100) {
            attributes.screenBrightness = 1.0f;
            getWindow().setAttributes(attributes);
        } else if (value < 0 || value == 0) {
            attributes.screenBrightness = 0.0f;
            getWindow().setAttributes(attributes);
        } else {
            attributes.screenBrightness = value / 100.0f;
            getWindow().setAttributes(attributes);
        }
    }

    @Override
    public void startTracking() {
        // Same as the end of a drag: the current window brightness becomes the drag base and is
        // persisted.
        this.savedBrightness = getWindow().getAttributes().screenBrightness;
        try {
            SharedPrefs.putFloat(getApplicationContext(), "SCREEN_BRIGHTNESS", this.savedBrightness);
            dismissBrightnessDialog();
        } catch (Exception e) {

        }
    }


    /*This method show brightness indicator view on the screen*/
    public void showBrightnessOverlay(int value) {

        // The dialog is built on first use and reused. Its window flags keep it from taking focus
        // or touches, so the drag keeps reaching the player underneath.
        if (brightnessDialog == null) {

            View localView = LayoutInflater.from(this).
                    inflate(R.layout.ak_brightness_dialog_m, null);
            this.brightnessValueText = (TextView) localView.findViewById(R.id.textViewValume);
            this.brightnessIcon = ((ImageView) localView.findViewById(R.id.brightness));
            this.brightnessIcon.setImageResource(R.drawable.ic_brightness_high_white_48dp);
            this.brightnessIcon.setTag(R.drawable.ic_brightness_high_white_48dp);
            this.brightnessProgressBar = ((ProgressBar) localView.findViewById(R.id.brightness_progressbar));
            this.brightnessDialog = new Dialog(this, R.style.jc_style_dialog_progress);
            this.brightnessDialog.setContentView(localView);
            this.brightnessDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            this.brightnessDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            this.brightnessDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            this.brightnessDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams localLayoutParams = this.brightnessDialog.getWindow().getAttributes();
            localLayoutParams.gravity = Gravity.CENTER;
            this.brightnessDialog.getWindow().setAttributes(localLayoutParams);
        }

        if (!this.brightnessDialog.isShowing()) {
            this.brightnessDialog.show();
        }
        this.brightnessProgressBar.setProgress(value);
        this.brightnessValueText.setText("" + value);
        // The icon's tag records which drawable is set, so the icon switches to the low one at 0
        // and back to the high one above 0, each only once per crossing.
        if (value < 0 || value == 0) {
            if (((Integer) this.brightnessIcon.getTag()).intValue() == R.drawable.ic_brightness_high_white_48dp) {
                this.brightnessIcon.setBackgroundResource(R.drawable.ic_brightness_low_white_48dp);
                this.brightnessIcon.setTag(R.drawable.ic_brightness_low_white_48dp);
            }
            return;
        }
        if (((Integer) this.brightnessIcon.getTag()).intValue() == R.drawable.ic_brightness_low_white_48dp) {
            this.brightnessIcon.setBackgroundResource(R.drawable.ic_brightness_high_white_48dp);
            this.brightnessIcon.setTag(R.drawable.ic_brightness_high_white_48dp);
        }
    }

    private void logViewEvent(String name) {
        try {
            Bundle bundle = new Bundle();
            // Each event is logged as "CUSTOM_EVENT" with the action name under "VIEW"; failures
            // are ignored.
            bundle.putString("VIEW", name);
            AnalyticsUtils.logEvent(getApplicationContext(), "CUSTOM_EVENT", bundle);
        } catch (Exception e) {
        }
    }

    private void showResizeText(String msg) {
        // Builds a new pass-through dialog on every call, replaces the field and dismisses it 20
        // ms later.
        View localView = LayoutInflater.from(this).
                inflate(R.layout.resize_text_dialog, null);
        TextView tv = (TextView) localView.findViewById(R.id.tv_content);
        this.resizeDialog = new Dialog(this, R.style.jc_style_dialog_progress);
        this.resizeDialog.setContentView(localView);
        this.resizeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        this.resizeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        this.resizeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        this.resizeDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams localLayoutParams = this.resizeDialog.getWindow().getAttributes();
        localLayoutParams.gravity = Gravity.CENTER;
        this.resizeDialog.getWindow().setAttributes(localLayoutParams);
        if (tv != null) {
            tv.setText(msg);
        }
        this.resizeDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ExoVideoPlayerActivity.this.resizeDialog != null) {
                    ExoVideoPlayerActivity.this.resizeDialog.dismiss();
                    ExoVideoPlayerActivity.this.resizeDialog = null;
                }
            }
        }, 20);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
    }
}
