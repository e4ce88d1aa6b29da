/*
 * Checks the launch flow: the splash screen sends a first-time user to the intro pager, the
 * intro's next button walks its pages and then opens the main screen, skip opens it at once, and a
 * later splash goes straight to the main screen. All steps sit in one test because the last splash
 * depends on what the earlier launches recorded, so splitting or reordering them changes which
 * screen it opens.
 */
package com.ixrovel.music.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.ggmxp.media.videoplayer.R;
import com.ixrovel.music.appDetails.AppDetailActivity;
import com.ixrovel.music.hamburger.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Advances the main looper by 500 ms of virtual time so delayed posts can run, then takes the
     * next started intent and returns its class name, or null if nothing was started. Taking the
     * intent consumes it, so a later call only sees starts made after this one.
     */
    private static String opened(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstRunShowsTheIntroAndLaterRunsGoStraightToTheMainScreen() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(AppDetailActivity.class.getName(), opened(splash));
        assertTrue(splash.isFinishing());

        AppDetailActivity intro = Robolectric.buildActivity(AppDetailActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.viewpager);
        // The pager starts on page 0; three clicks move it to pages 1, 2 and 3, each checked right
        // after its click.
        for (int page = 1; page < 4; page++) {
            intro.findViewById(R.id.btn_next).performClick();
            assertEquals(page, pager.getCurrentItem());
        }
        // On the last page nothing has been started yet, so the next click is the one that leaves
        // the intro.
        assertNull(opened(intro));
        intro.findViewById(R.id.btn_next).performClick();
        assertEquals(BaseActivity.class.getName(), opened(intro));
        assertTrue(intro.isFinishing());

        AppDetailActivity skipped = Robolectric.buildActivity(AppDetailActivity.class).setup().get();
        skipped.findViewById(R.id.btn_skip).performClick();
        assertEquals(BaseActivity.class.getName(), opened(skipped));

        // The intro has now been completed, so a fresh splash skips it.
        Splash again = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(BaseActivity.class.getName(), opened(again));
    }
}
