/*
 * Reports a clicked row's position together with that row's artwork ImageView.
 */
package com.ixrovel.listener;

import android.widget.ImageView;

/**
 * Album or artist row click, with the row's artwork view.
 */
public interface OnItemClickListener {
    void onItemClick(int position, ImageView sharedView);
}
