/*
 * Exercises the video side of the app under Robolectric: the folder list, a folder's video list
 * with sorting, search, selection and row menus, and locking videos into the private folder behind
 * a pattern PIN. It also covers PIN recovery, the child lock, status saving, property dialogs,
 * sharing and the files manager. setUp writes five silent WAV files named as .mp4 into Movies and
 * Trips, sized by duration so that size sorting has a fixed order. Tests open screens in Host or
 * as activities built from intents, wait on background loading with waitFor, lay lists out with
 * rows() and act through selectAndRun or fromRowMenu. The last-played video and
 * ExoPlayerDataHolder's list are static and carry between screens and tests.
 */
package com.ixrovel.music.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.andrognito.patternlockview.PatternLockView;
import com.ggmxp.media.videoplayer.R;
import com.ggmxp.media.videoplayer.ScreenHost;
import com.google.firebase.FirebaseApp;
import com.ixrovel.music.applock.ChildLockActivity;
import com.ixrovel.music.applock.PinLockFragment;
import com.ixrovel.music.applock.RecoveryPinFragment;
import com.ixrovel.music.details.MainDialogs;
import com.ixrovel.music.distinct.DitinctVideoActivity;
import com.ixrovel.music.storage.FilesManagerFragment;
import com.ixrovel.music.videoplayer.HiddenFileActivity;
import com.ixrovel.music.videoplayer.DeleteVideoFileProgress;
import com.ixrovel.music.videoplayer.PrivateVideoActivity;
import com.ixrovel.music.videoplayer.VideoActivity;
import com.ixrovel.themelibrary.SharedPrefs;
import com.ixrovel.themelibrary.StorageUtils;
import com.ixrovel.themelibrary.dbstorage.StoragePaths;
import com.velvodor.fenster.activity.MyApplication;
import com.velvodor.fenster.exoplayer.ExoVideoPlayerActivity;
import com.velvodor.fenster.helper.GeneralHelper;
import com.velvodor.fenster.helper.ExoPlayerDataHolder;
import com.velvodor.fenster.model.VideoFileInfo;
import com.velvodor.fenster.model.VideoFolderinfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class VideoLibraryTest {

    /** Stands where BaseActivity hosts the folders screen; records the folder the user opens. */
    public static class Host extends ScreenHost implements VideoFolderFragment.FolderClickListener,
            FilesManagerFragment.FragmentInteractionListener {
        /**
         * Folder the folder list hands to onFolderSelected; it stays null until a row is tapped.
         */
        VideoFolderinfo opened;

        @Override
        public void onFolderSelected(VideoFolderinfo item) {
            opened = item;
        }
    }

    /**
     * External storage root; Movies holds two videos and Trips three.
     */
    private File root;
    private File movies;
    private File trips;

    @Before
    public void setUp() throws IOException {
        // The last played video is kept in a static; other test classes may have left one there.
        MyApplication.setLastPlayedVideo(null);
        root = Environment.getExternalStorageDirectory();
        movies = new File(root, "Movies");
        trips = new File(root, "Trips");
        // Durations fix the sizes: city_clip at 500 ms is the largest, then b and alps_clip at 300
        // ms, then beach at 200 ms and a_clip at 100 ms.
        wav(new File(movies, "a_clip.mp4"), 100);
        wav(new File(movies, "b.mp4"), 300);
        wav(new File(trips, "beach.mp4"), 200);
        wav(new File(trips, "city_clip.mp4"), 500);
        wav(new File(trips, "alps_clip.mp4"), 300);
        // Runs after the files exist; the folder tests count two videos in Movies and three in
        // Trips.
        ScreenHost.serveMediaStore();
    }

    /** A WAV file (mono 8 kHz 16 bit) of the given milliseconds; the size grows with it. */
    static void wav(File file, int millis) throws IOException {
        file.getParentFile().mkdirs();
        // 16-bit mono at 8000 Hz is 16000 bytes a second, so 300 ms gives 4800 data bytes and a
        // 4844-byte file with the 44-byte header.
        int data = 8000 * 2 * millis / 1000;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        // A 44-byte header: RIFF size 36 plus data, a 16-byte fmt chunk for PCM, mono, 8000 Hz,
        // byte rate 16000, block align 2, 16 bits, then the data chunk; the data stays zero, so
        // equal durations give identical files.
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(data);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks up to 500 times, 10 ms apart with the main looper idled in between, about five
        // seconds in all; the final call decides pass or fail.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.call());
    }

    private static VideoListFragment listOf(AppCompatActivity activity) {
        // The fragment in R.id.container cast to a video list; the cast throws if another fragment
        // is shown there.
        return (VideoListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Lays the list out and returns its rows in adapter order. */
    private static List<View> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        List<View> rows = new ArrayList<>();
        if (list == null) return rows;
        // With no item animator, removed rows leave at once instead of lingering as animating
        // children; requestLayout makes the next pass pick up adapter changes.
        list.setItemAnimator(null);
        list.requestLayout();
        // Exact 480 by 4000 specs leave room for the rows; a position still without a holder is
        // skipped.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null) rows.add(holder.itemView);
        }
        return rows;
    }

    private static List<String> rowTitles(Activity activity) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(activity)) {
            TextView title = row.findViewById(R.id.title);
            // Rows without a title view are left out, so these indexes line up with rows() only
            // while every row has a title.
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    private AppCompatActivity openFolder(File folder, String bucketId, String comingFrom) throws Exception {
        // Extras: the folder path, its name as title, a bucket id that may be null, and the screen
        // the list was opened from.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("Path", folder.getPath()).putExtra("Title", folder.getName())
                .putExtra("bucket_id", bucketId).putExtra("coming_from", comingFrom);
        final AppCompatActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // Returns once at least one titled row is shown.
        waitFor(() -> !rowTitles(activity).isEmpty());
        return activity;
    }

    private static String bucketOf(File folder) {
        // The String.hashCode of the lower-cased absolute path, in decimal, is the form the tests
        // pass as a folder's bucket id.
        return String.valueOf(folder.getAbsolutePath().toLowerCase().hashCode());
    }

    /** Long-presses the rows with these titles, then runs the action mode item and confirms its dialog. */
    private static void selectAndRun(AppCompatActivity activity, int actionId, String... titles) {
        VideoListFragment fragment = listOf(activity);
        for (String t : titles) {
            // indexOf gives -1 for a missing title, which makes get throw.
            View row = rows(activity).get(rowTitles(activity).indexOf(t));
            // The first row is long-pressed to start selection; later rows are clicked to add to
            // it.
            if (fragment.getSelectedCount() == 0) row.performLongClick(); else row.performClick();
        }
        assertEquals(titles.length, fragment.getSelectedCount());
        // The action item runs with no action mode, then the confirm dialog it opens is accepted.
        fragment.onActionItemClicked(null, new RoboMenuItem(actionId));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Picks an item of the row's own menu and confirms the dialog it opens. */
    private static void fromRowMenu(AppCompatActivity activity, String title, int itemId) {
        rows(activity).get(rowTitles(activity).indexOf(title)).findViewById(R.id.menu).performClick();
        // The row menu shows as a popup window whose content is a ListView of MenuItem entries;
        // every entry with the wanted id is clicked.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (((android.view.MenuItem) menu.getItemAtPosition(i)).getItemId() == itemId) menu.performItemClick(null, i, 0);
        }
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static void draw(PatternLockView view, int... dots) {
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // Dot n sits in column n % 3 and row n / 3 of the 300-pixel grid, centred at 50 + 100
            // × index: dot 4 is at (150, 150) and dot 8 at (250, 250).
            float x = 50 + 100 * (dots[i] % 3), y = 50 + 100 * (dots[i] / 3);
            // DOWN on the first dot, MOVE across the rest, then the UP on the last dot below ends
            // the pattern.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50 + 100 * (dots[dots.length - 1] % 3),
                50 + 100 * (dots[dots.length - 1] / 3), 0));
    }

    @Test
    public void foldersScreenListsEachFolderWithItsCountAndOpensTheTappedOne() throws Exception {
        final Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .replace(Host.CONTAINER, VideoFolderFragment.newInstance(1, "")).commitNow();
        final RecyclerView list = host.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() >= 2);
        // Called only to lay the list out so that getChildAt returns rows.
        rowTitles(host);
        List<String> rows = new ArrayList<>();
        View tripsRow = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.textViewItem)).getText().toString();
            // Each entry is the name plus the count text, for example "Trips 3 Video(s)".
            rows.add(name + " " + ((TextView) row.findViewById(R.id.textViewcount2)).getText());
            if (name.equals("Trips")) tripsRow = row;
        }
        assertTrue(rows.toString(), rows.contains("Movies 2 Video(s)"));
        assertTrue(rows.toString(), rows.contains("Trips 3 Video(s)"));

        tripsRow.performClick();
        // The tapped row hands its VideoFolderinfo to the host with the canonical Trips path and a
        // bucket id.
        assertEquals(trips.getCanonicalPath(), host.opened.folderPath);
        assertNotNull(host.opened.bucket_id);
    }

    @Test
    public void deletingAFolderAfterTheListRefreshedDeletesTheChosenOne() throws Exception {
        final Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .replace(Host.CONTAINER, VideoFolderFragment.newInstance(1, "")).commitNow();
        final RecyclerView list = host.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        rowTitles(host);
        // the second row is chosen; the other folder's videos go before the list is refreshed
        View chosen = list.getChildAt(1);
        // Whichever folder ended up second is the chosen one; its menu opens the delete dialog
        // before anything changes.
        File folder = ((TextView) chosen.findViewById(R.id.textViewItem)).getText().toString().equals("Trips") ? trips : movies;
        chosen.findViewById(R.id.menu).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (((android.view.MenuItem) menu.getItemAtPosition(i)).getItemId() == com.yalantis.ucrop.R.id.action_delete) {
                menu.performItemClick(null, i, 0);
            }
        }
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Emptying the other folder and refreshing shrinks the list to one row, so the chosen
        // folder no longer sits where it was tapped.
        for (File f : (folder == trips ? movies : trips).listFiles()) f.delete();
        host.getSupportFragmentManager().findFragmentById(Host.CONTAINER).onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        // Confirming the dialog opened earlier must start DeleteVideoFileProgress with the chosen
        // folder's canonical path.
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        Intent delete = shadowOf(host).getNextStartedActivity();
        assertEquals(DeleteVideoFileProgress.class.getName(), delete.getComponent().getClassName());
        assertEquals(folder.getCanonicalPath(), delete.getStringExtra("PATH"));
    }

    @Test
    public void folderVideosSortByNameAndSizeSearchAndPlayTheTappedOne() throws Exception {
        AppCompatActivity activity = openFolder(trips, bucketOf(trips), null);
        assertEquals(3, rowTitles(activity).size());

        // byname and rev_byname are plain name orders; byfileSize puts the largest first
        // (city_clip 8044 bytes, alps_clip 4844, beach 3244), and rev_byfileSize reverses that.
        shadowOf(activity).clickMenuItem(R.id.byname);
        assertEquals("[alps_clip.mp4, beach.mp4, city_clip.mp4]", rowTitles(activity).toString());
        shadowOf(activity).clickMenuItem(R.id.rev_byname);
        assertEquals("[city_clip.mp4, beach.mp4, alps_clip.mp4]", rowTitles(activity).toString());
        shadowOf(activity).clickMenuItem(R.id.byfileSize);
        assertEquals("[city_clip.mp4, alps_clip.mp4, beach.mp4]", rowTitles(activity).toString());
        shadowOf(activity).clickMenuItem(R.id.rev_byfileSize);
        assertEquals("[beach.mp4, alps_clip.mp4, city_clip.mp4]", rowTitles(activity).toString());
        // the chosen order is kept for the next list
        assertEquals(7, SharedPrefs.getInt(activity, "VIDEO_SORT_BY"));

        shadowOf(activity).clickMenuItem(R.id.action_search);
        // "clip" matches two names; the two-letter query "cl" gives back all three rows in
        // size-reversed order, beach.mp4 included.
        listOf(activity).onQueryTextChange("clip");
        assertEquals("[alps_clip.mp4, city_clip.mp4]", rowTitles(activity).toString());
        listOf(activity).onQueryTextChange("cl");
        assertEquals("[beach.mp4, alps_clip.mp4, city_clip.mp4]", rowTitles(activity).toString());

        // Row 2 is city_clip in that order; the player gets position 2, a DURATION of 0 and the
        // full list through ExoPlayerDataHolder.
        rows(activity).get(2).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExoVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(2, play.getIntExtra("POS", -1));
        assertEquals(0L, play.getLongExtra("DURATION", -1));
        assertEquals("city_clip.mp4", ExoPlayerDataHolder.getVideoList().get(2).file_name);

        // The player's queue is its own: an edit there and a new search here leave each other alone.
        List<VideoFileInfo> queue = ExoPlayerDataHolder.getVideoList();
        queue.remove(2);
        assertEquals(3, rowTitles(activity).size());
        listOf(activity).onQueryTextChange("clip");
        assertEquals("[alps_clip.mp4, city_clip.mp4]", rowTitles(activity).toString());
        assertEquals(2, queue.size());
        assertEquals("beach.mp4", queue.get(0).file_name);
    }

    @Test
    public void deletingASelectedVideoRemovesTheFileAndTheRow() throws Exception {
        AppCompatActivity activity = openFolder(movies, bucketOf(movies), null);
        selectAndRun(activity, R.id.action_delete, "b.mp4");

        assertFalse(new File(movies, "b.mp4").exists());
        assertEquals("[a_clip.mp4]", rowTitles(activity).toString());
        assertTrue(new File(movies, "a_clip.mp4").exists());
    }

    @Test
    public void videosDeletedOrLockedWhileSearchingStayGoneOnceTheSearchIsCleared() throws Exception {
        // without a bucket the folder is scanned once, so no reload follows the changes
        final AppCompatActivity activity = openFolder(trips, null, null);
        final File privateDir = StoragePaths.getPrivateFolder(activity);
        shadowOf(activity).clickMenuItem(R.id.action_search);
        listOf(activity).onQueryTextChange("clip");
        // Deleting city_clip leaves one search hit; locking alps_clip moves it into the private
        // folder, and the wait also needs its row gone.
        selectAndRun(activity, R.id.action_delete, "city_clip.mp4");
        assertEquals("[alps_clip.mp4]", rowTitles(activity).toString());
        selectAndRun(activity, R.id.action_lock, "alps_clip.mp4");
        waitFor(() -> new File(privateDir, "alps_clip.mp4").exists() && !rowTitles(activity).contains("alps_clip.mp4"));

        listOf(activity).onQueryTextChange("");
        // Clearing the search rebuilds the list from what is left rather than from the rows shown
        // before the search, so only beach.mp4 remains.
        assertEquals("[beach.mp4]", rowTitles(activity).toString());
    }

    @Test
    public void deletingAFolderDeletesItsVideosAndHandsBackThePosition() throws Exception {
        // A non-video file, which the folder delete must leave in place.
        new File(movies, "notes.txt").createNewFile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeleteVideoFileProgress.class)
                .putExtra("PATH", movies.getPath()).putExtra("BUCKET_ID", bucketOf(movies)).putExtra("POS", 1);
        final ActivityController<DeleteVideoFileProgress> controller =
                Robolectric.buildActivity(DeleteVideoFileProgress.class, intent).setup();
        // The activity deletes in the background and finishes itself; waitFor polls for that.
        waitFor(() -> controller.get().isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        // The POS extra sent in comes back unchanged in the result.
        assertEquals(1, shadowOf(controller.get()).getResultIntent().getIntExtra("POS", -1));
        assertFalse(new File(movies, "a_clip.mp4").exists());
        assertFalse(new File(movies, "b.mp4").exists());
        assertTrue(new File(movies, "notes.txt").exists());
        assertTrue(new File(trips, "beach.mp4").exists());
    }

    @Test
    public void lockingMovesVideosIntoThePrivateFolderAndUnlockingBringsThemBack() throws Exception {
        // A fourth Trips video that stays unlocked throughout.
        wav(new File(trips, "lake_walk.mp4"), 400);
        AppCompatActivity activity = openFolder(trips, bucketOf(trips), null);
        final File privateDir = StoragePaths.getPrivateFolder(activity);
        // one locked from its row first: search and selection then go by the rows left
        shadowOf(activity).clickMenuItem(R.id.byname);
        // After one video is locked from its row menu, the rows left are beach, city_clip and
        // lake_walk.
        fromRowMenu(activity, "alps_clip.mp4", R.id.action_lock);
        waitFor(() -> new File(privateDir, "alps_clip.mp4").exists());
        rows(activity).get(rowTitles(activity).indexOf("beach.mp4")).performLongClick();
        // action_play with only beach selected hands the player a list holding just that video.
        listOf(activity).onActionItemClicked(null, new RoboMenuItem(R.id.action_play));
        assertEquals(ExoVideoPlayerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, ExoPlayerDataHolder.getVideoList().size());
        assertEquals("beach.mp4", ExoPlayerDataHolder.getVideoList().get(0).file_name);
        shadowOf(activity).clickMenuItem(R.id.action_search);
        listOf(activity).onQueryTextChange("clip");
        assertEquals("[city_clip.mp4]", rowTitles(activity).toString());
        listOf(activity).onQueryTextChange("");

        selectAndRun(activity, R.id.action_lock, "beach.mp4", "city_clip.mp4");
        waitFor(() -> new File(privateDir, "city_clip.mp4").exists() && rowTitles(activity).size() == 1);
        assertTrue(new File(privateDir, "beach.mp4").exists());
        assertFalse(new File(trips, "beach.mp4").exists());
        assertEquals("[lake_walk.mp4]", rowTitles(activity).toString());

        // the private list, past the PIN
        SharedPrefs.putString(activity, "YOU_KNOW_THE", "012");
        Intent intent = new Intent(activity, PrivateVideoActivity.class)
                .putExtra("Path", privateDir.getPath()).putExtra("Title", "Private videos");
        final AppCompatActivity locked = Robolectric.buildActivity(PrivateVideoActivity.class, intent).setup().get();
        draw((PatternLockView) locked.findViewById(R.id.patter_lock_view), 0, 1, 2);
        // The private folder holds the three locked videos.
        waitFor(() -> rowTitles(locked).size() == 3);

        // In the private list the lock item moves a video back to its original folder.
        fromRowMenu(locked, "alps_clip.mp4", R.id.action_lock);
        waitFor(() -> new File(trips, "alps_clip.mp4").exists());
        selectAndRun(locked, R.id.action_lock, "beach.mp4", "city_clip.mp4");
        waitFor(() -> new File(trips, "beach.mp4").exists() && new File(trips, "city_clip.mp4").exists());
        assertFalse(new File(privateDir, "beach.mp4").exists());
        // the videos are back where they were, and none of those places is marked gone
        Set<String> gone = locked.getSharedPreferences("deleted_files", Context.MODE_PRIVATE)
                .getStringSet("paths", new HashSet<String>());
        assertFalse(gone.toString(), gone.toString().contains("/Trips/"));
    }

    @Test
    public void firstPinIsSetTwiceWithARecoveryEmailAndAWrongPatternIsRefused() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateVideoActivity.class)
                .putExtra("Path", StoragePaths.getPrivateFolder(RuntimeEnvironment.getApplication()).getPath());
        AppCompatActivity activity = Robolectric.buildActivity(PrivateVideoActivity.class, intent).setup().get();
        PatternLockView pattern = activity.findViewById(R.id.patter_lock_view);
        // The first drawing asks for confirmation; the same pattern again leads to the recovery
        // email step.
        draw(pattern, 0, 4, 8);
        assertEquals("Confirm pin", ((TextView) activity.findViewById(R.id.profile_name)).getText().toString());
        draw(pattern, 0, 4, 8);
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) activity.findViewById(R.id.et_emailId)).setText("me@mail.example");
        activity.findViewById(R.id.nextbtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The pattern 0-4-8 is stored as "048", together with the email.
        assertEquals("048", SharedPrefs.getString(activity, "YOU_KNOW_THE"));
        assertEquals("me@mail.example", SharedPrefs.getString(activity, "PIN_RECOVERY_EMAILID"));
        assertTrue(listOf(activity) instanceof VideoListFragment);

        AppCompatActivity again = Robolectric.buildActivity(PrivateVideoActivity.class, intent).setup().get();
        int toasts = ShadowToast.shownToastCount();
        // A second activity now asks for the stored PIN; 2-4-6 doesn't match it, so one toast
        // shows and the PIN screen stays.
        draw((PatternLockView) again.findViewById(R.id.patter_lock_view), 2, 4, 6);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        Fragment shown = again.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof PinLockFragment);
    }

    @Test
    public void forgotPinMailsTheUserIdWithoutThePinAndAFailedRequestIsNotShownAsSent() throws Exception {
        // A seven-dot PIN that must not appear anywhere in the recovery mail.
        SharedPrefs.putString(RuntimeEnvironment.getApplication(), "YOU_KNOW_THE", "0124678");
        // the request store can't be written: a folder stands where its file goes
        File store = new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firebase_database.json");
        store.delete();
        store.mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateVideoActivity.class)
                .putExtra("Path", StoragePaths.getPrivateFolder(RuntimeEnvironment.getApplication()).getPath());
        ActivityController<PrivateVideoActivity> controller = Robolectric.buildActivity(PrivateVideoActivity.class, intent).setup();
        PrivateVideoActivity activity = controller.get();
        // onForgotPin leads to the email form; next and the dialog's confirm send the request and
        // start a mail chooser.
        activity.onForgotPin();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) activity.findViewById(R.id.et_emailId)).setText("me@mail.example");
        activity.findViewById(R.id.nextbtn).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RecoveryPinFragment);
        // The started intent wraps the mail itself as its EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("USER ID - "));
        assertFalse(text, text.contains("0124678"));

        // with no pin handed over it is the retrieve screen; leaving it before the request fails
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, RecoveryPinFragment.newInstance(null)).commitNow();
        assertEquals("RETRIEVE", ((Button) activity.findViewById(R.id.nextbtn)).getText().toString());
        ((TextView) activity.findViewById(R.id.et_emailId)).setText("me@mail.example");
        activity.findViewById(R.id.nextbtn).performClick();
        // The activity is destroyed right after the retrieve request starts, and the looper is
        // then idled with no screen left; the test passes if nothing throws.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Removes the directory made above so later tests can write the store file.
        store.delete();
    }

    @Test
    public void childLockOpensPrivateVideosAndKeepsTheStoredPin() throws Exception {
        // the first pattern, drawn twice, is the one stored
        ChildLockActivity first = Robolectric.buildActivity(ChildLockActivity.class).setup().get();
        draw((PatternLockView) first.findViewById(R.id.patter_lock_view), 0, 4, 8);
        draw((PatternLockView) first.findViewById(R.id.patter_lock_view), 0, 4, 8);
        assertEquals("048", SharedPrefs.getString(first, "YOU_KNOW_THE"));
        assertEquals(PrivateVideoActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        SharedPrefs.putString(RuntimeEnvironment.getApplication(), "YOU_KNOW_THE", "036");
        ChildLockActivity activity = Robolectric.buildActivity(ChildLockActivity.class).setup().get();
        // With "036" already stored, drawing 0-3-6 matches it, and the stored PIN is left as it
        // was.
        draw((PatternLockView) activity.findViewById(R.id.patter_lock_view), 0, 3, 6);

        assertEquals(PrivateVideoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("036", SharedPrefs.getString(activity, "YOU_KNOW_THE"));
    }

    @Test
    public void savingAStatusVideoCopiesItIntoTheSavedFolder() throws Exception {
        File statuses = new File(root, "WhatsApp/Media/.Statuses");
        wav(new File(statuses, "status1.mp4"), 100);
        wav(new File(statuses, "status2.mp4"), 200);
        // Opened with no bucket id and coming_from "status"; the save item then copies both
        // selected files into the saved folder.
        AppCompatActivity activity = openFolder(statuses, null, "status");
        selectAndRun(activity, R.id.action_saved, "status1.mp4", "status2.mp4");

        final File saved = new File(StoragePaths.getSavedFolder(activity), "status1.mp4");
        final File saved2 = new File(StoragePaths.getSavedFolder(activity), "status2.mp4");
        // Copies run in the background, so the wait holds until both exist at full length; the
        // originals stay.
        waitFor(() -> saved.exists() && saved2.length() == new File(statuses, "status2.mp4").length());
        assertEquals(new File(statuses, "status1.mp4").length(), saved.length());
        assertTrue(new File(statuses, "status1.mp4").exists());

        // the home lists the saved folder once
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .replace(Host.CONTAINER, VideoFolderFragment.newInstance(1, "")).commitNow();
        final RecyclerView list = host.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() >= 4);
        rowTitles(host);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.textViewItem)).getText().toString();
            if (name.toLowerCase().contains("saved")) rows.add(name + " " + ((TextView) row.findViewById(R.id.textViewcount2)).getText());
        }
        // The saved folder appears once, counting both copies.
        assertEquals("[Saved status videos 2 Video(s)]", rows.toString());

        // the screen is left while a save runs
        saved.delete();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("Path", statuses.getPath()).putExtra("coming_from", "status");
        ActivityController<VideoActivity> left = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        waitFor(() -> !rowTitles(left.get()).isEmpty());
        selectAndRun(left.get(), R.id.action_saved, "status1.mp4");
        left.pause().stop().destroy();
        // The copy must still finish after its screen is destroyed, and the AsyncTask pool must
        // have no running task left, so nothing spills into the next test.
        waitFor(() -> saved.length() == new File(statuses, "status1.mp4").length()
                && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        // Idles once more so anything the finished copy posted runs before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void propertiesShowTheRealSizes() throws Exception {
        AppCompatActivity activity = openFolder(movies, bucketOf(movies), null);
        VideoFolderinfo folder = new VideoFolderinfo();
        folder.folderName = "Movies";
        folder.folderPath = movies.getPath();
        MainDialogs.showFolderProperties(activity, folder);
        // The folder size is the sum of the file lengths, 1644 bytes for a_clip plus 4844 for b,
        // 6488 in all, formatted by StorageUtils.
        String expected = StorageUtils.formatFileSize(new File(movies, "a_clip.mp4").length() + new File(movies, "b.mp4").length());
        assertTrue(dialogText().contains("Size " + expected));

        // Tapping row 0 fills ExoPlayerDataHolder, and its first video is the one then described.
        rows(activity).get(0).performClick();
        VideoFileInfo video = ExoPlayerDataHolder.getVideoList().get(0);
        MainDialogs.showFileProperties(activity, video);
        assertTrue(dialogText().contains("File size " + StorageUtils.formatFileSize(new File(video.file_path).length())));
    }

    @Test
    public void headerRowResumesTheLastPlayedQueueAtTheSavedPosition() throws Exception {
        List<VideoFileInfo> queue = new ArrayList<>();
        for (String name : new String[]{"beach.mp4", "city_clip.mp4"}) {
            VideoFileInfo info = new VideoFileInfo();
            info.file_name = name;
            info.file_path = new File(trips, name).getPath();
            queue.add(info);
        }
        // Saves the two-video queue with position 1 and 2500 as the resume point.
        GeneralHelper.saveLastPlayed(queue, 1, 2500L);
        MyApplication.setLastPlayedVideo(null); // read back from the saved JSON
        try {
            Host host = Robolectric.buildActivity(Host.class).setup().get();
            host.getSupportFragmentManager().beginTransaction()
                    .replace(Host.CONTAINER, VideoFolderFragment.newInstance(1, "")).commitNow();
            final RecyclerView list = host.findViewById(R.id.list);
            waitFor(() -> list.getAdapter().getItemCount() >= 3);
            // The header is the first row and names the video at the saved position, city_clip.
            View header = rows(host).get(0);
            assertEquals("city_clip.mp4", ((TextView) header.findViewById(R.id.title)).getText().toString());

            header.performClick();
            Intent play = shadowOf(host).getNextStartedActivity();
            assertEquals(ExoVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
            assertEquals(1, play.getIntExtra("POS", -1));
            // Tapping the header resumes at position 1 from 2500.
            assertEquals(2500L, play.getLongExtra("DURATION", -1));
            assertEquals("city_clip.mp4", ExoPlayerDataHolder.getVideoList().get(1).file_name);
        } finally {
            MyApplication.setLastPlayedVideo(null);
        }
    }

    @Test
    public void shareSendsTheVideoThroughTheFileProvider() throws Exception {
        // FileProvider keeps its roots in a static cache; each test has its own storage folder.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        AppCompatActivity activity = openFolder(movies, bucketOf(movies), null);
        // The first row's title is what the shared URI's path must end with.
        String name = rowTitles(activity).get(0);
        rows(activity).get(0).findViewById(R.id.menu).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (((android.view.MenuItem) menu.getItemAtPosition(i)).getItemId() == R.id.action_share) {
                menu.performItemClick(null, i, 0);
            }
        }

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.ggmxp.media.videoplayer.provider", uri.getAuthority());
        // The stream is a content URI from the app's provider authority, not a file URI, and its
        // path ends with the video's folder and name.
        assertTrue(uri.toString(), uri.getPath().endsWith("/Movies/" + name));
    }

    @Test
    public void filesManagerShowsStorageAndOpensHiddenFilesAndDuplicates() throws Exception {
        // The data directory reports 1000 blocks, 400 free and 250 available; with 4096-byte
        // blocks the total is 4,096,000 bytes and used is total minus 250 × 4096, which is
        // 3,072,000.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 250);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .replace(Host.CONTAINER, FilesManagerFragment.newInstance()).commitNow();
        long total = 1000L * 4096, used = total - 250L * 4096;
        assertEquals(StorageUtils.formatFileSize(used) + " Used",
                ((TextView) host.findViewById(R.id.usedsize)).getText().toString());
        assertEquals(StorageUtils.formatFileSize(total) + " total-Internal usable space",
                ((TextView) host.findViewById(R.id.totalmemory)).getText().toString());

        host.findViewById(R.id.hiddenvideoSection).performClick();
        Intent hidden = shadowOf(host).getNextStartedActivity();
        assertEquals(HiddenFileActivity.class.getName(), hidden.getComponent().getClassName());
        assertEquals(1, hidden.getIntExtra("TYPE", -1));
        assertEquals("Hidden videos", hidden.getStringExtra("TITLE_NAME"));

        host.findViewById(R.id.videoSection).performClick();
        Intent duplicates = shadowOf(host).getNextStartedActivity();
        assertEquals(DitinctVideoActivity.class.getName(), duplicates.getComponent().getClassName());
        DitinctVideoActivity found = Robolectric.buildActivity(DitinctVideoActivity.class, duplicates).setup().get();
        // The duplicates screen puts a ListView as its container's first child and fills it in the
        // background.
        final ListView copies = (ListView) ((FrameLayout) found.findViewById(R.id.container)).getChildAt(0);
        waitFor(() -> copies.getCount() > 0);
        // Movies/b.mp4 and Trips/alps_clip.mp4 hold the same 300 ms of silence: the later one is the copy.
        assertEquals(1, copies.getCount());
        assertTrue(copies.getItemAtPosition(0).toString(), copies.getItemAtPosition(0).toString()
                .startsWith("alps_clip.mp4\n" + trips.getPath()));
    }

    /**
     * Builds and binds a holder for every adapter position directly, so items a laid-out list
     * would leave off screen are read too; each line is the key text, a space and the value text.
     */
    private static String dialogText() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView rv = dialog.getRecyclerView();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(i));
            rv.getAdapter().bindViewHolder(holder, i);
            text.append(((TextView) holder.itemView.findViewById(R.id.key)).getText()).append(' ')
                    .append(((TextView) holder.itemView.findViewById(R.id.value)).getText()).append('\n');
        }
        return text.toString();
    }
}
