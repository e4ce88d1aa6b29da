package com.ixrovel.music.videoplayer;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.ggmxp.media.videoplayer.R;
import com.ixrovel.themelibrary.BaseThemeActivity;
import com.ixrovel.themelibrary.ThemeUtils;

/**
 * A themed activity_video screen with no gradient shadow and no ad, its toolbar titled from the
 * intent extra titleExtra; home goes back. Subclasses fill R.id.container.
 */
public abstract class ToolbarListActivity extends BaseThemeActivity {

    private final String titleExtra;

    protected ToolbarListActivity(String titleExtra) {
        this.titleExtra = titleExtra;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra(titleExtra));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.gradientShadow).setVisibility(View.GONE);
        }
        findViewById(R.id.adView).setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
