/*
 * Supplies the four onboarding pages to the ViewPager in a fixed order, building each one through
 * AppDetailFragment.newInstance.
 */
package com.ixrovel.music.appDetails;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class AppDetailPagerAdapter extends FragmentPagerAdapter {
    public AppDetailPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        AppDetailFragment item = null;
        // Position maps to page order: 0 videos, 1 music, 2 photos, 3 online videos. Any other
        // position returns null.
        switch (position) {
            case 0:
                item = AppDetailFragment.newInstance(AppDetailFragment.FragmentType.VIDEOS);
                break;
            case 1:
                item = AppDetailFragment.newInstance(AppDetailFragment.FragmentType.MUSIC);
                break;
            case 2:
                item = AppDetailFragment.newInstance(AppDetailFragment.FragmentType.PHOTOS);
                break;
            case 3:
                item = AppDetailFragment.newInstance(AppDetailFragment.FragmentType.ONLINE_VIDEOS);
                break;
            default:
                break;
        }

        return item;
    }

    @Override
    public int getCount() {
        // This count must match the cases in getItem. AppDetailActivity also treats count - 1 as
        // the last page.
        return 4;
    }
}
