/*
 * Static helper that stops BackgroundPlayService from the given activity. A null activity is
 * ignored, and stopping a service that is not running does nothing.
 */
package com.velvodor.fenster.services;

import android.app.Activity;
import android.content.Intent;

/**
 * Keeps one player running: when a full-screen player comes to the front, the background play
 * service is stopped so its audio does not play over the screen.
 */
public class PlaybackServiceHelper {

    public static void ensureRunning(Activity activity) {
        if (activity != null) {
            activity.stopService(new Intent(activity, BackgroundPlayService.class));
        }
    }
}
