/*
 * Mutes or unmutes the music stream through the system audio manager, doing nothing when the
 * context or the service is null; setMute never updates the static muted flag.
 */
package com.velvodor.fenster.helper;

import android.content.Context;
import android.media.AudioManager;

public class AudioHelper {

    public static boolean muted = false;

    public static void setMute(Context ctx, boolean statusMute) {
        if (ctx != null) {
            AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, statusMute);
            }
        }
    }
}
