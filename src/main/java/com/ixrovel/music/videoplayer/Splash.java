/*
 * Shows a launch screen, counts launches, and after half a second opens the next activity and
 * finishes itself. The first launch, judged by the APP_DETAIL_SHOWN flag in PrefsHelper, goes to
 * AppDetailActivity and sets the flag; every later launch goes to BaseActivity. The pending jump
 * is posted on a handler owned by the activity and cancelled in onDestroy.
 */
package com.ixrovel.music.videoplayer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.Window;
import android.view.WindowManager;

import com.ggmxp.media.videoplayer.R;
import com.ixrovel.music.appDetails.AppDetailActivity;
import com.ixrovel.music.hamburger.BaseActivity;
import com.ixrovel.themelibrary.SharedPrefs;
import com.ixrovel.themelibrary.ThemeUtils;

/**
 * Splash screen shown when launching the app. Opens the next screen after a short delay.
 */
public class Splash extends AppCompatActivity {

    static {AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);};

    /**
     * Created along with the activity on the main thread, so the delayed runnable runs on the UI
     * thread, where starting an activity is allowed.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Lollipop on, the window draws its own bar backgrounds, and making them transparent
        // lets the layout show behind the status and navigation bars.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }

        if(ThemeUtils.isOreoOrAbove())
        {
            setContentView(R.layout.activity_splash_revamp);
        }
        else
        {
            setContentView(R.layout.activity_splash);
        }
        incrementSplashCount();
        openNextScreen();
    }

    private void incrementSplashCount() {
        // The stored count rises by one per launch only while the new value is below 10; once the
        // stored value is 9, 9 + 1 = 10 fails the check and the count stays at 9.
        int splashOpenedCount = SharedPrefs.getInt(getApplicationContext(),"SPLASH_OPENED_COUNT") + 1;
        if(splashOpenedCount < 10) {
            SharedPrefs.putInt(getApplicationContext(),"SPLASH_OPENED_COUNT",splashOpenedCount);
        }
    }

    private void openNextScreen() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent appDetailIntent;
                // The default false makes an unset flag mean "details not yet shown", so the first
                // launch takes the else branch.
                if (PrefsHelper.getBooleanOrDefault(Splash.this, "APP_DETAIL_SHOWN", false)) {
                    appDetailIntent = new Intent(Splash.this, BaseActivity.class);
                } else {
                    // The flag is written before the details screen opens, so it is shown only
                    // once even if the user leaves it at once.
                    PrefsHelper.putBoolean(Splash.this,"APP_DETAIL_SHOWN",true);
                    appDetailIntent = new Intent(Splash.this, AppDetailActivity.class);
                }
                startActivity(appDetailIntent);
                // Finishing removes the splash from the back stack, so Back from the next screen
                // does not return here.
                finish();
            }
        },500);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash before the delay ends must not open the next screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
