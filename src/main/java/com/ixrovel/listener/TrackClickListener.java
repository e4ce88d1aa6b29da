/*
 * Both methods default to doing nothing, so a host implements only the click its adapter reports.
 */
package com.ixrovel.listener;

/**
 * Row click of the music lists. TrackAdapter reports onTrackClick, the other adapters onItemClick;
 * a host overrides the one its adapter calls.
 */
public interface TrackClickListener {

    default void onTrackClick(int position) {
    }

    default void onItemClick(int position) {
    }
}
