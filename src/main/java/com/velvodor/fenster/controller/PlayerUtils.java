/*
 * Display helpers for the players. One turns a millisecond position into a clock string. The other
 * slides a view vertically over 200 ms and sets it GONE once it has slid out; any mode other than
 * "expand" slides it out.
 */
package com.velvodor.fenster.controller;

import android.view.View;

import java.util.Locale;

public class PlayerUtils {

    /**
     * Hours are shown only when non-zero: 3725000 ms gives 1:02:05, 65000 gives 01:05.
     */
    public static String formatTime(long timeMs) {
        // Negative times clamp to 0 and the division drops the leftover milliseconds, so 999 ms
        // shows as 00:00.
        long totalSeconds = Math.max(0, timeMs) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * "expand" slides the view up into sight, "colapse" slides it down out of sight.
     */
    public static void animateView(final View view, String mode) {
        if (view == null) {
            return;
        }
        // Cancelling first stops an unfinished slide-out from running its end action and setting
        // GONE after an expand has begun.
        view.animate().cancel();
        if ("expand".equals(mode)) {
            view.setVisibility(View.VISIBLE);
            view.animate().translationY(0).setDuration(200).start();
        } else {
            view.animate().translationY(view.getHeight()).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                }
            }).start();
        }
    }
}
