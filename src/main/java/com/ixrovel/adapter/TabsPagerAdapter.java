/*
 * Supplies the main library tabs to a ViewPager. getItem builds a new fragment for each position
 * through a fixed switch, and the titles array gives both the tab count and the tab labels.
 * saveState strips the saved fragment states on Nougat and later.
 */
package com.ixrovel.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ixrovel.music.genre.PlaylistsFragment;
import com.ixrovel.music.folders.FolderListFragment;
import com.ixrovel.music.fragments2.AlbumsFragment;
import com.ixrovel.music.fragments2.ArtistsFragment;
import com.ixrovel.music.fragments2.GenresFragment;
import com.ixrovel.music.fragments2.SongsFragment;
import com.ixrovel.themelibrary.ThemeUtils;

public class TabsPagerAdapter extends FragmentStatePagerAdapter {
    String[] titles;
    public TabsPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles=titles;

    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment;
        // The tab order is fixed: 0 songs, 1 artists, 2 albums, 3 genres, 4 playlists, 5 folders.
        // The titles must use the same order. Positions above 5 get null, so titles should hold at
        // most six entries.
        switch (i) {

            case 0:

                fragment =new SongsFragment();
                break;

            case 1:

                fragment = new ArtistsFragment();
                break;

            case 2:

                fragment = new AlbumsFragment();
                break;

            case 3:

                fragment = PlaylistsFragment.newInstance();
                break;
            case 4:

                fragment = GenresFragment.newInstance();
                break;

            case 5:

                fragment = FolderListFragment.newInstance();
                break;

            default:

                fragment = null;

                break;


        }
        return fragment;
    }

    @Override
    public int getCount() {
        // The tab count follows the length of the titles array, not the number of cases in
        // getItem.
        return titles.length;
    }

    @Override
    public Parcelable saveState() {
        Bundle bundle = (Bundle)super.saveState();
        if (bundle != null && ThemeUtils.isNougatOrAbove()){
            // Only the array stored under "states" is nulled, and the rest of the superclass
            // bundle stays in place; a null bundle is returned as it is.
            bundle.putParcelableArray("states", null);
        }
        return bundle;
    }


    @Override
    public CharSequence getPageTitle(int i) {

        // A null titles array gives an empty title.
        return titles!=null? titles[i]:"";

    }


}
