/*
 * Guards PrivateVideoActivity behind a drawn pattern on a 3×3 grid. If SharedPrefs already holds a
 * pattern string, a matching drawing opens the private videos and finishes this screen; a drawing
 * that does not match clears the grid and shows a toast. If no pattern is saved, the first drawing
 * is held in the static pin field and the second must equal it. On a match the pattern is saved
 * and the private videos open; on a mismatch pin is reset and setup starts over. All of this runs
 * in the listener, which onCreate registers last.
 */
package com.ixrovel.music.applock;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.andrognito.patternlockview.utils.ResourceUtils;
import com.ggmxp.media.videoplayer.R;
import com.ixrovel.music.videoplayer.PrivateVideoActivity;
import com.ixrovel.themelibrary.SharedPrefs;
import com.ixrovel.themelibrary.ThemeUtils;

import java.util.List;

public class ChildLockActivity extends AppCompatActivity {

    private PatternLockView patternView;
    /**
     * Holds the first drawing during setup and is null between attempts. Because the field is
     * static, every instance of this activity shares it, and it outlives any single instance.
     */
    static String pin = null;
    private String currentPattern;
    private TextView titleView;
    private PatternLockViewListener patternListener = new PatternLockViewListener() {

        @Override
        public void onStarted() {
            Log.d(getClass().getName(), "Pattern drawing started");
        }

        @Override
        public void onProgress(List<PatternLockView.Dot> pattern) {
            Log.d(getClass().getName(), "Pattern progress: " +
                    PatternLockUtils.patternToString(patternView, pattern));
        }

        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {
            // The saved pattern is read on every completed drawing, so a pattern saved during
            // setup is used on the next attempt without a restart.
            String savedPin = SharedPrefs.getString(getApplicationContext(), "YOU_KNOW_THE");
            Log.d(getClass().getName(), "Pattern complete: " +
                    PatternLockUtils.patternToString(patternView, pattern));
            if (!TextUtils.isEmpty(savedPin)) {
                // Patterns are compared as the strings from PatternLockUtils.patternToString,
                // ignoring case.
                if (savedPin.equalsIgnoreCase(PatternLockUtils.patternToString(patternView, pattern))) {
                    Intent intent = new Intent(ChildLockActivity.this, PrivateVideoActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    patternView.clearPattern();
                    Toast.makeText(getApplicationContext(), "Wrong pin. please try again", Toast.LENGTH_LONG).show();
                }
            } else {
                // This is the second drawing of setup. It is compared with the held first drawing,
                // and only an exact match is saved as the unlock pattern.
                if (pin != null) {
                    currentPattern = PatternLockUtils.patternToString(patternView, pattern);
                    if (pin.equals(currentPattern)) {
                        SharedPrefs.putString(getApplicationContext(), "YOU_KNOW_THE", pin);
                        //move forward
                        Intent intent = new Intent(ChildLockActivity.this, PrivateVideoActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "Pattern does not matched. try again", Toast.LENGTH_LONG).show();
                        patternView.clearPattern();
                        // Resetting pin makes the next drawing a fresh first entry. Example: draw
                        // A, then draw B that differs from A, and the drawing after that starts
                        // setup again.
                        pin = null;
                        titleView.setText("Enter your pin");
                    }
                } else {
                    //confirm pin
                    titleView.setText("Confirm Pin");
                    // The grid is cleared so the same view can take the confirming drawing.
                    pin = PatternLockUtils.patternToString(patternView, pattern);
                    patternView.clearPattern();
                }
            }
        }

        @Override
        public void onCleared() {
            Log.d(getClass().getName(), "Pattern has been cleared");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, so the window settings come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.child_lock_screen);
        titleView = (TextView) findViewById(R.id.profile_name);

        patternView = (PatternLockView) findViewById(R.id.patter_lock_view);

        // Sets up a 3×3 grid with sizes from dimension resources. The listener is added last,
        // after all the visual settings.
        patternView.setDotCount(3);
        patternView.setDotNormalSize((int) ResourceUtils.getDimensionInPx(this, R.dimen.pattern_lock_dot_size));
        patternView.setDotSelectedSize((int) ResourceUtils.getDimensionInPx(this, R.dimen.pattern_lock_dot_selected_size));
        patternView.setPathWidth((int) ResourceUtils.getDimensionInPx(this, R.dimen.pattern_lock_path_width));
        patternView.setAspectRatioEnabled(true);
        patternView.setAspectRatio(2);
        patternView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
        patternView.setDotAnimationDuration(150);
        patternView.setPathEndAnimationDuration(100);
        patternView.setCorrectStateColor(ResourceUtils.getColor(this, R.color.white));
        patternView.setInStealthMode(false);
        patternView.setTactileFeedbackEnabled(true);
        patternView.setInputEnabled(true);
        patternView.addPatternLockListener(patternListener);


    }

}
