/*
 * Checks that the intro pager offers four pages in this order: Video Folders, Music Library,
 * Photos, Online Videos. Each page, once attached to the activity's content view with commitNow,
 * must show its title and a non-null image. Pages are attached one at a time, each replacing the
 * last, because a fragment has no view until it is added.
 */
package com.ixrovel.music.appDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.ggmxp.media.videoplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDetailPagerAdapterTest {

    @Test
    public void introPagesShowEachPartInPagerOrder() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppDetailPagerAdapter adapter = new AppDetailPagerAdapter(activity.getSupportFragmentManager());
        String[] titles = {"Video Folders", "Music Library", "Photos", "Online Videos"};
        assertEquals(titles.length, adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            Fragment page = adapter.getItem(i);
            activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page).commitNow();
            assertEquals(titles[i], ((TextView) page.getView().findViewById(R.id.tv_title)).getText().toString());
            assertNotNull(((ImageView) page.getView().findViewById(R.id.imageview)).getDrawable());
        }
    }
}
