/*
 * Foreground service that plays the queue from ExoPlayerDataHolder as one concatenated ExoPlayer
 * source, starting at the index and position it is handed. A low-importance notification names the
 * current item. Tapping the notification sends action_open back to this service, which opens
 * ExoVideoPlayerActivity at the player's current index and position. On destroy, the place reached
 * is saved through GeneralHelper before the player is released.
 */
package com.velvodor.fenster.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.velvodor.fenster.R;
import com.velvodor.fenster.exoplayer.ExoVideoPlayerActivity;
import com.velvodor.fenster.helper.ExoPlayerDataHolder;
import com.velvodor.fenster.helper.GeneralHelper;
import com.velvodor.fenster.model.VideoFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the sound of the video queue (ExoPlayerDataHolder) after the player screen is left.
 * Action "action_play" with extras CURRENTPOSTION (index) and CURRENTDURATION (position in ms).
 * The notification shows the item playing now and brings the player screen back at its index
 * and position (action "action_open").
 */
public class BackgroundPlayService extends Service {

    private static final String CHANNEL_ID = "background_play";
    private SimpleExoPlayer player;
    /**
     * The notification looks up player window indices in this list, so it must be the same list
     * the sources were built from.
     */
    private List<VideoFileInfo> videoList;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "action_play".equals(intent.getAction())) {
            videoList = ExoPlayerDataHolder.getVideoList();
            // With a missing or empty queue the service stops at once and nothing plays.
            if (videoList == null || videoList.isEmpty()) {
                stopSelf();
                return START_NOT_STICKY;
            }
            play(intent.getIntExtra("CURRENTPOSTION", 0), intent.getLongExtra("CURRENTDURATION", 0));
        } else if (intent != null && "action_open".equals(intent.getAction())) {
            startActivity(new Intent(this, ExoVideoPlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("COMMING_FROM", true).putExtra("CURRENTPOSTION", player.getCurrentWindowIndex())
                    .putExtra("CURRENTDURATION", player.getCurrentPosition()));
        }
        return START_NOT_STICKY;
    }

    private void play(int index, long position) {
        releasePlayer();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "exoplayer_rox_agent"));
        List<MediaSource> sources = new ArrayList<>();
        // There is one source per item, in list order, so a player window index equals a list
        // index.
        for (VideoFileInfo info : videoList) {
            sources.add(new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(Uri.encode(info.file_path))));
        }
        // A stale index is clamped into range: -1 becomes 0, and 7 with 5 items becomes 4.
        index = Math.min(Math.max(index, 0), sources.size() - 1);
        player = new SimpleExoPlayer.Builder(this).build();
        player.addListener(new Player.EventListener() {
            @Override
            public void onPositionDiscontinuity(int reason) {
                // Fires when playback jumps, including the move to the next item, so the
                // notification title follows the item now playing.
                showNotification(player.getCurrentWindowIndex());
            }
        });
        // Seeking before prepare sets the start window and position, and resetPosition false in
        // prepare keeps them.
        player.seekTo(index, Math.max(position, 0));
        player.prepare(new ConcatenatingMediaSource(sources.toArray(new MediaSource[0])), false, false);
        player.setPlayWhenReady(true);
        showNotification(index);
    }

    private void showNotification(int index) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating an existing channel again does no harm, so this can run on every update.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Background play", NotificationManager.IMPORTANCE_LOW));
        }
        Intent open = new Intent(this, BackgroundPlayService.class).setAction("action_open");
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon_noti)
                .setContentTitle(videoList.get(index).file_name)
                .setContentText(getString(R.string.background_play_text))
                .setContentIntent(pendingIntent);
        // Reusing id 2 each time replaces the shown notification instead of adding a new one, and
        // keeps the service in the foreground.
        startForeground(2, builder.build());
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            // The queue and the place reached are remembered like the player screen does.
            GeneralHelper.saveLastPlayed(videoList, player.getCurrentWindowIndex(), player.getCurrentPosition());
        }
        // Saving comes first because the index and position can only be read from a player that is
        // still live.
        releasePlayer();
        stopForeground(true);
        super.onDestroy();
    }
}
