/*
 * Builds the drawer's NavigationItem list from a string array of titles and a parallel icon table.
 * A negative trending max result from remote config selects the titles and icons without the
 * trending entry, and night mode or a gradient theme selects the dark icons. Each title's position
 * looks up its counter (default -1) and its header flag.
 */
package com.ixrovel.music.hamburger.nav;

import android.app.Activity;
import android.content.Context;
import android.util.SparseIntArray;

import com.ggmxp.media.videoplayer.R;
import com.ixrovel.themelibrary.RemoteConfigHelper;
import com.ixrovel.themelibrary.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class NavigationItemBuilder {
    public static List<NavigationItem> buildNavigationItems(final Context activity, final List<Integer> headerIds, final SparseIntArray counters, final List<Integer> disableIds) {
        // The Context is cast to Activity, so passing any other Context throws ClassCastException.
        long maxResults = RemoteConfigHelper.getTrendingMaxResult((Activity)activity);
        List<NavigationItem> items = new ArrayList<>();
        String[] titles;
        int[] icons = NavigationIcons.iconsDefault;


        if(ThemeUtils.isNightMode(activity) || ThemeUtils.isGradientThemeEnabled(activity)){
            icons = NavigationIcons.iconsDark;
        }
        if(maxResults < 0){
            titles = activity.getResources().getStringArray(R.array.nav_menu_items_no_trending);
            icons = NavigationIcons.iconsNoTrending;

            if(ThemeUtils.isNightMode(activity) || ThemeUtils.isGradientThemeEnabled(activity)){
                icons = NavigationIcons.iconsNoTrendingDark;
            }
        }else {
            titles = activity.getResources().getStringArray(R.array.nav_menu_items);
        }

        int counter;
        // Declared outside the loop and reassigned only when the matching list is non-null; with a
        // null list each stays false for every item.
        boolean isHeader = false;
        boolean disabled = false;
        for (int index = 0; index < titles.length; index++) {
            String title = titles[index];

            counter = -1;
            if (counters != null) {
                counter = counters.get(index, -1);
            }

            if (headerIds != null) {
                isHeader = headerIds.contains(index);
            }

            if(disableIds != null){
                disabled = disableIds.contains(index);
            }

            // icons[index] throws ArrayIndexOutOfBoundsException if the icon table has fewer
            // entries than there are titles.
            NavigationItem navigationItem = new NavigationItem(title, icons[index], isHeader, counter, !disabled);
            items.add(navigationItem);

        }

        return items;
    }

}
