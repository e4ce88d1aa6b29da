/*
 * Mutable data for one drawer row: title, icon resource (0 for none), header flag, counter, and a
 * checked flag that NavigationAdapter toggles.
 */
package com.ixrovel.music.hamburger.nav;

public class NavigationItem {

    public String title;
    public int iconRes;
    public boolean checked = false;
    public boolean isHeader;
    /**
     * The builder stores -1 here when no counter is given for the position.
     */
    public int counter;

 public NavigationItem(String title, int iconRes, boolean isHeader, int counter, boolean enabled) {
        this.title = title;
        this.iconRes = iconRes;
        this.isHeader = isHeader;
        this.counter = counter;
    }

}
