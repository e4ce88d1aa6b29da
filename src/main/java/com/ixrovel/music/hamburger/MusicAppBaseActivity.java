/*
 * Redirect activity: it routes volume keys to the music stream, shows a placeholder layout, then
 * starts whatever activity handles the action string, marked with FROM_MUSIC=true, in a new task
 * with clear-top, and finishes. If startActivity throws, for example because nothing handles the
 * action, the error is printed and this activity stays open, because finish is never reached.
 */
package com.ixrovel.music.hamburger;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixrovel.music.R;

public class MusicAppBaseActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_redirect);

        try {
            Intent intent = new Intent("com.ixrovel.music.hamburger.BaseActivity");
            intent.setAction("com.ixrovel.music.hamburger.BaseActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("FROM_MUSIC", true);
            startActivity(intent);
            finish();
        }catch (Exception e)
        {
            e.printStackTrace();

        }




    }
}
