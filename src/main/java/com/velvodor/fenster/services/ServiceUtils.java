/*
 * Forwards to PlaybackServiceHelper, so the background service is stopped on every resume.
 */
package com.velvodor.fenster.services;

import android.app.Activity;

public class ServiceUtils {

    /**
     * Called when the fallback player resumes; same job as PlaybackServiceHelper.ensureRunning.
     */
    public static void refreshService(Activity activity) {
        PlaybackServiceHelper.ensureRunning(activity);
    }
}
