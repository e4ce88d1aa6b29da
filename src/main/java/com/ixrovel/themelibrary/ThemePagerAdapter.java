/*
 * Pages the theme picker between two fragments: gradient themes at position 0 and flat themes at
 * position 1, with tab titles from the given array. The page count is the title count, so titles
 * should hold exactly two entries, since any other position gets a null fragment. saveState drops
 * the saved fragment states on Nougat and above.
 */
package com.ixrovel.themelibrary;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class ThemePagerAdapter extends FragmentStatePagerAdapter {

    String[] titles;
    public ThemePagerAdapter(FragmentManager fm,String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
            fragment = new GradientThemeFragment();
            break;
            case 1:
            fragment = FlatThemeFragment.newInstance();
            break;
        }
        return fragment;
    }


    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }


    @Override
    public Parcelable saveState() {
        Bundle bundle = (Bundle) super.saveState();

        if (bundle != null && ThemeUtils.isNougatOrAbove()) {
            bundle.putParcelableArray("states", null); // Never maintain any states from the base class, just null it out
        }

        return bundle;
    }
}
