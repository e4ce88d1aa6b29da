package com.ixrovel.music.hamburger.nav;

/**
 * Icon arrays run parallel to the drawer title arrays: entry i belongs to title i. An entry of 0
 * hides the icon for that row. The NoTrending arrays go with the title array that has no trending
 * item, and the Dark arrays go with night mode or gradient themes.
 */
public class NavigationIcons {

    // Icons for all nav drawer items
    public static int[] iconsDefault = new int[]{
            2131231020,
            2131231178,
            2131231044,
            2131231068,
            2131231030,
            2131231034,
            2131231032,
            2131231017,
            0,
            2131231041,
            2131231038,
            2131231023
    };

    // Icons for night mode and gradient themes
    public static int[] iconsDark = new int[]{
            2131231022,
            2131231180,
            2131231046,
            2131231071,
            2131231031,
            2131231036,
            2131231037,
            2131231019,
            0,
            2131231043,
            2131231040,
            2131231025
    };

    // Icons shown for the checked item
    public static int[] iconsSelected = new int[]{
            2131231021,
            2131231179,
            2131231045,
            2131231070,
            2131231029,
            2131231035,
            2131231033,
            2131231018,
            0,
            2131231041,
            2131231038,
            2131231023
    };



    // Icons when the trending item is hidden
    public static int[] iconsNoTrending = new int[]{
            2131231020,
            2131231178,
            2131231068,
            2131231030,
            2131231034,
            2131231032,
            2131231017,
            0,
            2131231041,
            2131231038,
            2131231023,
            2131231023
    };

    // Icons shown for the checked item when the trending item is hidden
    public static int[] iconsSelectedNoTrending = new int[]{
            2131231021,
            2131231179,
            2131231070,
            2131231029,
            2131231035,
            2131231033,
            2131231018,
            0,
            2131231041,
            2131231038,
            2131231023
    };

    // Dark icons when the trending item is hidden
    public static int[] iconsNoTrendingDark = new int[]{
            2131231022,
            2131231180,
            2131231071,
            2131231031,
            2131231036,
            2131231037,
            2131231019,
            0,
            2131231043,
            2131231040,
            2131231025
    };

}
