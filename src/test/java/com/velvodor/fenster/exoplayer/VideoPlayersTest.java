/*
 * Robolectric tests of the video players: the ExoPlayer screen with its queue, controls and seek
 * bar, the floating window and background services it hands off to, audio focus, playback speed,
 * the pinch gesture, local and online subtitles, and the fallback player opened after a playback
 * error. setUp writes three ten-second WAV files under video names and hands the same queue list
 * to ExoPlayerDataHolder, so reorders and swipes on the screen show up in the test's own queue.
 * Players run on their own threads in real time, so helpers sleep and idle the main looper in
 * small steps until a state is reached.
 */
package com.velvodor.fenster.exoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.velvodor.fenster.R;
import com.velvodor.fenster.activity.VideoPlayerActivity;
import com.velvodor.fenster.floating.FloatingPlayer;
import com.velvodor.fenster.floating.FloatingPlayerFactory;
import com.velvodor.fenster.floating.PlayerService;
import com.velvodor.fenster.gestures.FensterGestureControllerViewModify;
import com.velvodor.fenster.helper.ExoPlayerDataHolder;
import com.velvodor.fenster.model.VideoFileInfo;
import com.velvodor.fenster.services.BackgroundPlayService;
import com.velvodor.fenster.subtitle.SubtitleIntentService;
import com.velvodor.fenster.subtitle.SubtitleListDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import opensubtitles.server.OpenSubtitlesServer;

/**
 * Test names give the screen or path exercised; assertions on titles, selected rows and extras
 * trace which queue index is current.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayersTest {

    /**
     * The Movies folder holds the three videos and any subtitle files written beside them.
     */
    private File folder;
    private List<VideoFileInfo> queue;

    /** Ten seconds of 8 kHz mono 16-bit WAV, saved under a video name (ExoPlayer sniffs the content). */
    private static File wav(File file) throws IOException {
        // 80000 samples at 8000 Hz make ten seconds; at two bytes each the data is 160000 bytes
        // after the 44-byte header.
        int samples = 80000;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // RIFF size is 36 + 160000; the fmt chunk is 16 bytes with format 1 (PCM), one channel,
        // 8000 Hz, 16000 bytes per second (8000 × 2), block align 2 and 16 bits; the data chunk
        // size is 160000.
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    @Before
    public void setUp() throws IOException {
        folder = new File(Environment.getExternalStorageDirectory(), "Movies");
        folder.mkdirs();
        queue = new ArrayList<>();
        for (String name : new String[]{"one", "two", "three"}) {
            VideoFileInfo info = new VideoFileInfo();
            info.file_name = name;
            info.file_path = wav(new File(folder, name + ".mp4")).getAbsolutePath();
            queue.add(info);
        }
        // The holder gets this very list object, so the screen's reorders and removals show up in
        // queue.
        ExoPlayerDataHolder.setVideoList(queue);
        // No auto-advance while a test runs (the players play in real time).
        com.ixrovel.themelibrary.SharedPrefs.putBoolean(org.robolectric.RuntimeEnvironment.getApplication(), "AUTO_PLAY", false);
    }

    private ActivityController<ExoVideoPlayerActivity> openPlayer(int pos) {
        // DURATION 0 starts playback from the beginning.
        Intent intent = new Intent().putExtra("POS", pos).putExtra("DURATION", 0L);
        ActivityController<ExoVideoPlayerActivity> c = Robolectric.buildActivity(ExoVideoPlayerActivity.class, intent).setup();
        // Runs the posts queued during setup, so the title and list are in place before a test
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static String title(android.app.Activity a) {
        return String.valueOf(((Toolbar) a.findViewById(R.id.toolbar)).getTitle());
    }

    private static SimpleExoPlayer player(ExoVideoPlayerActivity a) {
        return ((CustomExoPlayerController) a.findViewById(R.id.play_video_controller)).getMediaPlayer();
    }

    /**
     * requestLayout forces a new pass even when the size is unchanged, so rows rebound after a
     * change get view holders in a fixed 1000 by 200 area.
     */
    private static void layOut(RecyclerView list) {
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 200);
    }

    /** Lets a player run for the given milliseconds; it plays on its own thread, in real time. */
    private static void run(int millis) throws InterruptedException {
        // Steps in 20 ms slices, sleeping real time and advancing the main looper's clock equally;
        // any remainder below 20 ms is dropped.
        for (int i = 0; i < millis / 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    @Test
    public void playerScreenPlaysTheQueue() throws Exception {
        ExoVideoPlayerActivity a = openPlayer(1).get();
        assertEquals("two", title(a));
        RecyclerView list = a.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getItemCount());

        // From index 1 ("two"): next gives "three", previous goes back to "two".
        a.findViewById(R.id.media_controller_next).performClick();
        assertEquals("three", title(a));
        a.findViewById(R.id.media_controller_previous).performClick();
        assertEquals("two", title(a));
        a.findViewById(R.id.media_controller_next).performClick();
        // Two nexts from "two" reach "three" and then wrap to "one" at index 0.
        a.findViewById(R.id.media_controller_next).performClick();
        assertEquals("next after the last wraps to the first", "one", title(a));

        SimpleExoPlayer player = player(a);
        assertTrue(player.getPlayWhenReady());
        // The pause button toggles playWhenReady each press.
        a.findViewById(R.id.media_controller_pause).performClick();
        assertFalse(player.getPlayWhenReady());
        a.findViewById(R.id.media_controller_pause).performClick();
        assertTrue(player.getPlayWhenReady());

        // The seek bar is per mille of the duration.
        // The player prepares on its own thread, in real time.
        for (int i = 0; i < 500 && player.getDuration() <= 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        // The WAV file lasts 10000 ms; 50 ms of tolerance.
        assertEquals(10000, player.getDuration(), 50);
        SeekBar seekBar = a.findViewById(R.id.media_controller_progress);
        ((SeekBar.OnSeekBarChangeListener) a.findViewById(R.id.play_video_controller)).onProgressChanged(seekBar, 500, true);
        // 500 per mille of 10000 ms is 5000 ms.
        assertEquals(5000, player.getCurrentPosition(), 20);
        // The timer's refresh and the release of the bar use the same per mille, and the buffered
        // percent fills the bar to the same scale.
        CustomExoPlayerController controller = a.findViewById(R.id.play_video_controller);
        // 50 percent buffered fills the secondary progress to 500 of 1000.
        controller.setTextAndProgress(50);
        assertEquals(500, seekBar.getProgress(), 10);
        assertEquals(500, seekBar.getSecondaryProgress());
        controller.setState(3);
        // Releasing the bar seeks to its current progress again, still 500 per mille.
        controller.onStopTrackingTouch(seekBar);
        assertEquals(5000, player.getCurrentPosition(), 200);

        // Dragging a queue item reorders the queue that playback follows; a tap plays the item.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(200, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 200);
        // The list has been laid out, so row 2 has a holder.
        assertEquals(2, list.findViewHolderForAdapterPosition(2).getAdapterPosition());
        // Moving row 0 ("one", now playing) onto row 1 gives the order two, one, three.
        a.itemTouchCallback.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        assertEquals("two", queue.get(0).file_name);
        assertEquals("one", queue.get(1).file_name);
        // The playing row moved, so the mark and previous follow it.
        shadowOf(Looper.getMainLooper()).idle();
        layOut(list);
        // The playing "one" now sits at index 1 and its row is the one marked.
        assertTrue(list.findViewHolderForAdapterPosition(1).itemView.isSelected());
        // Previous from index 1 goes to index 0, "two".
        a.findViewById(R.id.media_controller_previous).performClick();
        assertEquals("two", title(a));
        layOut(list);
        // Tapping row 2 plays "three".
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("three", title(a));
        // A row dragged onto the playing one's place: next plays the row now after it.
        layOut(list);
        // Moves "one" from row 1 to row 2, the playing "three"'s place: the order becomes two,
        // three, one, with "three" at index 1, so next plays "one".
        a.itemTouchCallback.onMove(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(2));
        a.findViewById(R.id.media_controller_next).performClick();
        assertEquals("one", title(a));

        // Swiping away a row before the playing one keeps the playing item marked; previous goes to the one before it.
        layOut(list);
        // "one" plays at index 2; swiping away "two" at row 0 leaves three, one, with "one" now at
        // index 1.
        a.itemTouchCallback.onSwiped(list.findViewHolderForAdapterPosition(0), android.support.v7.widget.helper.ItemTouchHelper.UP);
        assertEquals(2, queue.size());
        // Rebinds every row so the marks reflect the shorter queue.
        list.getAdapter().notifyDataSetChanged();
        layOut(list);
        assertTrue(list.findViewHolderForAdapterPosition(1).itemView.isSelected());
        // Previous from index 1 goes to "three" at index 0.
        a.findViewById(R.id.media_controller_previous).performClick();
        assertEquals("three", title(a));
    }

    @Test
    public void floatingWindowContinuesAndExpandsBack() throws Exception {
        // Allows drawing over other apps, so the floating button hands off to the service.
        ShadowSettings.setCanDrawOverlays(true);
        ExoVideoPlayerActivity a = openPlayer(2).get();
        // The seek position is passed on as KEY_SEEK_POSITION.
        player(a).seekTo(400);
        a.findViewById(R.id.media_controller_floating).performClick();
        assertTrue(a.isFinishing());
        Intent start = shadowOf(a).getNextStartedService();
        assertEquals(PlayerService.class.getName(), start.getComponent().getClassName());
        assertEquals(2, start.getIntExtra("KEY_CURRENT_VIDEO_INDEX", -1));
        assertEquals(400, start.getLongExtra("KEY_SEEK_POSITION", -1));

        // Builds the service from the intent the activity started and delivers one start command.
        PlayerService service = Robolectric.buildService(PlayerService.class, start).create().startCommand(0, 1).get();
        // The last view added to the window manager is the floating window.
        List<android.view.View> views = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(service.getSystemService(android.content.Context.WINDOW_SERVICE))).getViews();
        android.view.View window = views.get(views.size() - 1);
        assertEquals("three", ((TextView) window.findViewById(R.id.tv_title)).getText().toString());
        // The notification reopens the player at the same index through the COMMING_FROM branch.
        Intent fromNotification = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        // COMMING_FROM marks a return from the floating player, and CURRENTPOSTION holds the queue
        // index, 2.
        assertTrue(fromNotification.getBooleanExtra("COMMING_FROM", false));
        assertEquals(2, fromNotification.getIntExtra("CURRENTPOSTION", -1));
        com.google.android.exoplayer2.Player floating = ((com.google.android.exoplayer2.ui.PlayerView) ((android.view.ViewGroup) window.findViewById(R.id.view_to_hide)).getChildAt(0)).getPlayer();
        assertEquals(2, floating.getCurrentWindowIndex());
        // A second start replaces the window and releases its player.
        int windows = views.size();
        // A second start with the same intent must not add a window.
        service.onStartCommand(start, 0, 2);
        views = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(service.getSystemService(android.content.Context.WINDOW_SERVICE))).getViews();
        assertEquals(windows, views.size());
        assertFalse(views.contains(window));
        // The old window's player has been released.
        assertEquals(Player.STATE_IDLE, floating.getPlaybackState());
        window = views.get(views.size() - 1);
        floating = ((com.google.android.exoplayer2.ui.PlayerView) ((android.view.ViewGroup) window.findViewById(R.id.view_to_hide)).getChildAt(0)).getPlayer();
        assertEquals(2, floating.getCurrentWindowIndex());
        // Waits up to about two seconds for the new player to become seekable, so the position
        // read below is a real one.
        for (int i = 0; i < 100 && !floating.isCurrentWindowSeekable(); i++) run(20);
        // Each floating player has its own player, so releasing an earlier one leaves a later one playing.
        FloatingPlayer earlier = FloatingPlayerFactory.createFloatingPlayer(service, null);
        FloatingPlayer later = FloatingPlayerFactory.createFloatingPlayer(service, null);
        later.addListener(service);
        later.play(0, 0, queue);
        earlier.release();
        assertFalse(Player.STATE_IDLE == later.getPlayerView().getPlayer().getPlaybackState());
        later.release();
        window.findViewById(R.id.iv_pause_play_button).performClick();
        assertFalse(floating.getPlayWhenReady());
        // The position reached when paused is passed back as DURATION when the window expands,
        // within 50 ms.
        long reached = floating.getCurrentPosition();
        window.findViewById(R.id.fullscreen).performClick();
        Intent back = shadowOf(service).getNextStartedActivity();
        assertEquals(ExoVideoPlayerActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(2, back.getIntExtra("POS", -1));
        assertEquals(reached, back.getLongExtra("DURATION", -1), 50);
    }

    @Test
    public void backgroundPlayStartsItsServiceWithTheQueue() throws Exception {
        ActivityController<ExoVideoPlayerActivity> c = openPlayer(1);
        ExoVideoPlayerActivity a = c.get();
        // Waits up to ten seconds for the player to know its duration before seeking.
        for (int i = 0; i < 100 && player(a).getDuration() <= 0; i++) run(100);
        // 9500 of the 10000 ms clip leaves half a second before this item ends.
        player(a).seekTo(9500);
        a.findViewById(R.id.media_controller_bg_play).performClick();
        assertTrue(a.isFinishing());
        // Pauses and stops the activity as the system would after it finishes.
        c.pause().stop();
        Intent start = shadowOf(a).getNextStartedService();
        assertEquals(BackgroundPlayService.class.getName(), start.getComponent().getClassName());
        assertEquals("action_play", start.getAction());
        // The service gets the queue index in CURRENTPOSTION and the action "action_play".
        assertEquals(1, start.getIntExtra("CURRENTPOSTION", -1));

        BackgroundPlayService service = Robolectric.buildService(BackgroundPlayService.class, start).create().startCommand(0, 1).get();
        assertEquals("two", shadowOf(service).getLastForegroundNotification().extras.getString("android.title"));
        // A tap on the notification reopens the player on the item and at the position playing now.
        Intent open = openFromNotification(service);
        assertTrue(open.getBooleanExtra("COMMING_FROM", false));
        assertEquals(1, open.getIntExtra("CURRENTPOSTION", -1));
        // The position reported is at least the 9500 ms seeked to.
        assertTrue(open.getLongExtra("CURRENTDURATION", -1) >= 9500);

        // Waits up to ten seconds for the notification title to change to "three", the next queue
        // item.
        for (int i = 0; i < 100 && !"three".equals(shadowOf(service).getLastForegroundNotification().extras.getString("android.title")); i++) run(100);
        assertEquals("three", shadowOf(service).getLastForegroundNotification().extras.getString("android.title"));
        open = openFromNotification(service);
        assertEquals(2, open.getIntExtra("CURRENTPOSTION", -1));
        // The new item's position starts from zero or later.
        assertTrue(open.getLongExtra("CURRENTDURATION", -1) >= 0);
        assertEquals("three", title(Robolectric.buildActivity(ExoVideoPlayerActivity.class, open).setup().get()));
    }

    /** What a tap on the notification opens, whether it starts the player itself or through the service. */
    private static Intent openFromNotification(BackgroundPlayService service) {
        org.robolectric.shadows.ShadowPendingIntent tap = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent);
        // When the tap goes to the service, it is delivered here and the service starts the player
        // itself; either way the intent that opens the player is returned.
        if (!tap.isActivityIntent()) service.onStartCommand(tap.getSavedIntent(), 0, 2);
        Intent open = tap.isActivityIntent() ? tap.getSavedIntent() : shadowOf(service).getNextStartedActivity();
        assertEquals(ExoVideoPlayerActivity.class.getName(), open.getComponent().getClassName());
        return open;
    }

    @Test
    public void newIntentFocusSpeedAndAnEmptiedQueue() {
        ActivityController<ExoVideoPlayerActivity> c = openPlayer(0);
        ExoVideoPlayerActivity a = c.get();
        // A new intent while the screen is up plays the video it names.
        c.pause().newIntent(new Intent().putExtra("POS", 2).putExtra("DURATION", 0L)).resume();
        assertEquals("three", title(a));
        CustomExoPlayerController controller = a.findViewById(R.id.play_video_controller);
        assertEquals(queue.get(2).file_path, controller.videoFilePath);

        // Focus back after a transient loss fades the sound in again.
        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        // The listener registered with the last focus request, used to feed focus changes
        // directly.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // Two seconds of main-looper time, enough for the fade-in to reach full volume.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(player(a).getPlayWhenReady());
        assertEquals(1f, player(a).getVolume(), 0.01f);

        // Decrease stops at one step above zero.
        a.findViewById(R.id.playbackspeed).performClick();
        Dialog speed = ShadowDialog.getLatestDialog();
        // Ten presses of decrease; the field shows "10" after them.
        for (int i = 0; i < 10; i++) speed.findViewById(R.id.decrease_speed).performClick();
        assertEquals("10", ((TextView) speed.findViewById(R.id.et_speed)).getText().toString());
        speed.dismiss();

        // Closing after the last item is swiped away still gives up the audio focus.
        RecyclerView list = a.findViewById(R.id.list);
        // Each pass rebinds and lays out the list, then swipes away row 0 until the queue is
        // empty.
        while (!queue.isEmpty()) {
            list.getAdapter().notifyDataSetChanged();
            layOut(list);
            a.itemTouchCallback.onSwiped(list.findViewHolderForAdapterPosition(0), android.support.v7.widget.helper.ItemTouchHelper.UP);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
        // The listener given up on destroy is the one from the focus request.
        assertEquals(focus, shadowOf(audio).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void pinchReachesTheScaleController() {
        FensterGestureControllerViewModify area = new FensterGestureControllerViewModify(org.robolectric.RuntimeEnvironment.getApplication());
        final float[] scale = {1f};
        // Multiplies all reported factors, so scale ends as the total zoom.
        area.setScaleEntsListener(factor -> scale[0] *= factor);
        area.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300));
        // The second finger goes down; its pointer index 1 is packed into the action bits.
        area.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 800));
        // The finger spread grows from 500 (300 to 800) to 700 and then 900, so the total scale
        // should pass 1.2.
        area.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 900));
        area.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 1000));
        assertTrue(scale[0] > 1.2f);
    }

    /** A touch of one or more fingers at the given x positions, on one row. */
    private static MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        // Down and event times of 0, no meta or button state, precision 1, device 0, no edge
        // flags, source touchscreen, flags 0.
        return MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void subtitleFileChosenInTheBrowserIsLoaded() throws IOException {
        // A one-cue SRT file beside the video "two".
        File srt = new File(folder, "two.srt");
        try (FileOutputStream out = new FileOutputStream(srt)) {
            out.write("1\n00:00:00,000 --> 00:00:01,000\nHello\n".getBytes());
        }
        ActivityController<ExoVideoPlayerActivity> c = openPlayer(1);
        shadowOf(c.get()).clickMenuItem(R.id.offlineSubtitle);
        Dialog browser = ShadowDialog.getLatestDialog();
        ListView files = browser.findViewById(R.id.listview);
        int row = -1;
        // Finds the row listing the .srt file written above.
        for (int i = 0; i < files.getCount(); i++) {
            if ("two.srt".equals(files.getItemAtPosition(i))) row = i;
        }
        assertTrue("the .srt beside the video is listed", row >= 0);
        shadowOf(files).performItemClick(row);
        Bundle saved = new Bundle();
        // The chosen subtitle and its video index are stored under SUBTITLE_FILE_PATH and
        // SUBTITLE_VIDEO_INDEX.
        c.saveInstanceState(saved);
        assertEquals(srt.getAbsolutePath(), saved.getString("SUBTITLE_FILE_PATH"));
        assertEquals(1, saved.getInt("SUBTITLE_VIDEO_INDEX"));
        // Restored after the process was gone, the screen shows the saved queue and its video.
        ExoPlayerDataHolder.setVideoList(null);
        ExoVideoPlayerActivity restored = Robolectric.buildActivity(ExoVideoPlayerActivity.class, c.get().getIntent()).setup(saved).get();
        assertEquals("two", title(restored));
        assertEquals(3, ((RecyclerView) restored.findViewById(R.id.list)).getAdapter().getItemCount());
    }

    private static void write(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
    }

    /**
     * Up to 500 rounds with a 10 ms sleep each, then one final check that fails with "timed out".
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.call());
    }

    /** Runs the subtitle service the screen just started, as the system would. */
    private static void runSubtitleService(android.app.Activity a) {
        // The screen only starts the service; Robolectric does not run it, so it is built here
        // from that start intent.
        Intent start = shadowOf(a).getNextStartedService();
        assertEquals(SubtitleIntentService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(SubtitleIntentService.class, start).create().startCommand(0, 1);
    }

    /**
     * Depth-first search of a view tree for the first RecyclerView; returns null when there is
     * none.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void onlineSubtitleIsFoundByTitleAndDownloadedBesideTheVideo() throws Exception {
        // The server answers from this temporary folder, holding one subtitle for each of two
        // titles.
        File site = java.nio.file.Files.createTempDirectory("subtitles").toFile();
        write(new File(site, "two.eng.srt"), "1\n00:00:00,000 --> 00:00:01,000\nHello\n");
        write(new File(site, "one.eng.srt"), "1\n00:00:00,000 --> 00:00:01,000\nOther\n");
        // Port 0 lets the server take any free port; its url() is then read for the system
        // property.
        OpenSubtitlesServer server = new OpenSubtitlesServer(site, 0);
        server.start();
        queue.get(1).file_name = "two.mp4"; // "Use video title" sends the file name as it is
        System.setProperty("opensubtitles.url", server.url());
        try {
            ActivityController<ExoVideoPlayerActivity> c = openPlayer(1);
            ExoVideoPlayerActivity a = c.get();
            shadowOf(a).clickMenuItem(R.id.onlineSubtitle);
            AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
            ((CheckBox) search.findViewById(R.id.cb_use_title)).setChecked(true);
            search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            runSubtitleService(a);
            // The result list appears after the service answers, which may take several rounds.
            waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(SubtitleListDialogFragment.SUBTITLE_FRAGMENT) != null);

            AlertDialog results = (AlertDialog) ((SubtitleListDialogFragment) a.getSupportFragmentManager()
                    .findFragmentByTag(SubtitleListDialogFragment.SUBTITLE_FRAGMENT)).getDialog();
            RecyclerView list = findList(results.getWindow().getDecorView());
            list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 400, 400);
            // Searching by the title "two.mp4" returns only the matching "two.eng.srt".
            assertEquals(1, list.getAdapter().getItemCount());
            View row = list.findViewHolderForAdapterPosition(0).itemView;
            assertEquals("two.eng.srt", ((TextView) row).getText().toString());
            // Clicking the row selects it; the positive button then asks the service to download
            // it.
            row.performClick();
            results.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            runSubtitleService(a);

            final File downloaded = new File(folder, "two.eng.srt");
            final Bundle saved = new Bundle();
            // Saves state on each poll until the saved subtitle path points at the downloaded file
            // beside the video.
            waitFor(() -> {
                c.saveInstanceState(saved);
                return downloaded.getAbsolutePath().equals(saved.getString("SUBTITLE_FILE_PATH"));
            });
            // Same size as the server's copy, so the whole file arrived.
            assertEquals(new File(site, "two.eng.srt").length(), downloaded.length());
        } finally {
            // Stops the server and clears the property even when an assertion fails.
            server.stop();
            System.clearProperty("opensubtitles.url");
        }
    }

    /** Searches online subtitles by the video's title, as a user does from the menu. */
    private static void searchByTitle(ExoVideoPlayerActivity a) {
        // Ticks "use video title" and confirms, then runs the posts so the service start is
        // queued.
        shadowOf(a).clickMenuItem(R.id.onlineSubtitle);
        AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) search.findViewById(R.id.cb_use_title)).setChecked(true);
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void failedSubtitleSearchAndRecreatedResultList() throws Exception {
        File site = java.nio.file.Files.createTempDirectory("subtitles").toFile();
        write(new File(site, "two.eng.srt"), "1\n00:00:00,000 --> 00:00:01,000\nHello\n");
        OpenSubtitlesServer server = new OpenSubtitlesServer(site, 0);
        server.start();
        queue.get(1).file_name = "two.mp4";
        try {
            // A search the server cannot answer closes the loading dialog and says nothing was found.
            System.setProperty("opensubtitles.url", "http://127.0.0.1:1");
            ActivityController<ExoVideoPlayerActivity> c = openPlayer(1);
            ExoVideoPlayerActivity a = c.get();
            searchByTitle(a);
            // The loading dialog shown while the search runs.
            final Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            runSubtitleService(a);
            waitFor(() -> !loading.isShowing());
            // A failed search shows "No subtitle found" as a toast.
            assertEquals("No subtitle found", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

            // A result list the framework recreates closes, as its results are gone.
            System.setProperty("opensubtitles.url", server.url());
            // Second search, this time against the working server.
            searchByTitle(a);
            runSubtitleService(a);
            waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(SubtitleListDialogFragment.SUBTITLE_FRAGMENT) != null);
            // Recreating the activity must drop the result list fragment.
            c.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(null, c.get().getSupportFragmentManager().findFragmentByTag(SubtitleListDialogFragment.SUBTITLE_FRAGMENT));
        } finally {
            server.stop();
            System.clearProperty("opensubtitles.url");
        }
    }

    @Test
    public void decoderErrorOpensTheFallbackPlayer() {
        ActivityController<ExoVideoPlayerActivity> c = openPlayer(1);
        ExoVideoPlayerActivity a = c.get();
        // Feeds the error straight into the activity's player listener.
        a.onPlayerError(ExoPlaybackException.createForSource(new IOException("no decoder")));
        Intent fallback = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(VideoPlayerActivity.class.getName(), fallback.getComponent().getClassName());
        assertEquals("PLAYER_ERROR", fallback.getStringExtra("FROM"));
        // POS 0 names "two" in the holder's list, so the list the fallback reads begins with the
        // video that failed.
        assertEquals(0, fallback.getIntExtra("POS", -1));
        assertEquals("two", ExoPlayerDataHolder.getVideoList().get(fallback.getIntExtra("POS", -1)).file_name);

        // The fallback screen opens on the same video, "two".
        VideoPlayerActivity fensterPlayer = Robolectric.buildActivity(VideoPlayerActivity.class, fallback).setup().get();
        assertEquals("two", title(fensterPlayer));
        // An OK result moves on to the next video, which is shown when this screen comes back.
        c.pause().stop();
        // The result arrives while the screen is stopped, as when the fallback screen is on top.
        shadowOf(a).receiveResult(fallback, android.app.Activity.RESULT_OK, null);
        c.restart().resume();
        assertEquals("three", title(a));
        RecyclerView list = a.findViewById(R.id.list);
        layOut(list);
        // After the OK result "three" plays, so row 2 is marked and row 1 no longer is.
        assertTrue(list.findViewHolderForAdapterPosition(2).itemView.isSelected());
        assertFalse(list.findViewHolderForAdapterPosition(1).itemView.isSelected());
        // The fallback's own result code does not reach the brightness branch any more.
        shadowOf(a).receiveResult(fallback, android.app.Activity.RESULT_CANCELED, null);
        // A cancelled result closes the screen and shows no dialog.
        assertTrue(a.isFinishing());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
