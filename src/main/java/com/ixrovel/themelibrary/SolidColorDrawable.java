/*
 * A ColorDrawable subclass that adds nothing and paints one colour.
 */
package com.ixrovel.themelibrary;

import android.graphics.drawable.ColorDrawable;

/**
 * A swatch of one theme colour in the colour grid.
 */
public class SolidColorDrawable extends ColorDrawable {
    public SolidColorDrawable(int color) {
        super(color);
    }
}
