/*
 * Robolectric tests that drive the main activity the way a user would. Each test launches it with
 * storage permissions granted, taps drawer rows or bottom-bar tabs, then checks which fragment is
 * shown or which activity intent was started. Remote Config values are supplied by writing a
 * properties file before launch, and tearDown empties that file again so no test inherits another
 * test's values. The helpers idle the main looper after every step so that posted fragment work
 * and delayed dialogs run. Several tests then build the next activity from the captured intent to
 * cover recreation and follow-on screens.
 */
package com.ixrovel.music.hamburger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ggmxp.media.videoplayer.R;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixrovel.music.MediaPlaybackService;
import com.ixrovel.music.MusicUtils;
import com.ixrovel.music.faq.PrivacyPolicy;
import com.ixrovel.music.folders.FolderListFragment;
import com.ixrovel.music.fragments.VideoFolderFragment;
import com.ixrovel.music.fragments.VideoListFragment;
import com.ixrovel.music.fragments2.TabsFragment;
import com.ixrovel.music.hamburger.nav.NavigationItem;
import com.ixrovel.music.legalpolicy.LegalPolicyActivity;
import com.ixrovel.music.storage.FilesManagerFragment;
import com.ixrovel.music.videoplayer.PrefsHelper;
import com.ixrovel.music.ytube.YTubeDataActivity;
import com.ixrovel.photosgallery.album.AlbumFragment;
import com.ixrovel.photosgallery.album.PhotoGridFragment;
import com.ixrovel.themelibrary.FeedbackActivity;
import com.ixrovel.themelibrary.FlatThemeFragment;
import com.ixrovel.themelibrary.RateUsManager;
import com.ixrovel.themelibrary.ThemeActivity;
import com.ixrovel.themelibrary.ThemeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Granted in setUp and denied in only one test; the permission test compares the request
     * against this exact order.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(STORAGE);
        // Registers the media provider under the "media" authority, so that MediaStore queries
        // from the activity and from the player test reach it.
        Robolectric.setupContentProvider(mediastore.MediaStoreProvider.class, "media");
    }

    @After
    public void tearDown() throws Exception {
        // Writing an empty file and fetching again clears keys such as app_version or
        // trending_max_result that one test set, before the next test launches.
        remote("");
        // Without this, the static service reference set by the mini-player test would stay set
        // for later tests.
        MusicUtils.playbackService = null;
    }

    /** Makes the Remote Config stand-in serve these values, as after a fetch. */
    private void remote(String properties) throws Exception {
        // The properties file goes in the app cache dir and its path is passed through a system
        // property. fetch(0) followed by activateFetched makes the values live before the next
        // launch reads them.
        File file = new File(app.getCacheDir(), "remote.properties");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(properties.getBytes());
        }
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, file.getPath());
        FirebaseApp.initializeApp(app);
        FirebaseRemoteConfig.getInstance().fetch(0);
        FirebaseRemoteConfig.getInstance().activateFetched();
    }

    /**
     * Advances the main looper's clock by the given time and runs everything that falls due within
     * it, including delayed posts.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * setup() takes the activity through create, start, resume and visible. The 500 ms idle then
     * lets fragment commits and posted work finish, so getCurrentFragment reflects the launch
     * screen; a null intent builds with the default one.
     */
    private static BaseActivity launch(Intent intent) {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        idle(500);
        return activity;
    }

    /**
     * Clicks a drawer row with no view and uses the position as the id, then idles so the
     * resulting fragment switch or activity start completes.
     */
    private static void tapRow(BaseActivity activity, int row) {
        ListView list = activity.findViewById(R.id.listDrawer);
        list.performItemClick(null, row, row);
        idle(500);
    }

    /**
     * Selecting by item id fires the bar's selection listener just as a real tap would.
     */
    private static void tapTab(BaseActivity activity, int id) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_nav)).setSelectedItemId(id);
        idle(500);
    }

    /**
     * getNextStartedActivity pops the intent, so each call reports a later start; null means
     * nothing has started since the last check.
     */
    private static String opened(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * resolveAttribute with reference resolution on puts the final color value in data, so it
     * compares directly with colors from resources or hex strings.
     */
    private static int primaryColor(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    /**
     * Rows map to screens by index through the screens array; row 2 is null there because it
     * starts an activity instead of swapping a fragment.
     */
    @Test
    public void eachDrawerRowOpensItsScreen() {
        BaseActivity activity = launch(null);
        ListView list = activity.findViewById(R.id.listDrawer);
        // The title array ends with Legal Policy: the icon arrays have no entry for a language row.
        assertEquals(12, list.getAdapter().getCount());
        for (int row = 0; row < 12; row++) {
            NavigationItem item = (NavigationItem) list.getAdapter().getItem(row);
            // The assertion message is the row title; header rows carry no icon, and every other
            // row must use a drawable whose name starts with ic_.
            assertTrue(item.title, item.isHeader || app.getResources().getResourceEntryName(item.iconRes).startsWith("ic_"));
        }
        assertEquals("Legal Policy", ((NavigationItem) list.getAdapter().getItem(11)).title);

        Class<?>[] screens = {VideoFolderFragment.class, VideoListFragment.class, null, TabsFragment.class,
                FolderListFragment.class, AlbumFragment.class, PhotoGridFragment.class, FilesManagerFragment.class};
        assertTrue(activity.getCurrentFragment() instanceof VideoFolderFragment);
        // Visits every fragment row once and ends on row 0, proving the launch screen can be shown
        // again after the others.
        for (int row : new int[]{1, 3, 4, 5, 6, 7, 0}) {
            tapRow(activity, row);
            assertTrue("row " + row, screens[row].isInstance(activity.getCurrentFragment()));
        }
        // Row 2 goes last because it leaves the current fragment unchanged and only queues the
        // next activity.
        tapRow(activity, 2);
        assertEquals(YTubeDataActivity.class.getName(), opened(activity));
    }

    /**
     * Each tab must reach the same destination as its drawer row; the online-videos tab, like
     * drawer row 2, starts an activity.
     */
    @Test
    public void bottomBarSwitchesSections() {
        BaseActivity activity = launch(null);
        tapTab(activity, R.id.action_photos);
        assertTrue(activity.getCurrentFragment() instanceof AlbumFragment);
        tapTab(activity, R.id.action_music);
        assertTrue(activity.getCurrentFragment() instanceof TabsFragment);
        tapTab(activity, R.id.action_online_videos);
        assertEquals(YTubeDataActivity.class.getName(), opened(activity));
        tapTab(activity, R.id.action_video_folders);
        assertTrue(activity.getCurrentFragment() instanceof VideoFolderFragment);
    }

    @Test
    public void withTrendingHiddenTheBottomBarStillOpensAlbumsAndTheMusicLibrary() throws Exception {
        // A negative trending_max_result hides the online videos entry, removing both its tab and
        // one drawer row, so the count goes from 12 to 11.
        remote("trending_max_result=-1");
        BaseActivity activity = launch(null);
        BottomNavigationView bar = activity.findViewById(R.id.bottom_nav);
        assertNull(bar.getMenu().findItem(R.id.action_online_videos));
        assertEquals(11, ((ListView) activity.findViewById(R.id.listDrawer)).getAdapter().getCount());
        tapTab(activity, R.id.action_photos);
        assertTrue(activity.getCurrentFragment() instanceof AlbumFragment);
        tapTab(activity, R.id.action_music);
        assertTrue(activity.getCurrentFragment() instanceof TabsFragment);
        // The library is row 2 now: it alone is checked, with its own icon, and row 3 opens the music folders.
        ListView list = activity.findViewById(R.id.listDrawer);
        // With that row gone every later row shifts up one, so the music library moves from row 3
        // to row 2, and only it is checked after the music tab.
        assertTrue(((NavigationItem) list.getAdapter().getItem(2)).checked);
        assertFalse(((NavigationItem) list.getAdapter().getItem(3)).checked);
        ImageView icon = list.getAdapter().getView(2, null, list).findViewById(R.id.icon);
        // The row view is built fresh through the adapter, and getCreatedFromResId yields the
        // drawable's resource id so its name can be compared.
        assertEquals("ic_library_music_h", app.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId()));
        tapRow(activity, 3);
        assertTrue(activity.getCurrentFragment() instanceof FolderListFragment);
    }

    /**
     * HOME holds a drawer title; launch must open the matching screen, set the action bar title
     * and check the matching tab.
     */
    @Test
    public void theSavedHomeScreenIsOpenedOnLaunch() {
        PrefsHelper.putString(app, "HOME", "Photo Collections");
        BaseActivity activity = launch(null);
        assertTrue(activity.getCurrentFragment() instanceof AlbumFragment);
        assertEquals("Photo albums", activity.getSupportActionBar().getTitle());
        BottomNavigationView bar = activity.findViewById(R.id.bottom_nav);
        assertTrue(bar.getMenu().findItem(R.id.action_photos).isChecked());
    }

    @Test
    public void withoutStoragePermissionNothingIsListedAndTheRequestComesBack() {
        // Both permissions are denied before launch, so the activity has to ask for them instead
        // of listing media.
        shadowOf(app).denyPermissions(STORAGE);
        BaseActivity activity = launch(null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(120, request.requestCode);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Replaying a denial under request code 120 must leave the activity showing no fragment.
        activity.onRequestPermissionsResult(120, request.requestedPermissions, denied);
        idle(500);
        assertNull(activity.getCurrentFragment());

        // A second launch must ask again for the same two permissions in the same order, so one
        // denial does not stop later requests.
        BaseActivity again = launch(null);
        assertNull(again.getCurrentFragment());
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(shadowOf(again).getLastRequestedPermission().requestedPermissions));
        shadowOf(app).grantPermissions(STORAGE);
        // new int[2] is all zeros, which equals PERMISSION_GRANTED for both entries; granting in
        // the shadow first keeps the activity's own permission checks in line with this result.
        again.onRequestPermissionsResult(120, STORAGE, new int[2]);
        idle(500);
        assertTrue(again.getCurrentFragment() instanceof VideoFolderFragment);
    }

    /**
     * Turning the switch on stores night mode and finishes the activity. The restarted intent is
     * then launched as the recreated screen, whose switch and primary color must follow the night
     * setting.
     */
    @Test
    public void nightModeSwitchRecreatesTheScreenInTheNightTheme() {
        BaseActivity activity = launch(null);
        ((SwitchCompat) activity.findViewById(R.id.checkBoxCustomized)).setChecked(true);
        idle(300);
        assertTrue(ThemeUtils.isNightMode(app));
        assertTrue(activity.isFinishing());
        BaseActivity night = launch(shadowOf(activity).getNextStartedActivity());
        assertTrue(((SwitchCompat) night.findViewById(R.id.checkBoxCustomized)).isChecked());
        assertEquals(app.getResources().getColor(R.color.night_primary), primaryColor(night));
    }

    @Test
    public void backClosesTheOpenDrawerBeforeLeaving() {
        BaseActivity activity = launch(null);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is fully open before back is pressed.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // The close animation runs through the drawer's drag helper, which only moves when
        // computeScroll is called. Thirty 16 ms frames, about 480 ms, give it time to settle
        // closed.
        for (int frame = 0; frame < 30; frame++) {
            idle(16);
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press only closes the drawer; the second one finishes the activity.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void miniPlayerFollowsThePlaybackBroadcasts() throws Exception {
        // Two WAV files titled Alpha and Bravo in the external Music folder give the library two
        // titles to sort.
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        wav(new File(music, "a.wav"), "Alpha");
        wav(new File(music, "b.wav"), "Bravo");
        // Every data source reports a 60000 ms duration, so the shadow player can prepare either
        // file.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlaybackService service = Robolectric.setupService(MediaPlaybackService.class);
        MusicUtils.playbackService = service;
        PrefsHelper.putString(app, "HOME", "Music library");
        BaseActivity activity = launch(null);

        List<Long> ids = new ArrayList<>();
        // Sorting by title returns Alpha's id first and Bravo's second, so the list indexes match
        // the titles.
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, null, null, MediaStore.Audio.Media.TITLE)) {
            while (cursor.moveToNext()) ids.add(cursor.getLong(0));
        }
        // Opens a two-track queue at position 1, which is Bravo. The mini player should appear and
        // show 2/2, the one-based position over the queue length.
        service.open(new long[]{ids.get(0), ids.get(1)}, 1);
        idle(500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.base_nowplaying).getVisibility());
        assertEquals("Bravo", ((TextView) activity.findViewById(R.id.base_track_title_name)).getText().toString());
        assertEquals("Queue- 2/2", ((TextView) activity.findViewById(R.id.queuecount)).getText().toString());
        // The service is playing after open, so clicking the button must pause it.
        activity.findViewById(R.id.base_play_icon_button).performClick();
        assertFalse(service.isPlaying());
    }

    /** A one-second 8 kHz mono WAV whose INFO chunk names the title. */
    private static void wav(File file, String title) throws Exception {
        // The little-endian layout is a 12-byte RIFF header, a 24-byte fmt chunk, a LIST chunk of
        // 8 header bytes plus infoSize, an 8-byte data header and 8000 sample bytes.
        file.getParentFile().mkdirs();
        byte[] name = (title + "\0").getBytes();
        // infoSize counts the INFO tag, the INAM header and the padded name. For "Alpha" the name
        // plus its terminator is 6 bytes, which is even, so infoSize = 4 + 8 + 6 = 18 and the
        // buffer holds 12 + 24 + 8 + 18 + 8 + 8000 = 8070 bytes.
        int infoSize = 4 + 8 + name.length + (name.length & 1);
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(12 + 24 + 8 + infoSize + 8 + 8000)
                .order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // The RIFF size leaves out its own 8-byte tag and length, giving 8062 for the Alpha file.
        b.put("RIFF".getBytes()).putInt(b.capacity() - 8).put("WAVE".getBytes());
        // The fmt chunk is PCM format 1, one channel, 8000 samples per second, 8000 bytes per
        // second, block align 1 and 8 bits per sample, so 8000 data bytes last one second.
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8);
        b.put("LIST".getBytes()).putInt(infoSize).put("INFO".getBytes()).put("INAM".getBytes())
                .putInt(name.length + (name.length & 1)).put(name);
        // RIFF chunks must have even length, so an odd name gets one pad byte, matching the
        // name.length & 1 added in the sizes.
        if ((name.length & 1) == 1) b.put((byte) 0);
        b.put("data".getBytes()).putInt(8000);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
    }

    /**
     * The music launcher entry must finish itself after starting an intent that resolves to the
     * main activity, which then opens on the music library.
     */
    @Test
    public void musicLauncherEntryOpensTheMusicLibrary() {
        MusicAppBaseActivity redirect = Robolectric.buildActivity(MusicAppBaseActivity.class).setup().get();
        Intent intent = shadowOf(redirect).getNextStartedActivity();
        assertTrue(redirect.isFinishing());
        assertEquals(BaseActivity.class.getName(), intent.resolveActivity(app.getPackageManager()).getClassName());
        BaseActivity activity = launch(intent);
        assertTrue(activity.getCurrentFragment() instanceof TabsFragment);
        assertEquals("Music library", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void pickedThemeIsAppliedAfterTheScreenRecreates() {
        BaseActivity activity = launch(null);
        // Row 9 starts the theme picker for a result under the theme request code.
        tapRow(activity, 9);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ThemeUtils.themeRequestCode, request.requestCode);
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, request.intent).setup().get();
        // The pick happens only on the flat theme page. The third swatch is clicked with a view
        // taken from the adapter, so the click carries a real item view.
        for (Fragment page : theme.getSupportFragmentManager().getFragments()) {
            if (page instanceof FlatThemeFragment) {
                GridView grid = page.getView().findViewById(R.id.themecolor);
                grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
            }
        }
        // Handing the picker's result back triggers recreation. The restarted activity must use
        // the dark color at the same index, 2, as its primary color.
        shadowOf(activity).receiveResult(request.intent, shadowOf(theme).getResultCode(), shadowOf(theme).getResultIntent());
        idle(300);
        assertTrue(activity.isFinishing());
        BaseActivity themed = launch(shadowOf(activity).getNextStartedActivity());
        assertEquals(Color.parseColor(ThemeUtils.themeDarkColorHexes[2]), primaryColor(themed));
    }

    /**
     * Across twelve calls the dialog must show only on the 2nd, 5th and 10th. The first two
     * showings are dismissed and the 10th is declined, after which calls 11 and 12 show nothing.
     */
    @Test
    public void rateUsAppearsAtTheNamedCountsUntilDeclined() {
        BaseActivity activity = launch(null);
        List<Integer> shownAt = new ArrayList<>();
        for (int call = 1; call <= 12; call++) {
            Dialog before = ShadowDialog.getLatestDialog();
            RateUsManager.showRatingIfNeeded(activity);
            // Gives a dialog posted with a delay time to show before it is compared with the
            // previous latest dialog.
            idle(1600);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != before && dialog.isShowing()) {
                shownAt.add(call);
                dialog.findViewById(call < 10 ? R.id.rating_dismiss_button : R.id.rating_negative_button).performClick();
            }
        }
        assertEquals(Arrays.asList(2, 5, 10), shownAt);
    }

    @Test
    public void rateButtonFallsBackToTheStoreAppWhenNoAppTakesTheWebLink() throws Exception {
        BaseActivity activity = launch(null);
        // With activity checking on, starting an intent that no activity resolves throws, so a web
        // link with no handler fails and the fallback path is taken.
        shadowOf(app).checkActivities(true);
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        ComponentName storeApp = new ComponentName("store", "store.Details");
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        // Registers one activity that handles VIEW intents with the market scheme, so only the
        // store link can resolve.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(storeApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(storeApp, market);
        // The prompt first shows on the second call, as the count test above expects.
        RateUsManager.showRatingIfNeeded(activity);
        RateUsManager.showRatingIfNeeded(activity);
        idle(1600);
        ShadowDialog.getLatestDialog().findViewById(R.id.rating_positive_button).performClick();
        assertEquals(store.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void legalRowLeadsToThePrivacyPolicyAndFeedback() {
        BaseActivity activity = launch(null);
        // Row 11 is the last row, Legal Policy.
        tapRow(activity, 11);
        Intent legal = shadowOf(activity).getNextStartedActivity();
        assertEquals(LegalPolicyActivity.class.getName(), legal.getComponent().getClassName());
        // Builds the legal screen from the captured intent; its feedback intent must carry CF set
        // to LEGAL_POLICY.
        LegalPolicyActivity policy = Robolectric.buildActivity(LegalPolicyActivity.class, legal).setup().get();
        policy.findViewById(R.id.privacypolicy).performClick();
        assertEquals(PrivacyPolicy.class.getName(), opened(policy));
        policy.findViewById(R.id.feedback).performClick();
        Intent feedback = shadowOf(policy).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("LEGAL_POLICY", feedback.getStringExtra("CF"));
    }

    @Test
    public void shareRowSendsTheStoreLink() {
        BaseActivity activity = launch(null);
        // The share row starts a chooser whose EXTRA_INTENT holds the ACTION_SEND, with the store
        // link in its text.
        tapRow(activity, 10);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + app.getPackageName()));
    }

    @Test
    public void headerOffersTheUpdateOnlyWhenTheStoreHasANewerVersion() throws Exception {
        // With no Remote Config values the update button stays hidden.
        View current = launch(null).navigationView.getHeaderView(0).findViewById(R.id.updateButton);
        assertEquals(View.GONE, current.getVisibility());

        // An app_version of 99 counts as newer than the installed build, so the header shows the
        // button. Tapping it opens a dialog whose positive action starts a VIEW of the store web
        // page.
        remote("app_version=99");
        BaseActivity activity = launch(null);
        View button = activity.navigationView.getHeaderView(0).findViewById(R.id.updateButton);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        idle(500);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
    }
}
