/*
 * Base activity that ties Bridge state handling to the lifecycle: Bridge restores state in
 * onCreate, saves it in onSaveInstanceState and clears it in onDestroy. On API 21 and up it also
 * makes the status and navigation bars transparent when the gradient theme or night mode is on.
 */
package com.ixrovel.themelibrary;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.livefront.bridge.Bridge;

public class BaseThemeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bridge.restoreInstanceState(this,savedInstanceState);

        if ((ThemeUtils.isGradientThemeEnabled(this) || ThemeUtils.isNightMode(getApplicationContext()))
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // Without this flag, setStatusBarColor and setNavigationBarColor have no effect; both
            // calls need API 21, hence the version check.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
            window.setNavigationBarColor(android.graphics.Color.TRANSPARENT);

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bridge.saveInstanceState(this, outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Bridge.clear(this);
    }
}
