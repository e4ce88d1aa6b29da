/*
 * Pauses playback when its broadcast arrives: it shows a long toast, then pauses the playback
 * service held statically in MusicUtils, and does nothing further when that service is null.
 */
package com.ixrovel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ixrovel.music.MusicUtils;

public class SleepTimerReceiver extends BroadcastReceiver {

    public SleepTimerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "Sleeping time ", Toast.LENGTH_LONG).show();

      if(MusicUtils.playbackService != null){
          MusicUtils.playbackService.pause();
      }

    }
}
