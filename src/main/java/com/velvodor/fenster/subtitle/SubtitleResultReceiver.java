/*
 * Turns the service's numbered results into SubtitleResultListener calls. Code 1 becomes
 * onSubtitleDownloaded and code 2 becomes onSubtitlesFound, run through the Handler given at
 * construction.
 */
package com.velvodor.fenster.subtitle;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.ResultReceiver;

import java.lang.ref.SoftReference;

public class SubtitleResultReceiver extends ResultReceiver{


    /**
     * Held softly, so if the listener is reclaimed the result is dropped without a callback.
     */
    private SoftReference<SubtitleResultListener> callback;

    @SuppressLint("RestrictedApi")
    public SubtitleResultReceiver(SubtitleResultListener listener, Handler handler) {
        super(handler);
        callback = new SoftReference<>(listener);
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (callback.get() != null) {
            // Any other code is passed only to the superclass.
            if (resultCode == 1) {
                callback.get().onSubtitleDownloaded((Uri) resultData.getParcelable(SubtitleIntentService.SUBTITLE_URI));
            } else if (resultCode == 2) {
                callback.get().onSubtitlesFound(resultData.getParcelableArrayList(SubtitleIntentService.SUBTITLE_LIST));
            }
        }
        super.onReceiveResult(resultCode, resultData);
    }

}
