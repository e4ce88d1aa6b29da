/*
 * Runs the now-playing screen from MusicUtils.playbackService. onStart registers for META_CHANGED
 * and PLAYSTATE_CHANGED broadcasts and starts a one-second progress loop; onStop undoes both.
 * refresh rewrites title, artist, play icon, shuffle state, queue and album art from the service,
 * while updateProgress updates the seek bar and times. Control clicks call the service directly;
 * the equalizer button asks the host through PlayerListener, and the sleep timer sets an alarm for
 * SleepTimerReceiver.
 */
package com.ixrovel.music.fragments2;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixrovel.SleepTimerReceiver;
import com.ixrovel.adapter.TrackAdapter;
import com.ixrovel.listener.PermissionCallback;
import com.ixrovel.listener.TrackClickListener;
import com.ixrovel.music.MediaPlaybackService;
import com.ixrovel.music.MusicUtils;
import com.ixrovel.music.R;
import com.ixrovel.utils.NowPlayingCursor;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Now playing: the track, its progress and the controls, with the queue in a panel that slides
 * up. Also opens the equalizer (through the host) and sets the sleep timer.
 */
public class PlayerFragment extends Fragment implements View.OnClickListener, TrackClickListener, PermissionCallback {

    /**
     * Sleep timer choices in minutes, in the order the dialog lists them.
     */
    static final int[] SLEEP_MINUTES = {15, 30, 45, 60};

    public SlidingUpPanelLayout panelLayout;
    private TextView titleView, artistView, positionView, durationView;
    private ImageButton playButton, shuffleButton;
    private ImageView albumArt;
    private SeekBar seekBar;
    private RecyclerView queueView;
    private TrackAdapter queueAdapter;
    /**
     * Bound to the looper of the thread that creates the fragment; the progress loop runs there.
     */
    private final Handler handler = new Handler();

    /**
     * Reposts itself every second; onStop removes it, so it only runs between onStart and onStop.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Any metadata or play-state broadcast triggers a full refresh; the intent's contents are not
     * read.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    public interface PlayerListener {
        void onEqualizerRequested();
    }

    public static PlayerFragment newInstance() {
        return new PlayerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_player, container, false);
        panelLayout = (SlidingUpPanelLayout) v.findViewById(R.id.sliding_layout);
        titleView = (TextView) v.findViewById(R.id.song_title);
        artistView = (TextView) v.findViewById(R.id.song_artist);
        positionView = (TextView) v.findViewById(R.id.song_elapsed_time);
        durationView = (TextView) v.findViewById(R.id.song_duration);
        albumArt = (ImageView) v.findViewById(R.id.album_art);
        playButton = (ImageButton) v.findViewById(R.id.play_pause);
        shuffleButton = (ImageButton) v.findViewById(R.id.shuffle);
        seekBar = (SeekBar) v.findViewById(R.id.song_progress);
        queueView = (RecyclerView) v.findViewById(R.id.queue_list);
        queueView.setLayoutManager(new LinearLayoutManager(getActivity()));
        queueAdapter = new TrackAdapter(this, getActivity(), null, this);
        queueView.setAdapter(queueAdapter);
        // All six buttons share onClick, which dispatches on the view id.
        for (int id : new int[]{R.id.previous, R.id.play_pause, R.id.next, R.id.shuffle, R.id.equalizer, R.id.sleep_timer}) {
            v.findViewById(id).setOnClickListener(this);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
                // Only user drags seek; updateProgress's own setProgress calls arrive with
                // fromUser false and do not seek.
                if (fromUser && MusicUtils.playbackService != null) MusicUtils.playbackService.seek(value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, keeping the two calls paired.
        IntentFilter filter = new IntentFilter(MediaPlaybackService.META_CHANGED);
        filter.addAction(MediaPlaybackService.PLAYSTATE_CHANGED);
        getActivity().registerReceiver(receiver, filter);
        // Refreshes at once, since broadcasts sent while the fragment was stopped were not
        // received.
        refresh();
        handler.post(progress);
    }

    @Override
    public void onStop() {
        getActivity().unregisterReceiver(receiver);
        handler.removeCallbacks(progress);
        super.onStop();
    }

    private void refresh() {
        MediaPlaybackService service = MusicUtils.playbackService;
        // Returns early when no service is bound or the fragment is detached; the views keep their
        // old content.
        if (service == null || getActivity() == null) return;
        titleView.setText(service.getTrackName());
        artistView.setText(service.getArtistName());
        playButton.setImageResource(service.isPlaying() ? R.drawable.ic_pause_white_36dp : R.drawable.ic_play_arrow_white_36dp);
        shuffleButton.setSelected(service.getShuffleMode());
        // A new NowPlayingCursor is built from the service queue on every refresh.
        queueAdapter.swapCursor(new NowPlayingCursor(getActivity(), service.getQueue()));
        // Loads the art for the current album id from MediaStore's album art URI, showing the
        // placeholder while it loads.
        Glide.with(this).load(Uri.parse("content://media/external/audio/albumart/" + service.getAlbumId())).placeholder(R.drawable.album_placeholder).into(albumArt);
        updateProgress();
    }

    private void updateProgress() {
        MediaPlaybackService service = MusicUtils.playbackService;
        if (service == null) return;
        // Position and duration are divided by 1000 for the labels, so they are treated as
        // milliseconds shown as seconds; 95000 becomes 95.
        seekBar.setMax((int) service.duration());
        seekBar.setProgress((int) service.position());
        positionView.setText(MusicUtils.formatDuration(getActivity(), service.position() / 1000));
        durationView.setText(MusicUtils.formatDuration(getActivity(), service.duration() / 1000));
    }

    @Override
    public void onClick(View v) {
        // The equalizer and sleep timer buttons work without a service; the others do nothing
        // while it is null.
        MediaPlaybackService service = MusicUtils.playbackService;
        int id = v.getId();
        if (id == R.id.equalizer) {
            if (getActivity() instanceof PlayerListener) ((PlayerListener) getActivity()).onEqualizerRequested();
        } else if (id == R.id.sleep_timer) {
            showSleepTimer();
        } else if (service != null) {
            if (id == R.id.previous) {
                service.prev();
            } else if (id == R.id.next) {
                service.next();
            } else if (id == R.id.shuffle) {
                service.toggleShuffle();
            } else if (service.isPlaying()) {
                service.pause();
            } else {
                service.play();
            }
        }
    }

    private void showSleepTimer() {
        String[] items = new String[SLEEP_MINUTES.length];
        // Labels are built from SLEEP_MINUTES, so the chosen index maps straight back to its
        // minutes.
        for (int i = 0; i < items.length; i++) items[i] = SLEEP_MINUTES[i] + " minutes";
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.sleep_timer)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        scheduleSleepTimer(SLEEP_MINUTES[which]);
                    }
                })
                .show();
    }

    /** SleepTimerReceiver pauses playback when the alarm goes off; a new time replaces the old. */
    private void scheduleSleepTimer(int minutes) {
        Context context = getActivity();
        // Request code 0 and the same explicit intent always give the same PendingIntent, and
        // setting an alarm with it replaces any earlier one, so only the latest choice fires.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, SleepTimerReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Wall-clock alarm that wakes the device; the L suffix keeps the product in long, so 30
        // minutes is 1800000 ms after now.
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + minutes * 60000L, pi);
        Toast.makeText(context, "Music stops in " + minutes + " minutes", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTrackClick(int position) {
        // Tapping a queue row jumps playback to that queue index.
        if (MusicUtils.playbackService != null) MusicUtils.playbackService.setQueuePosition(position);
    }

    /**
     * Row menu actions from the queue have no effect on this screen.
     */
    @Override
    public void onMenuItemClickListener(long audioId, int action) {
    }
}
