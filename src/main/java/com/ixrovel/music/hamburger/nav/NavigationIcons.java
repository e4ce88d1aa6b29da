/*
 * Static tables of drawable ids for the navigation drawer, indexed by item position in parallel
 * with the title string arrays. The full tables have 12 entries, with the trending icon at index
 * 2. The no-trending tables remove it, so every later entry moves up one. The tables hold 11
 * entries each, except iconsNoTrending, which has 12 and ends with the legal icon twice. A 0 entry
 * means no icon, and the adapter hides the icon for it. The builder reads one entry per title, so
 * each table needs at least as many entries as its title array. The selected tables use
 * highlighted variants for the first entries and plain black ones for the last three.
 */
package com.ixrovel.music.hamburger.nav;

import com.ggmxp.media.videoplayer.R;

/**
 * The arrays are public and not final, and NavigationAdapter and NavigationItemBuilder share the
 * same instances.
 */
public class NavigationIcons {

    // Icons for all nav drawer items
    public static int[] iconsDefault = new int[]{
            R.drawable.ic_ham_folder_b,
            R.drawable.ic_videos_b,
            R.drawable.ic_ham_trending_b,
            R.drawable.ic_library_music_b,
            R.drawable.ic_ham_music_foldr_b,
            R.drawable.ic_ham_photos_set_b,
            R.drawable.ic_ham_photos_b,
            R.drawable.ic_ham_files_b,
            0,
            R.drawable.ic_ham_theme_b,
            R.drawable.ic_ham_share_b,
            R.drawable.ic_ham_legal_b
    };

    // Icons for night mode and gradient themes
    public static int[] iconsDark = new int[]{
            R.drawable.ic_ham_folder_w,
            R.drawable.ic_videos_w,
            R.drawable.ic_ham_trending_w,
            R.drawable.ic_library_music_w,
            R.drawable.ic_ham_music_foldr_w,
            R.drawable.ic_ham_photos_set_w,
            R.drawable.ic_ham_photos_w,
            R.drawable.ic_ham_files_w,
            0,
            R.drawable.ic_ham_theme_w,
            R.drawable.ic_ham_share_w,
            R.drawable.ic_ham_legal_w
    };

    // Icons shown for the checked item
    public static int[] iconsSelected = new int[]{
            R.drawable.ic_ham_folder_h,
            R.drawable.ic_videos_h,
            R.drawable.ic_ham_trending_h,
            R.drawable.ic_library_music_h,
            R.drawable.ic_ham_music_folder,
            R.drawable.ic_ham_photos_set_h,
            R.drawable.ic_ham_photos_h,
            R.drawable.ic_ham_files_h,
            0,
            R.drawable.ic_ham_theme_b,
            R.drawable.ic_ham_share_b,
            R.drawable.ic_ham_legal_b
    };



    // Icons when the trending item is hidden
    public static int[] iconsNoTrending = new int[]{
            R.drawable.ic_ham_folder_b,
            R.drawable.ic_videos_b,
            R.drawable.ic_library_music_b,
            R.drawable.ic_ham_music_foldr_b,
            R.drawable.ic_ham_photos_set_b,
            R.drawable.ic_ham_photos_b,
            R.drawable.ic_ham_files_b,
            0,
            R.drawable.ic_ham_theme_b,
            R.drawable.ic_ham_share_b,
            R.drawable.ic_ham_legal_b,
            R.drawable.ic_ham_legal_b
    };

    // Icons shown for the checked item when the trending item is hidden
    public static int[] iconsSelectedNoTrending = new int[]{
            R.drawable.ic_ham_folder_h,
            R.drawable.ic_videos_h,
            R.drawable.ic_library_music_h,
            R.drawable.ic_ham_music_folder,
            R.drawable.ic_ham_photos_set_h,
            R.drawable.ic_ham_photos_h,
            R.drawable.ic_ham_files_h,
            0,
            R.drawable.ic_ham_theme_b,
            R.drawable.ic_ham_share_b,
            R.drawable.ic_ham_legal_b
    };

    // Dark icons when the trending item is hidden
    public static int[] iconsNoTrendingDark = new int[]{
            R.drawable.ic_ham_folder_w,
            R.drawable.ic_videos_w,
            R.drawable.ic_library_music_w,
            R.drawable.ic_ham_music_foldr_w,
            R.drawable.ic_ham_photos_set_w,
            R.drawable.ic_ham_photos_w,
            R.drawable.ic_ham_files_w,
            0,
            R.drawable.ic_ham_theme_w,
            R.drawable.ic_ham_share_w,
            R.drawable.ic_ham_legal_w
    };

}
