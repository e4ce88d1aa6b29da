/*
 * Text helpers: a blank check that treats null, empty and whitespace-only text alike, and a
 * pass-through that sets a SearchView hint.
 */
package com.ixrovel.utils;

import android.support.v7.widget.SearchView;
import android.text.TextUtils;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text) || text.trim().isEmpty();
    }

    public static void setSearchHint(SearchView searchView, String hint) {
        searchView.setQueryHint(hint);
    }
}
