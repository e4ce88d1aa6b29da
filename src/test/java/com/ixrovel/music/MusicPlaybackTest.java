/*
 * Drives the music library screens and the playback service under Robolectric, using five
 * generated WAV files that carry title, artist, album and genre tags. setUp writes the files,
 * routes bindService to a real MediaPlaybackService and clears the static
 * MusicUtils.playbackService, so each test reaches the service by binding. Each test shows one
 * screen in Host and waits for its loader with rows(). It then taps rows or popup-menu items and
 * checks the screen Host swaps in, the service queue, the media store or what Host recorded. The
 * song list is expected in title order: Alpha, Bravo, Charlie, Delta, Echo.
 */
package com.ixrovel.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ggmxp.media.videoplayer.ScreenHost;
import com.ixrovel.folderdetails.FolderDetailsFragment;
import com.ixrovel.music.folders.FolderListFragment;
import com.ixrovel.music.fragments2.AlbumsFragment;
import com.ixrovel.music.fragments2.ArtistsFragment;
import com.ixrovel.music.fragments2.GenresFragment;
import com.ixrovel.music.fragments2.PlayerFragment;
import com.ixrovel.music.fragments2.SongsFragment;
import com.ixrovel.music.fragments2.TabsFragment;
import com.ixrovel.music.fragments2.TrackListFragment;
import com.ixrovel.music.genre.PlaylistsFragment;
import com.ixrovel.music.playlist.AddToPlayListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicPlaybackTest {

    /** Hosts one music screen; records what the screens ask of their host. */
    public static class Host extends ScreenHost implements GenresFragment.GenresListener, PlayerFragment.PlayerListener,
            TabsFragment.OnFragmentInteractionListener, PlaylistsFragment.GenreSelectListener, FolderListFragment.FolderClickListener {
        /**
         * Name handed to onPlaylistSelected when a playlist row is tapped; it stays null until
         * then.
         */
        String openedPlaylist;
        /**
         * Set by onEqualizerRequested when the now-playing equalizer button is pressed; it is
         * never reset, and each test builds its own Host.
         */
        boolean equalizerRequested;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Gives the screens a support action bar; the artist and album tests read its title
            // after a tap opens a track list.
            setSupportActionBar(new android.support.v7.widget.Toolbar(this));
        }

        Host show(Fragment fragment) {
            // commitNow runs the transaction before returning, so the fragment's view exists for
            // the caller; replace drops whatever screen was in CONTAINER.
            getSupportFragmentManager().beginTransaction().replace(CONTAINER, fragment).commitNow();
            return this;
        }

        @Override
        public void onPlaylistSelected(String name, long id) {
            openedPlaylist = name;
        }

        @Override
        public void onEqualizerRequested() {
            equalizerRequested = true;
        }

        /** What BaseActivity.onGenreSelected / onFolderSelected show. */
        @Override
        public void onGenreSelected(String name, int id) {
            // Swaps the tapped genre's track list into CONTAINER, so shown() returns that list
            // right after the tap.
            show(TrackListFragment.newInstance(false, id, name));
        }

        @Override
        public void onFolderSelected(String name, String path) {
            // The folder details screen replaces the folder list in the same way, and the folder
            // test checks its type and rows.
            show(FolderDetailsFragment.newInstance(path, name));
        }
    }

    /**
     * The Robolectric application, used for content queries, permission grants and the bindService
     * wiring.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Three songs of one artist sit directly in Music and two of another sit in its b
        // subfolder, which gives the 2 artists, 3 albums and 2 genres the tests count.
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        wav(new File(music, "a1.wav"), "Alpha", "Ann", "First", "Rock");
        wav(new File(music, "a2.wav"), "Bravo", "Ann", "First", "Rock");
        wav(new File(music, "a3.wav"), "Charlie", "Ann", "Second", "Rock");
        wav(new File(music, "b/b1.wav"), "Delta", "Bob", "Third", "Jazz");
        wav(new File(music, "b/b2.wav"), "Echo", "Bob", "Third", "Jazz");
        // Runs after every file exists; the tests expect all five songs to be listed.
        ScreenHost.serveMediaStore();
        // Every data source the shadow player opens reports a 60000 ms duration and no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlaybackService service = Robolectric.setupService(MediaPlaybackService.class);
        // bindService for MediaPlaybackService now connects to this instance's binder, so any
        // screen that binds reaches this service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class), service.onBind(null));
        // Static and shared by every test; it is cleared so a service from an earlier test can't
        // be taken for the one bound here.
        MusicUtils.playbackService = null;
    }

    /**
     * Writes a one-second silent RIFF/WAVE file: a fmt chunk for 8-bit mono PCM, a LIST/INFO chunk
     * holding the four tags, then 8000 zero sample bytes.
     */
    private static void wav(File file, String title, String artist, String album, String genre) throws Exception {
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        info.write("INFO".getBytes());
        String[][] tags = {{"INAM", title}, {"IART", artist}, {"IPRD", album}, {"IGNR", genre}};
        for (String[] tag : tags) {
            // Each tag value is NUL-terminated and its size is rounded up to even: "Echo\0" is 5
            // bytes, so its size field says 6 and one zero byte follows, while "Alpha\0" is 6
            // bytes and gets no pad.
            byte[] text = (tag[1] + "\0").getBytes();
            info.write(tag[0].getBytes());
            info.write(le(text.length + (text.length & 1)));
            info.write(text);
            if ((text.length & 1) == 1) info.write(0);
        }
        byte[] samples = new byte[8000];
        ByteBuffer fmt = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        // Format 1 (PCM), 1 channel, 8000 samples a second, 8000 bytes a second, block align 1, 8
        // bits, so the 8000 sample bytes last exactly one second.
        fmt.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write("WAVE".getBytes());
        body.write("fmt ".getBytes());
        body.write(le(16));
        body.write(fmt.array());
        body.write("LIST".getBytes());
        // The LIST size counts the INFO id and every tag as built in info.
        body.write(le(info.size()));
        body.write(info.toByteArray());
        body.write("data".getBytes());
        body.write(le(samples.length));
        body.write(samples);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("RIFF".getBytes());
            // The RIFF size is body.size(), which covers the WAVE id and every chunk after it but
            // not the RIFF id or this size field.
            out.write(le(body.size()));
            out.write(body.toByteArray());
        }
    }

    /**
     * Four-byte little-endian int, the byte order RIFF sizes use.
     */
    private static byte[] le(int v) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array();
    }

    /** Runs the main looper until the list shows rows (loaders load on a background thread). */
    private static RecyclerView rows(Fragment fragment, int id, int count) throws InterruptedException {
        RecyclerView list = fragment.getView().findViewById(id);
        // Polls up to 200 times 20 ms, about four seconds, until the count matches exactly, so a
        // reload that is still changing the list is waited out; a timeout shows up as the count
        // assertion below.
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getItemCount() != count); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, list.getAdapter().getItemCount());
        // A measure spec of 0 is UNSPECIFIED; laying out a 1000 by 5000 box binds the rows so
        // findViewHolderForAdapterPosition finds them, and a row outside it would give null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    private static String title(RecyclerView list, int position) {
        return text(list, position, R.id.line1);
    }

    private static String text(RecyclerView list, int position, int id) {
        // Works only on a laid-out row; a position with no view holder throws
        // NullPointerException, so call rows() first.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Taps the row whose text view id shows text. */
    private static void tap(RecyclerView list, int id, String text) {
        // Clicks only the first row whose text matches, scanning adapter positions, so every row
        // must be laid out.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (text.equals(text(list, i, id))) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private Fragment shown(Host host) {
        // The fragment now in CONTAINER, which is whatever the last tap swapped in.
        return host.getSupportFragmentManager().findFragmentById(Host.CONTAINER);
    }

    @Test
    public void libraryTabsAreTracksArtistsAlbumsGenresPlaylistsFoldersInThatOrder() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        TabsFragment tabs = TabsFragment.newInstance();
        host.show(tabs);
        android.support.design.widget.TabLayout tabLayout = tabs.getView().findViewById(R.id.viewpagertab);
        android.support.v4.view.ViewPager pager = tabs.getView().findViewById(R.id.viewpager);
        // Tab titles and the fragment classes the pager builds behind them share one index order:
        // the Genres tab is served by PlaylistsFragment and the Playlists tab by GenresFragment,
        // matching the genre and playlist tests below.
        String[] titles = {"Tracks", "Artists", "Albums", "Genres", "Playlists", "Folders"};
        Class<?>[] screens = {SongsFragment.class, ArtistsFragment.class, AlbumsFragment.class, PlaylistsFragment.class,
                GenresFragment.class, FolderListFragment.class};
        assertEquals(titles.length, tabLayout.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabLayout.getTabAt(i).getText().toString());
            tabLayout.getTabAt(i).select();
            // Selecting a tab moves the pager through the main looper, so the looper is idled
            // before the current item is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            // getItem builds a new fragment for the position, so this checks the class the adapter
            // maps to, not the page on screen.
            assertEquals(screens[i], ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(i).getClass());
        }

        // Storage granted from the fragment's own request gives the same tabs.
        String[] storage = com.ixrovel.themelibrary.PermissionUtils.storageAndReadPermissions;
        // Permissions are denied before the fragment is shown so it has to ask; they are then
        // granted and the result is delivered by hand.
        shadowOf(app).denyPermissions(storage);
        TabsFragment asked = TabsFragment.newInstance();
        host.show(asked);
        shadowOf(app).grantPermissions(storage);
        // new int[n] is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every permission
        // reads as granted.
        asked.onRequestPermissionsResult(120, storage, new int[storage.length]);
        assertEquals(titles.length, ((android.support.design.widget.TabLayout) asked.getView().findViewById(R.id.viewpagertab)).getTabCount());
    }

    @Test
    public void artistsTabListsTheTwoArtists() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ArtistsFragment artists = new ArtistsFragment();
        host.show(artists);
        RecyclerView list = rows(artists, R.id.songList, 2);
        assertEquals("Ann", title(list, 0));
        assertEquals("3 songs", text(list, 0, R.id.line2));
        assertEquals("Bob", title(list, 1));
        assertEquals("2 songs", text(list, 1, R.id.line2));
        // Tapping the second artist replaces the list with its track list of two songs, Delta
        // first, and the action bar takes the artist's name.
        tap(list, R.id.line1, "Bob");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Delta", title(rows(shown(host), R.id.songList, 2), 0));
        assertEquals("Bob", host.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void albumsTabListsTheThreeAlbums() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        AlbumsFragment albums = new AlbumsFragment();
        host.show(albums);
        RecyclerView list = rows(albums, R.id.songList, 3);
        String[][] expected = {{"First", "Ann"}, {"Second", "Ann"}, {"Third", "Bob"}};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], text(list, i, R.id.album_name));
            assertEquals(expected[i][1], text(list, i, R.id.album_list_artist));
        }
        // The middle album holds one song, so the screen that replaces the list has a single row.
        tap(list, R.id.album_name, "Second");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Charlie", title(rows(shown(host), R.id.songList, 1), 0));
        assertEquals("Second", host.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void genresListOpensTheGenresTracks() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        PlaylistsFragment genres = PlaylistsFragment.newInstance();
        host.show(genres);
        // The rows are Jazz then Rock; tapping Jazz goes through Host.onGenreSelected to a
        // two-track list.
        tap(rows(genres, R.id.play_listView, 2), R.id.line1, "Jazz");
        RecyclerView tracks = rows(shown(host), R.id.songList, 2);
        assertEquals("Delta", title(tracks, 0));
        assertEquals("Echo", title(tracks, 1));
        // A long-press on the list itself (below its rows) brings no row to a context menu.
        host.getSupportFragmentManager().popBackStackImmediate();
        host.show(genres = PlaylistsFragment.newInstance());
        rows(genres, R.id.play_listView, 2).performLongClick();

        // From here on, startActivity throws for an intent that no activity resolves instead of
        // only recording it.
        shadowOf(app).checkActivities(true);
        genres = PlaylistsFragment.newInstance();
        host.show(genres);
        // Row 1 is Rock, so its View item opens the three Rock songs with Alpha first.
        rows(genres, R.id.play_listView, 2).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_view));
        tracks = rows(shown(host), R.id.songList, 3);
        assertEquals("Alpha", title(tracks, 0));
    }

    @Test
    public void musicFoldersListOpensTheFoldersTracks() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        FolderListFragment folders = FolderListFragment.newInstance();
        host.show(folders);
        // Two folder rows, one for each folder holding songs.
        rows(folders, R.id.recyclerViewplaylist, 2);
        // A song scanned into a new folder: the media store reports it on the audio URI.
        wav(new File(Environment.getExternalStorageDirectory(), "Podcasts/p1.wav"), "Foxtrot", "Cid", "Fourth", "Talk");
        // notifyChange on the audio URI is what makes the open list reload to three rows; no new
        // fragment is shown.
        app.getContentResolver().notifyChange(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
        tap(rows(folders, R.id.recyclerViewplaylist, 3), R.id.textViewItem, "Music");
        Fragment details = shown(host);
        assertTrue(details instanceof FolderDetailsFragment);
        // Music itself holds three songs; the two in its b subfolder are not listed with them.
        RecyclerView tracks = rows(details, R.id.songList, 3);
        assertEquals("Alpha", title(tracks, 0));
        assertEquals("Charlie", title(tracks, 2));
    }

    @Test
    public void trackMenuAddsTheSongToAPickedPlaylist() throws Exception {
        CreatePlaylist create = Robolectric.buildActivity(CreatePlaylist.class).setup().get();
        ((EditText) create.findViewById(R.id.playlist)).setText("Road");
        create.findViewById(R.id.create).performClick();
        // CreatePlaylist returns the new playlist's URI, and its last segment is the playlist id.
        long playlistId = Long.parseLong(shadowOf(create).getResultIntent().getData().getLastPathSegment());

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        SongsFragment songs = new SongsFragment();
        host.show(songs);
        RecyclerView list = rows(songs, R.id.songList, 5);
        // Row 1 is Bravo; its add-to-playlist item starts the picker for a result.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_addtolist));
        // The picker is built from this same intent, which is how it knows the song.
        Intent open = shadowOf(host).getNextStartedActivityForResult().intent;

        AddToPlayListActivity picker = Robolectric.buildActivity(AddToPlayListActivity.class, open).setup().get();
        assertEquals("Bravo", ((TextView) picker.findViewById(R.id.textView)).getText().toString());
        RecyclerView playlists = (RecyclerView) picker.findViewById(R.id.recyclerViewplaylist);
        // Waits only for an adapter, not a row count, then lays the list out so tap can find the
        // Road row.
        for (int i = 0; i < 200 && playlists.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        playlists.measure(0, 0);
        playlists.layout(0, 0, 1000, 5000);
        tap(playlists, R.id.line1, "Road");
        assertTrue(picker.isFinishing());
        // BaseActivity hands results to the music tabs, which hand them to the songs tab.
        songs.onActivityResult(1, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        long[] members = MusicUtils.getSongListForPlaylist(app, playlistId);
        assertEquals(1, members.length);
        assertEquals("Bravo", titleOf(members[0]));

        // Share from a menu left open while a search reloads the list, which closes the menu's cursor.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.menu).performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        songs.onQueryTextChange("Bra");
        rows(songs, R.id.songList, 1);
        // No assertion: sharing from the stale menu must not throw.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_share));
    }

    /**
     * Looks up a song title by audio id; the row must exist, because moveToFirst's result is not
     * checked.
     */
    private String titleOf(long audioId) {
        android.database.Cursor c = app.getContentResolver().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"title"}, "_id = ?", new String[]{String.valueOf(audioId)}, null);
        c.moveToFirst();
        String title = c.getString(0);
        c.close();
        return title;
    }

    @Test
    public void tappingTheThirdSongPlaysItWithTheQueueOfFiveAndTheControlsMoveThroughIt() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        SongsFragment songs = new SongsFragment();
        host.show(songs);
        RecyclerView list = rows(songs, R.id.songList, 5);
        // Tapping row 2 plays the whole list as the queue, starting at Charlie.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Filled in by binding to the service wired in setUp.
        MediaPlaybackService service = MusicUtils.playbackService;
        assertTrue(service.isPlaying());
        assertEquals(5, service.getQueue().length);
        assertEquals(2, service.getQueuePosition());
        assertEquals(title(list, 2), service.getTrackName());
        assertEquals("Charlie", service.getTrackName());

        // next and prev each move one queue position.
        service.next();
        assertEquals("Delta", service.getTrackName());
        service.prev();
        assertEquals("Charlie", service.getTrackName());

        long[] order = service.getQueue();
        service.toggleShuffle();
        long[] shuffled = service.getQueue();
        // Shuffling reorders the queue but keeps the current track and the same five ids, which is
        // checked by comparing sorted copies; toggling again restores the exact order and position
        // 2.
        assertNotEquals(Arrays.toString(order), Arrays.toString(shuffled));
        assertEquals("Charlie", service.getTrackName());
        long[] sorted = shuffled.clone();
        Arrays.sort(sorted);
        long[] expected = order.clone();
        Arrays.sort(expected);
        assertArrayEquals(expected, sorted);
        service.toggleShuffle();
        assertArrayEquals(order, service.getQueue());
        assertEquals(2, service.getQueuePosition());

        // Add to queue from a row's menu: the mini player re-reads the queue on the change broadcast.
        final String[] miniPlayer = new String[1];
        host.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Rebuilt on every META_CHANGED broadcast; the position is zero-based, so position
                // 2 in a queue of six shows as 3/6.
                miniPlayer[0] = "Queue- " + (service.getQueuePosition() + 1) + "/" + service.getQueue().length;
            }
        }, new android.content.IntentFilter(MediaPlaybackService.META_CHANGED));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Adding Alpha from row 0's menu grows the queue to six without moving the current
        // position.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_addtoque));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Queue- 3/6", miniPlayer[0]);
    }

    @Test
    public void sleepTimerFromNowPlayingPausesPlaybackAndEqualizerGoesToTheHost() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Plays the Third album from its first song, so the queue holds Delta and Echo.
        MusicUtils.playAll(host, MusicUtils.getSongListForAlbum(host, albumId(host, "Third")), 0);
        shadowOf(Looper.getMainLooper()).idle();
        PlayerFragment player = PlayerFragment.newInstance();
        host.show(player);
        assertEquals("Delta", ((TextView) player.getView().findViewById(R.id.song_title)).getText().toString());
        assertEquals(2, ((RecyclerView) player.getView().findViewById(R.id.queue_list)).getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        android.graphics.drawable.Drawable art = ((android.widget.ImageView) player.getView().findViewById(R.id.album_art)).getDrawable();
        // A null drawable maps to 0 so the check fails instead of throwing; otherwise the image
        // must come from album_placeholder, as the generated files carry no art.
        assertEquals(R.drawable.album_placeholder, art == null ? 0 : shadowOf(art).getCreatedFromResId());

        player.getView().findViewById(R.id.sleep_timer).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 0 of the sleep dialog schedules an alarm, which is expected 14 to 15 whole minutes
        // ahead.
        shadowOf(dialog).clickOnItem(0);
        AlarmManager alarms = (AlarmManager) host.getSystemService(Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // Integer division floors the gap, so any trigger from 14 to just under 16 minutes ahead
        // passes.
        long minutes = (alarm.triggerAtTime - System.currentTimeMillis()) / 60000;
        assertTrue(minutes >= 14 && minutes <= 15);
        assertTrue(MusicUtils.playbackService.isPlaying());
        // Firing the alarm's PendingIntent by hand and then idling must pause playback.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MusicUtils.playbackService.isPlaying());

        player.getView().findViewById(R.id.equalizer).performClick();
        // The equalizer button only calls back into the host.
        assertTrue(host.equalizerRequested);
    }

    /**
     * Id of the first album row with this name; this fails if there is none.
     */
    private static long albumId(Context context, String album) {
        android.database.Cursor c = context.getContentResolver().query(android.provider.MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "album = ?", new String[]{album}, null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    @Test
    public void aNewPlaylistGetsTwoSongsIsRenamedPlayedAndDeleted() throws Exception {
        CreatePlaylist create = Robolectric.buildActivity(CreatePlaylist.class).setup().get();
        ((EditText) create.findViewById(R.id.playlist)).setText("Road");
        create.findViewById(R.id.create).performClick();
        Intent created = shadowOf(create).getResultIntent();
        long playlistId = Long.parseLong(created.getData().getLastPathSegment());
        // The first two songs of the First album; the play step below expects Alpha to start them.
        long[] two = Arrays.copyOf(MusicUtils.getSongListForAlbum(app, albumId(app, "First")), 2);
        MusicUtils.addToPlaylist(app, two, playlistId);

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        GenresFragment playlists = GenresFragment.newInstance();
        host.show(playlists);
        // The new playlist is the third row, at index 2.
        RecyclerView list = rows(playlists, R.id.play_listView, 3);
        assertEquals("Road", title(list, 2));
        // Tapping the row only reports it to the host by name.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("Road", host.openedPlaylist);

        playlists.renamePlaylist(playlistId);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The rename dialog's custom view is the text field; the new name is typed there and
        // confirmed.
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText("Trip");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // rows() re-reads the list after the reload that follows the rename.
        list = rows(playlists, R.id.play_listView, 3);
        assertEquals("Trip", title(list, 2));

        playlists.playPlaylist(playlistId);
        shadowOf(Looper.getMainLooper()).idle();
        // Playing the playlist makes its members, in order, the whole queue.
        assertArrayEquals(two, MusicUtils.playbackService.getQueue());
        assertEquals("Alpha", MusicUtils.playbackService.getTrackName());

        // Ringtone from the playlist's member rows sets the song, not the member row's id.
        RecyclerView members = new RecyclerView(host);
        members.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(host));
        // A track adapter over the playlist members cursor, laid out off screen so row 1's menu
        // can be pressed.
        members.setAdapter(new com.ixrovel.adapter.TrackAdapter(null, host, app.getContentResolver().query(
                android.provider.MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), null, null, null, null),
                (id, action) -> { }));
        members.measure(0, 0);
        members.layout(0, 0, 1000, 5000);
        members.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_ringtone));
        // The default ringtone must be the media URI built from the second song's audio id.
        assertEquals(android.content.ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, two[1]),
                android.media.RingtoneManager.getActualDefaultRingtoneUri(app, android.media.RingtoneManager.TYPE_RINGTONE));

        playlists.deletePlaylist(playlistId);
        // After deletion the list drops back to two rows.
        rows(playlists, R.id.play_listView, 2);
    }
}
