/*
 * Robolectric tests of the photo gallery: setUp writes six small PNG files into two storage
 * folders, then each test opens a screen (album list, album detail, all-photos grid, full-screen
 * viewer, crop result, or the entry point for images from other apps) and checks what it lists and
 * what its actions do to the files. Loading happens off the main thread, so waitFor repeatedly
 * idles the main looper and polls a condition before any assertion reads a list. The helper host()
 * puts a fragment into the Host activity, and row()/text() lay a RecyclerView out again before
 * reading a row's views. Tests that open the viewer first hand it a photo list through
 * PhotoDataHolder and a start index in the POS extra.
 */
package com.ixrovel.photosgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ggmxp.media.videoplayer.ScreenHost;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixrovel.photosgallery.album.AlbumFragment;
import com.ixrovel.photosgallery.album.PhotoGridAdapter;
import com.ixrovel.photosgallery.album.PhotoGridFragment;
import com.ixrovel.photosgallery.cropfeature.ResultActivity;
import com.ixrovel.photosgallery.mediadatastore.MediaStoreData;
import com.ixrovel.photosgallery.mediadatastore.MediaStoreLoader;
import com.ixrovel.photosgallery.model.StatusFolder;
import com.ixrovel.photosgallery.utils.MediaUtils;
import com.ixrovel.photosgallery.utils.PhotoDataHolder;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

/**
 * Every test starts from the same six files, written again in setUp, so the counts and positions
 * asserted below follow from that layout.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotosGalleryTest {

    /** Stands where BaseActivity hosts the album and all-photos screens. */
    public static class Host extends ScreenHost
            implements AlbumFragment.AlbumSelectionListener, PhotoGridFragment.OnListFragmentInteractionListener {
        /**
         * The album passed to the last onAlbumSelected call; it stays null until a row of the
         * album list is clicked.
         */
        StatusFolder selected;
        /**
         * True between the action-mode start and finish callbacks, so a test can tell whether the
         * selection mode is showing.
         */
        boolean selecting;

        @Override
        public void onAlbumSelected(StatusFolder statusFolder) {
            selected = statusFolder;
        }

        @Override
        public void onSupportActionModeStarted(ActionMode mode) {
            selecting = true;
        }

        @Override
        public void onSupportActionModeFinished(ActionMode mode) {
            selecting = false;
        }
    }

    /**
     * DAY2 is later than DAY1, so anything taken on DAY2 sorts ahead of DAY1 in the newest-first
     * album and date lists.
     */
    private static final long DAY1 = 1583020800000L; // 2020-03-01
    private static final long DAY2 = 1589068800000L; // 2020-05-10
    private File camera;
    private File screens;

    /**
     * Lays out Camera with four photos (c1 and c2 on DAY2, c3 and c4 on DAY1) and Screens with two
     * DAY1 photos; every image gets its own pixel size, from 4 to 9.
     */
    @Before
    public void setUp() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        camera = new File(root, "DCIM/Camera");
        screens = new File(root, "Pictures/Screens");
        png(new File(camera, "c1.png"), DAY2, 4);
        png(new File(camera, "c2.png"), DAY2, 5);
        png(new File(camera, "c3.png"), DAY1, 6);
        png(new File(camera, "c4.png"), DAY1, 7);
        png(new File(screens, "s1.png"), DAY1, 8);
        png(new File(screens, "s2.png"), DAY1, 9);
        ScreenHost.serveMediaStore();
    }

    /** A grey PNG of the given size, taken (last modified) at the given time. */
    private static void png(File file, long time, int size) throws Exception {
        // Creates the folder first, since the storage of a fresh test holds none of these folders
        // and FileOutputStream fails when the parent is missing.
        file.getParentFile().mkdirs();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        // Builds the image data per the PNG format: each scanline is a filter byte of 0 followed
        // by one byte per pixel, so a size of 4 gives 4 rows of 5 bytes, 20 bytes before
        // compression.
        DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater());
        for (int y = 0; y < size; y++) {
            z.write(0);
            z.write(new byte[size]);
        }
        z.close();
        // Writes the PNG signature, then IHDR, IDAT and IEND in that order; a PNG decoder needs
        // IHDR first and IEND last.
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(ihdr);
        // Width and height come first, then bit depth 8, colour type 0 (greyscale) and zero
        // compression, filter and interlace methods, which matches the one byte per pixel written
        // above.
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[]{8, 0, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        out.close();
        // Runs after close, since the last write happens on close and would otherwise reset the
        // modified time that the date lists sort and group by.
        file.setLastModified(time);
    }

    /**
     * A chunk is its data length (not counting type or CRC), the four-letter type, the data, and a
     * CRC-32 taken over the type and the data together.
     */
    private static void chunk(DataOutputStream out, String type, byte[] data) throws Exception {
        out.writeInt(data.length);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        out.writeBytes(type);
        out.write(data);
        // The CRC32 value fits in the low 32 bits of the long; the cast keeps those bits and
        // writeInt writes them big-endian, as PNG expects.
        out.writeInt((int) crc.getValue());
    }

    /** Lets loaders finish on their threads and posts run, until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 250 rounds with a 20 ms sleep each, about five seconds, before failing with
        // "timed out".
        for (int i = 0; i < 250; i++) {
            // Idling first runs posted work and delivers finished loads, so the condition sees the
            // result of the latest round.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private static Host host(Fragment fragment) {
        // setup() takes the activity through create, start and resume; commitNow attaches the
        // fragment synchronously, so its views can be looked up as soon as this returns.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().replace(Host.CONTAINER, fragment).commitNow();
        return host;
    }

    /** The row view at this position, after laying the list out again. */
    private static android.view.View row(RecyclerView list, int position) {
        // Lays the list out again so rows bound since the last pass get view holders;
        // findViewHolderForAdapterPosition returns null for a row not laid out, and reading
        // itemView would then throw.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /**
     * Throws ClassCastException if the newest dialog is not a MaterialDialog, which catches a
     * screen showing another kind of dialog.
     */
    private static MaterialDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (MaterialDialog) dialog;
    }

    @Test
    public void albumsShowEachFolderWithItsCountNewestFirst() throws Exception {
        final Host host = host(AlbumFragment.newInstance(2));
        final RecyclerView list = host.findViewById(R.id.list);
        // Two rows are expected, one per folder written in setUp.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        // Camera holds the newest photo (DAY2), so it comes first.
        assertEquals("Camera", text(list, 0, R.id.albumName));
        // Camera has c1 to c4 and Screens has s1 and s2, hence 4 and 2.
        assertEquals("4", text(list, 0, R.id.albumCount));
        assertEquals("Screens", text(list, 1, R.id.albumName));
        assertEquals("2", text(list, 1, R.id.albumCount));

        // An image added to Camera is counted after Refresh.
        png(new File(camera, "c5.png"), DAY1, 3);
        shadowOf(host).clickMenuItem(R.id.action_refresh);
        // The new c5 raises Camera from 4 to 5; the row is read again on every poll until the
        // reload is in.
        waitFor(() -> text(list, 0, R.id.albumCount).equals("5"));

        // Row 1 is Screens; the host's title holds the folder's bucket id as a string, computed
        // here from one of its files.
        row(list, 1).performClick();
        assertEquals("Screens", host.selected.getName());
        assertEquals(String.valueOf(bucketOf(new File(screens, "s1.png"))), host.selected.getTitle());
    }

    @Test
    public void withAnAdLoadedEveryAlbumStillShows() throws Exception {
        // Builds the adapter directly, with no fragment, so only its position arithmetic is
        // exercised.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        List<StatusFolder> albums = new ArrayList<>();
        // 300 albums make the list long enough that the second ad slot at 250 falls inside it.
        for (int i = 0; i < 300; i++) {
            StatusFolder album = new StatusFolder();
            album.setName("a" + i);
            albums.add(album);
        }
        PhotoGridAdapter adapter = new PhotoGridAdapter(host, albums, host);
        // As when the ads library has delivered an ad: slots 0 and 250 hold it.
        ReflectionHelpers.setField(adapter, "adsEnabled", true);
        ReflectionHelpers.setField(adapter, "adLoaded", true);
        // 300 albums plus the two ad slots give 302 rows.
        assertEquals(302, adapter.getItemCount());
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        // Position 301 is the last row; with two ad rows before it, 301 - 2 = 299, which is album
        // a299.
        RecyclerView.ViewHolder last = adapter.createViewHolder(list, adapter.getItemViewType(301));
        adapter.bindViewHolder(last, 301);
        assertEquals("a299", ((TextView) last.itemView.findViewById(R.id.albumName)).getText().toString());
    }

    private static long bucketOf(File file) {
        return MediaUtils.getBucketId(RuntimeEnvironment.getApplication(), Uri.fromFile(file));
    }

    @Test
    public void albumDetailSharesAllAndDeletesTheSelectedPhoto() throws Exception {
        // The bucket id is sent as a string extra, the form the detail screen reads.
        String bucket = "" + bucketOf(new File(camera, "c1.png"));
        Intent intent = new Intent().putExtra("bucket_id", bucket)
                .putExtra("BUCKET_NAME", "Camera");
        PhotoAlbumDetailActivity activity = Robolectric.buildActivity(PhotoAlbumDetailActivity.class, intent).setup().get();
        final RecyclerView list = activity.findViewById(R.id.list);
        // Camera's four photos from setUp.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        assertEquals("Camera", activity.getSupportActionBar().getTitle());
        // An image added to the album shows after Refresh.
        png(new File(camera, "c5.png"), DAY1, 3);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        waitFor(() -> list.getAdapter().getItemCount() == 5);

        // Select all, then share through the fragment's action-mode callback; passing a null mode
        // still gets a result.
        shadowOf(activity).clickMenuItem(R.id.action_selectall);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        ((android.support.v7.view.ActionMode.Callback) fragment).onActionItemClicked(null, new RoboMenuItem(R.id.action_share));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // All five Camera photos, the four from setUp plus c5, go out in one ACTION_SEND_MULTIPLE
        // intent.
        assertEquals(5, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Long press starts selecting with that photo; delete asks first.
        row(list, 0).performLongClick();
        ((android.support.v7.view.ActionMode.Callback) fragment).onActionItemClicked(null, new RoboMenuItem(R.id.action_delete));
        // The file is still there because delete waits for the dialog's confirmation.
        assertTrue(new File(camera, "c1.png").exists());
        // The positive button confirms, and the delete runs off the main thread, hence the wait
        // below.
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();

        // Five files minus the deleted c1 leaves four.
        waitFor(() -> camera.list().length == 4);
        assertEquals(4, list.getAdapter().getItemCount());
        // A fresh load of the bucket also gives four, so the media data lost the row along with
        // the file.
        assertEquals(4, new MediaStoreLoader(activity, new String[]{bucket}, false).loadInBackground().size());
        // The album list waits for this to reload.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** Makes the Remote Config stand-in serve these values, as after a fetch. */
    private static void remote(String properties) throws Exception {
        // Writes the values as a properties file in the app's cache folder, then points the
        // FILE_PROPERTY system property at it.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "remote.properties");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(properties.getBytes());
        }
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, file.getPath());
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        // activateFetched makes the fetched values the ones that later reads return.
        FirebaseRemoteConfig.getInstance().fetch(0);
        FirebaseRemoteConfig.getInstance().activateFetched();
    }

    @Test
    public void albumDetailShowsNoBannerWhenAdsAreOff() throws Exception {
        // Ads off before the screen is built, so its first layout already reads the flag; the
        // finally block below clears the values again so later tests see defaults.
        remote("enable_ads_config=false");
        try {
            // No BUCKET_NAME extra here, since only the banner is checked.
            Intent intent = new Intent().putExtra("bucket_id", "" + bucketOf(new File(camera, "c1.png")));
            PhotoAlbumDetailActivity activity = Robolectric.buildActivity(PhotoAlbumDetailActivity.class, intent).setup().get();
            assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        } finally {
            remote("");
        }
    }

    @Test
    public void allPhotosAreGroupedByDateAndASectionCanBeDeleted() throws Exception {
        final Host host = host(PhotoGridFragment.newInstance(3, null, false));
        final RecyclerView list = host.findViewById(R.id.list);
        // Eight rows: a date header per day plus six photos.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 8);
        SectionedRecyclerViewAdapter adapter = (SectionedRecyclerViewAdapter) list.getAdapter();
        List<String> titles = new ArrayList<>(adapter.getCopyOfSectionsMap().keySet());
        assertEquals(MediaUtils.formatDate(DAY2), titles.get(0));
        assertEquals(MediaUtils.formatDate(DAY1), titles.get(1));
        // DAY2 holds c1 and c2, so its section is a header plus two rows; row 0 is the DAY2
        // header, rows 1 and 2 its photos, row 3 the DAY1 header and rows 4 to 7 the DAY1 photos.
        assertEquals(3, adapter.getCopyOfSectionsMap().get(titles.get(0)).getSectionItemsTotal()); // header + 2
        // A day of an earlier year keeps its year, even a few days before today's day of the month.
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.YEAR, -1);
        earlier.add(Calendar.DAY_OF_MONTH, -3);
        // The expected text uses the full pattern with the year, so an earlier year must not drop
        // into a short form.
        assertEquals(DateFormat.format("EEEE, dd MMM yyyy", earlier).toString(), MediaUtils.formatDate(earlier.getTimeInMillis()));

        // Long press the first DAY1 photo, then the DAY2 title selects that whole section.
        row(list, 4).performLongClick();
        // Row 0 is the DAY2 header; clicking its title while selecting adds c1 and c2 to the DAY1
        // photo picked at row 4.
        row(list, 0).findViewById(R.id.sectionTextView).performClick();
        PhotoGridFragment fragment = (PhotoGridFragment) host.getSupportFragmentManager().findFragmentById(Host.CONTAINER);
        // Deletes the three picked photos without a dialog.
        fragment.onActionItemClicked(null, new RoboMenuItem(R.id.action_delete));

        // Three of six photos go, leaving one DAY1 header with three rows, so four rows.
        waitFor(() -> !new File(camera, "c1.png").exists() && !new File(camera, "c2.png").exists()
                && list.getAdapter().getItemCount() == 4);
        adapter = (SectionedRecyclerViewAdapter) list.getAdapter();
        assertEquals(MediaUtils.formatDate(DAY1), adapter.getCopyOfSectionsMap().keySet().iterator().next());
        // Six files minus three deleted.
        assertEquals(3, camera.list().length + screens.list().length);
    }

    @Test
    public void leavingEndsSelectingAndATitleKeepsAPickedPhoto() throws Exception {
        // Keeps the controller so the test can pause and resume the activity itself.
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        Host host = controller.get();
        PhotoGridFragment fragment = PhotoGridFragment.newInstance(3, null, false);
        host.getSupportFragmentManager().beginTransaction().replace(Host.CONTAINER, fragment).commitNow();
        final RecyclerView list = host.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 8);

        row(list, 4).performLongClick();
        // The long press started the action mode, and the host's callback recorded it.
        assertTrue(host.selecting);
        controller.pause();
        // Pausing ends the action mode.
        assertFalse(host.selecting);
        controller.resume();
        // Runs the posts queued by resume before the next long press.
        shadowOf(Looper.getMainLooper()).idle();

        // The first DAY2 photo is picked, then the DAY2 title picks the rest of its section.
        row(list, 1).performLongClick();
        row(list, 0).findViewById(R.id.sectionTextView).performClick();
        fragment.onActionItemClicked(null, new RoboMenuItem(R.id.action_delete));
        // The delete is asynchronous, so the test waits for the file count to drop before checking
        // which files went.
        waitFor(() -> camera.list().length + screens.list().length < 6);
        assertFalse(new File(camera, "c1.png").exists());
        assertFalse(new File(camera, "c2.png").exists());
    }

    /**
     * The list last handed to the viewer, kept so tests can read the path at a given index.
     */
    private List<MediaStoreData> photos;

    private FullScreenPhotos viewer(int position) {
        // A null bucket loads every photo, the six behind the viewer's "/6" title.
        photos = new MediaStoreLoader(RuntimeEnvironment.getApplication(), null, false).loadInBackground();
        // The viewer takes its photos from PhotoDataHolder and its start index from POS, so both
        // are set before the activity is built.
        PhotoDataHolder.setPendingList(new ArrayList<>(photos));
        Intent intent = new Intent().putExtra("POS", position);
        return Robolectric.buildActivity(FullScreenPhotos.class, intent).setup().get();
    }

    @Test
    public void viewerSwipesShowsInfoAndDeletesAfterConfirming() throws Exception {
        FullScreenPhotos activity = viewer(0);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ViewPager pager = activity.findViewById(R.id.container);
        // The title is the one-based position over the total: index 0 of 6 shows "1/6".
        assertEquals("1/6", toolbar.getTitle().toString());
        // Title and up arrow are light on the black viewer.
        TextView title = null;
        // Takes the last TextView child of the toolbar as its title view.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) title = (TextView) toolbar.getChildAt(i);
        }
        // A red channel above 0xc0 means a light colour on the dark background.
        assertTrue(Color.red(title.getCurrentTextColor()) > 0xc0);
        TypedValue arrow = new TypedValue();
        toolbar.getContext().getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorControlNormal, arrow, true);
        assertTrue(Color.red(toolbar.getContext().getResources().getColorStateList(arrow.resourceId,
                toolbar.getContext().getTheme()).getDefaultColor()) > 0xc0);
        // Jumps to page 1 without animation; idling lets the page change listener update the title
        // to "2/6".
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/6", toolbar.getTitle().toString());

        File c2 = new File(photos.get(1).path);
        activity.findViewById(R.id.imageButtonInfo).performClick();
        RecyclerView rows = latestDialog().getRecyclerView();
        String info = "";
        // Joins the value column of each info row with "|", so the order checked is name, size,
        // then path.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            info += text(rows, i, R.id.value) + "|";
        }
        assertEquals(c2.getName() + "|" + MediaUtils.formatSize(c2.length()) + "|" + c2.getPath() + "|", info);
        latestDialog().dismiss();

        activity.findViewById(R.id.imageButtonDelete).performClick();
        // Still present: delete waits for the dialog's confirmation.
        assertTrue(c2.exists());
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(c2.exists());
        // One of six pages removed leaves five, and the pager stays at index 1, so the title reads
        // "2/5".
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("2/5", toolbar.getTitle().toString());
        assertEquals(5, new MediaStoreLoader(activity, null, false).loadInBackground().size());
        // Leaving after a delete returns RESULT_OK to the caller.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void viewerKeepsItsPhotosWhenRecreatedAndSharesAContentUri() throws Exception {
        // Sets up the pending list by hand instead of through viewer(), since the controller is
        // needed for recreate.
        photos = new MediaStoreLoader(RuntimeEnvironment.getApplication(), null, false).loadInBackground();
        PhotoDataHolder.setPendingList(new ArrayList<>(photos));
        ActivityController<FullScreenPhotos> controller = Robolectric.buildActivity(FullScreenPhotos.class,
                new Intent().putExtra("POS", 1)).setup();
        // recreate destroys and rebuilds the activity; the six pages must survive.
        controller.recreate();
        FullScreenPhotos activity = controller.get();
        assertEquals(6, ((ViewPager) activity.findViewById(R.id.container)).getAdapter().getCount());

        // Android 7 throws for a file URI, so there too the photo goes out as a content URI.
        // FileProvider keeps its roots in a static cache; each test has its own storage folder.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field of FileProvider, so it is reached by reflection and
        // cleared before and after the share.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // Saves the real SDK level and puts it back in finally, as the field is static and would
        // leak into later tests.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            activity.findViewById(R.id.imageButtonshare).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        }
        // The share goes out as a chooser, with the actual send intent inside EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void cropGoesThroughUCropAndShowsTheCroppedFile() throws Exception {
        // Opens the viewer on index 2, the photo that is then cropped.
        FullScreenPhotos activity = viewer(2);
        activity.findViewById(R.id.imageButtonCrop).performClick();
        // uCrop is started for a result, so the request is read with
        // getNextStartedActivityForResult.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
        File source = new File(photos.get(2).path);
        assertEquals(Uri.fromFile(source), crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));

        // uCrop writes the cropped image where it was told to and returns its Uri.
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // Writes a small image at the output path, as the crop screen would.
        png(new File(output.getPath()), DAY1, 3);
        // Hands the activity the same result uCrop returns, with the output Uri in the extras.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));

        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        ResultActivity shown = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        final ImageView preview = shown.findViewById(R.id.image_view_preview);
        // The preview loads off the main thread, so the test polls until a drawable is set.
        waitFor(() -> preview.getDrawable() != null);
        assertEquals(source.getName() + "_crop.png", shown.getSupportActionBar().getTitle());
    }

    @Test
    public void imageFromAnotherAppOpensTheViewerOnItAmongItsAlbum() throws Exception {
        // s2 lives in Screens, a two-photo album.
        Uri uri = Uri.fromFile(new File(screens, "s2.png"));
        final PhotoDeeplinkActivity activity = Robolectric.buildActivity(PhotoDeeplinkActivity.class,
                new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        // The screen finishes itself once it has started the viewer.
        waitFor(activity::isFinishing);

        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenPhotos.class.getName(), viewer.getComponent().getClassName());
        List<MediaStoreData> photos = PhotoDataHolder.getPendingList();
        assertEquals(2, photos.size());
        // The viewer's POS must point at s2 within the two-photo list.
        assertEquals(uri.getPath(), photos.get(viewer.getIntExtra("POS", -1)).path);

        // An image the gallery doesn't list (its folder holds .nomedia) opens alone.
        File hidden = new File(Environment.getExternalStorageDirectory(), "Pictures/Private/secret.png");
        // A single image written into a folder that gets a .nomedia file right after.
        png(hidden, DAY1, 3);
        new File(hidden.getParentFile(), ".nomedia").createNewFile();
        final PhotoDeeplinkActivity alone = Robolectric.buildActivity(PhotoDeeplinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(hidden))).setup().get();
        waitFor(alone::isFinishing);
        viewer = shadowOf(alone).getNextStartedActivity();
        assertEquals(FullScreenPhotos.class.getName(), viewer.getComponent().getClassName());
        photos = PhotoDataHolder.getPendingList();
        assertEquals(1, photos.size());
        assertEquals(hidden.getPath(), photos.get(viewer.getIntExtra("POS", -1)).path);
        // No image row holds that name.
        assertEquals(0, bucketOf(hidden));

        // Storage refused, but not for good: nothing can load, so the screen closes.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With a rationale to show, the refusal is not permanent, so the screen asks again with a
        // dialog whose negative button closes it.
        for (String permission : new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        PhotoDeeplinkActivity refused = Robolectric.buildActivity(PhotoDeeplinkActivity.class,
                new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs what the negative button posted before checking that the screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(refused.isFinishing());
    }
}
