/*
 * Builds a new ExoFloatingPlayer on every call and keeps the most recent one in the
 * package-visible static instance field.
 */
package com.velvodor.fenster.floating;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public class FloatingPlayerFactory {

    static FloatingPlayer instance;

    public static FloatingPlayer createFloatingPlayer(Context ctx, DefaultTrackSelector.Parameters params) {
        instance = new ExoFloatingPlayer(ctx, params);
        return instance;
    }
}
