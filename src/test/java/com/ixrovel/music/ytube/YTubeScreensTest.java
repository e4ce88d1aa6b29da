/*
 * Runs the video screens against a local YouTubeApiServer fed a JSON file that each test writes,
 * with ROOT_URL_PROPERTY pointing the app at it. Setup also adds a device account, sets the
 * network country to GB and initialises remote config, so trending shows GB videos once the
 * account chooser result is delivered. The server answers over real sockets, so helpers poll while
 * draining the main looper. Other helpers bind rows off-screen to read titles and count adapter
 * notifications. A shadowed ad loader builder captures the native ad listener, letting a test
 * deliver an ad without any request.
 */
package com.ixrovel.music.ytube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ggmxp.media.videoplayer.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.api.services.youtube.model.VideoListResponse;
import com.ixrovel.themelibrary.RemoteConfigHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import youtube.server.YouTubeApiServer;

@RunWith(RobolectricTestRunner.class)
public class YTubeScreensTest {

    /**
     * Both registered with AccountManager and returned from the account chooser, so the two must
     * match.
     */
    private static final String ACCOUNT = "viewer@gmail.com";
    /**
     * CATEGORIES and CATEGORY_NAMES are parallel: index c gives a category id and its title.
     */
    private static final String[] CATEGORIES = {"10", "20", "25"};
    private static final String[] CATEGORY_NAMES = {"Music", "Gaming", "News"};
    /**
     * A new server is started before and stopped after every test.
     */
    private YouTubeApiServer server;

    /** 17 videos for GB and 15 for US (n = 1 is the most viewed), categories in turn; two playlists (2 and 5 videos). */
    @Before
    public void startServer() throws Exception {
        // Video n gets category (n - 1) % 3, so n = 1 is Music, 2 Gaming, 3 News, 4 Music again;
        // viewCount is 1000 - n, so most-viewed order is n order. GB n = 5 becomes id "gb05" with
        // title "GB Gaming 05".
        StringBuilder videos = new StringBuilder();
        for (String region : new String[]{"GB", "US"}) {
            for (int n = 1; n <= (region.equals("GB") ? 17 : 15); n++) {
                int c = (n - 1) % 3;
                // A comma goes before every entry but the first, so both regions end up in one
                // JSON array.
                videos.append(videos.length() == 0 ? "" : ",").append(String.format(
                        "{\"id\":\"%s%02d\",\"title\":\"%s %s %02d\",\"regionCode\":\"%s\",\"categoryId\":\"%s\","
                                + "\"viewCount\":%d,\"duration\":\"PT3M20S\",\"thumbnail\":\"file:///none/%s%02d.jpg\"}",
                        region.toLowerCase(), n, region, CATEGORY_NAMES[c], n, region, CATEGORIES[c], 1000 - n, region, n));
            }
        }
        File data = File.createTempFile("youtube", ".json");
        try (FileWriter out = new FileWriter(data)) {
            out.write("{\"regions\":[{\"gl\":\"GB\",\"name\":\"United Kingdom\"},{\"gl\":\"US\",\"name\":\"United States\"}],"
                    + "\"categories\":[{\"id\":\"10\",\"title\":\"Music\"},{\"id\":\"20\",\"title\":\"Gaming\"},{\"id\":\"25\",\"title\":\"News\"}],"
                    + "\"videos\":[" + videos + "],"
                    + "\"playlists\":[{\"id\":\"p1\",\"title\":\"Road trip\",\"videoIds\":[\"gb02\",\"us05\"]},"
                    + "{\"id\":\"p2\",\"title\":\"Later\",\"videoIds\":[\"gb07\",\"gb08\",\"gb09\",\"gb10\",\"gb11\"]}],"
                    + "\"channelTitle\":\"Viewer Vlogs\"}");
        }
        // The port argument is 0 and the root URL is read back from url(), so no port is
        // hard-coded.
        server = new YouTubeApiServer(data, 0);
        server.start();
        System.setProperty(YTubeConstant.ROOT_URL_PROPERTY, server.url() + "/");
        Context app = RuntimeEnvironment.getApplication();
        // As the main screen does before trending can be opened (trending_max_result = 50).
        RemoteConfigHelper.initRemoteConfig(app);
        // The chooser result names this account, so it has to exist on the device first.
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
        // The country "gb" is why trending opens on GB videos.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("gb");
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so a later test never reuses a URL for a stopped server.
        System.clearProperty(YTubeConstant.ROOT_URL_PROPERTY);
    }

    /**
     * Polls up to 500 times with 20 ms sleeps, about ten seconds; each round first runs queued
     * main-looper work so posted results land before the check, and an AssertionError ends the
     * wait on timeout.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The title the row at adapter position pos shows. */
    private static String title(RecyclerView list, int pos) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder is created and bound, so any position can be read, including rows that
        // are not laid out; the row layout must contain R.id.title.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(pos));
        adapter.bindViewHolder(holder, pos);
        return ((TextView) holder.itemView.findViewById(R.id.title)).getText().toString();
    }

    private static int count(RecyclerView list) {
        // Gives 0 when the view or its adapter does not exist yet, so polls can start before the
        // first response.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Opens trending as a new user: picks the device's Google account, then waits for the first page. */
    private YTubeDataActivity openTrending() throws Exception {
        // With no account name stored, setup launches the account chooser for a result.
        YTubeDataActivity activity = Robolectric.buildActivity(YTubeDataActivity.class).setup().get();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(chooser);
        // Delivers what the chooser would return: RESULT_OK with the account name.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
        // Five rows make one page.
        waitFor(() -> count(activity.findViewById(R.id.yvideolist)) >= 5);
        return activity;
    }

    @Test
    public void trendingListsMostPopularOfTheRegionPagesOnScrollAndFiltersByCategory() throws Exception {
        YTubeDataActivity activity = openTrending();
        assertEquals(ACCOUNT, YoutubeAPIMethods.getUserAccountName(activity));
        RecyclerView list = activity.findViewById(R.id.yvideolist);
        assertEquals("GB Music 01", title(list, 0));
        // n = 5 gives (5 - 1) % 3 = 1, Gaming.
        assertEquals("GB Gaming 05", title(list, 4));

        // Scrolling to the end asks for the next page, up to all 17 (the last page holds two).
        waitFor(() -> {
            // Each round scrolls 300 px to reach the end and ask for more; 17 arrives as pages of
            // 5, 5, 5 and 2.
            list.scrollBy(0, 300);
            return count(list) == 17;
        });
        // n = 8 gives 7 % 3 = 1 (Gaming); 15 gives 14 % 3 = 2 (News); 17 gives 16 % 3 = 1
        // (Gaming).
        assertEquals("GB Gaming 08", title(list, 7));
        assertEquals("GB News 15", title(list, 14));
        assertEquals("GB Gaming 17", title(list, 16));
        // A page that comes back empty (null) leaves the list as it is.
        ((YTubeDataFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).onDataFetched((VideoListResponse) null);
        assertEquals(17, count(list));

        TabLayout tabs = activity.findViewById(R.id.categoryTabs);
        // Four tabs: one ahead of the three categories, so Music sits at index 1.
        waitFor(() -> tabs.getTabCount() == 4);
        assertEquals("Music", tabs.getTabAt(1).getText());
        // GB Music videos are n = 1, 4, 7, 10, 13 and 16; the second-title check shows the list
        // was replaced by the filtered one, not appended to.
        tabs.getTabAt(1).select();
        // Five Music videos fill the first page; the sixth comes on scrolling.
        waitFor(() -> {
            list.scrollBy(0, 300);
            return count(list) == 6 && title(list, 1).equals("GB Music 04");
        });
        for (int i = 0; i < 6; i++) assertTrue(title(list, i).startsWith("GB Music"));
        assertEquals("GB Music 16", title(list, 5));
    }

    @Test
    public void choosingRegionReloadsTheListWithThatRegionsVideos() throws Exception {
        YTubeDataActivity activity = openTrending();
        shadowOf(activity).clickMenuItem(R.id.region_settings);
        // Peeked rather than taken, so the same intent can be built into the screen and later
        // matched with its result.
        Intent open = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(YtubeRegionScreen.class.getName(), open.getComponent().getClassName());

        YtubeRegionScreen regions = Robolectric.buildActivity(YtubeRegionScreen.class, open).setup().get();
        RecyclerView regionList = regions.findViewById(R.id.list);
        // Rows follow the server's region order, GB then US, so child 1 is US.
        waitFor(() -> regionList.getChildCount() == 2);
        regionList.getChildAt(1).performClick();
        assertTrue(regions.isFinishing());
        // The choice is also persisted under REGION_CODE.
        assertEquals("US", com.ixrovel.music.videoplayer.PrefsHelper.getString(regions, "REGION_CODE"));

        // Hands the region screen's result back to trending as the framework would.
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, shadowOf(regions).getResultIntent());
        RecyclerView list = activity.findViewById(R.id.yvideolist);
        // Old GB rows can remain until the reload lands, so wait for a US title.
        waitFor(() -> count(list) >= 5 && title(list, 0).startsWith("US"));
        assertEquals("US Music 01", title(list, 0));
    }

    @Test
    public void myPlaylistsListBothAndOneOpensItsVideos() throws Exception {
        YTubeDataActivity activity = openTrending();
        // The menu is rebuilt each round until the playlist item appears.
        waitFor(() -> {
            activity.invalidateOptionsMenu();
            return ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.playlist) != null;
        });
        shadowOf(activity).clickMenuItem(R.id.playlist);
        Intent open = shadowOf(activity).peekNextStartedActivityForResult().intent;

        // The same YtubeRegionScreen class lists playlists when opened with this intent.
        YtubeRegionScreen playlists = Robolectric.buildActivity(YtubeRegionScreen.class, open).setup().get();
        RecyclerView list = playlists.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == 2);
        // Each row shows the playlist title followed by the channel title.
        assertEquals("Road trip Viewer Vlogs", title(list, 0));
        assertEquals("Later Viewer Vlogs", title(list, 1));
        list.getChildAt(0).performClick();

        Intent items = shadowOf(playlists).getNextStartedActivity();
        // p1 holds gb02 and us05; n = 2 and n = 5 are both Gaming.
        assertEquals("p1", items.getStringExtra("ID"));
        YtubePlaylistItemScreen screen = Robolectric.buildActivity(YtubePlaylistItemScreen.class, items).setup().get();
        RecyclerView itemList = screen.findViewById(R.id.list);
        waitFor(() -> itemList.getChildCount() == 2);
        assertEquals("GB Gaming 02", title(itemList, 0));
        assertEquals("US Gaming 05", title(itemList, 1));
        itemList.getChildAt(1).performClick();
        // The tapped video's id travels as VIDEO_CODE.
        assertEquals("us05", shadowOf(screen).getNextStartedActivity().getStringExtra("VIDEO_CODE"));
    }

    @Test
    public void tappingAVideoPlaysItWithTheListItWasPickedFrom() throws Exception {
        YTubeDataActivity activity = openTrending();
        RecyclerView list = activity.findViewById(R.id.yvideolist);
        waitFor(() -> list.getChildCount() > 2);
        // Child 2 is n = 3, id gb03.
        list.getChildAt(2).performClick();

        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(YPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("gb03", play.getStringExtra("VIDEO_CODE"));
        YPlayerActivity player = Robolectric.buildActivity(YPlayerActivity.class, play).setup().get();
        assertTrue(player.player.isPlaying());
        // gb03 sits inside the list it was picked from, so both a previous and a next item exist.
        assertTrue(player.player.hasPrevious());
        assertTrue(player.player.hasNext());
    }

    /** The ad SDK's loader builder: keeps the native-ad listener so a test can deliver an ad, and builds no loader (no request). */
    @Implements(AdLoader.Builder.class)
    public static class ShadowAdLoaderBuilder {
        /**
         * Static so the test can reach it; every forUnifiedNativeAd call overwrites it, so it
         * holds the listener from the latest screen that built a loader.
         */
        static UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loaded;
        /**
         * Returned from the builder methods so the app's call chain keeps working.
         */
        @RealObject AdLoader.Builder builder;

        /**
         * Empty, so none of the SDK's own construction runs.
         */
        @Implementation protected void __constructor__(Context context, String adUnitId) {}

        @Implementation protected AdLoader.Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            loaded = listener;
            return builder;
        }

        @Implementation protected AdLoader.Builder withAdListener(AdListener listener) {
            return builder;
        }

        @Implementation protected AdLoader build() {
            return null;
        }
    }

    /** Counts the rows an adapter has told its list of, to compare with its item count. */
    private static int[] notifiedCount(RecyclerView.Adapter adapter) {
        // Starts at the current count and then follows notifications: inserts add, removals
        // subtract, a full change resets to the item count. An array lets the observer update it.
        int[] rows = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { rows[0] = adapter.getItemCount(); }
            @Override public void onItemRangeInserted(int start, int n) { rows[0] += n; }
            @Override public void onItemRangeRemoved(int start, int n) { rows[0] -= n; }
        });
        return rows;
    }

    @Test
    @Config(shadows = ShadowAdLoaderBuilder.class)
    public void anAdLoadedOverTheListIsInsertedAboveItsVideos() throws Exception {
        YTubeDataActivity activity = openTrending();
        RecyclerView list = activity.findViewById(R.id.yvideolist);
        // The first page, then the second one that the first layout asks for.
        waitFor(() -> count(list) == 10);
        int[] rows = notifiedCount(list.getAdapter());
        // An ad with no assets: its row binds no ad views.
        ShadowAdLoaderBuilder.loaded.onUnifiedNativeAdLoaded(null);
        // 10 videos plus one ad row; the first video moves to position 1.
        assertEquals(11, rows[0]);
        assertEquals("GB Music 01", title(list, 1));
        shadowOf(Looper.getMainLooper()).idle();
        // A tap that comes before the list has laid out its rows again picks nothing.
        shadowOf(activity).clearNextStartedActivities();
        // Rows are marked stale with no layout pass, so the click lands on a row without a current
        // position.
        list.getAdapter().notifyDataSetChanged();
        list.getChildAt(list.getChildCount() - 1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // p2 holds five videos, gb07 to gb11.
        Intent items = new Intent(activity, YtubePlaylistItemScreen.class).putExtra("ID", "p2");
        YtubePlaylistItemScreen screen = Robolectric.buildActivity(YtubePlaylistItemScreen.class, items).setup().get();
        RecyclerView itemList = screen.findViewById(R.id.list);
        waitFor(() -> count(itemList) == 5);
        rows = notifiedCount(itemList.getAdapter());
        // The playlist screen built a loader after trending, so the listener captured now is its
        // own.
        ShadowAdLoaderBuilder.loaded.onUnifiedNativeAdLoaded(null);
        assertEquals(6, rows[0]);
        // With the ad at position 0, position 2 is the second video, gb08, where n = 8 is Gaming.
        assertEquals("GB Gaming 08", title(itemList, 2));
    }

    @Test
    public void withoutAServerTheScreenSaysSo() throws Exception {
        // Takes a free port and closes it at once, so the URL points at a port where nothing
        // listens.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty(YTubeConstant.ROOT_URL_PROPERTY, "http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
        // Storing the account name first means no chooser is started.
        YoutubeAPIMethods.setUserAccountName(RuntimeEnvironment.getApplication(), ACCOUNT);
        YTubeDataActivity activity = Robolectric.buildActivity(YTubeDataActivity.class).setup().get();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        Toast toast = ShadowToast.getLatestToast();
        // The toast's text is collected from its whole view tree.
        assertTrue(text(toast.getView()).contains("Internet is not available"));
        assertEquals(0, count(activity.findViewById(R.id.yvideolist)));
    }

    /**
     * Returns a TextView's text, or the text of every descendant of a ViewGroup joined in child
     * order; any other view gives an empty string.
     */
    private static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
