/*
 * Displays one image whose Uri arrives as the intent data. startWithUri builds that intent,
 * onCreate titles the toolbar with the Uri's last path segment and loads the image into the
 * preview, and the up arrow simply finishes.
 */
package com.ixrovel.photosgallery.cropfeature;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.ixrovel.photosgallery.R;
import com.ixrovel.themelibrary.BaseThemeActivity;
import com.ixrovel.themelibrary.ThemeUtils;
import com.ixrovel.themelibrary.glide.GlideImageLoader;

/**
 * Shows the image uCrop wrote; its Uri is the intent data.
 */
public class ResultActivity extends BaseThemeActivity {

    public static void startWithUri(Context context, Uri uri) {
        Intent intent = new Intent(context, ResultActivity.class);
        intent.setData(uri);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in force when the layout inflates.
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_result);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // For a Uri ending in "/crop.jpg" the title is "crop.jpg".
        getSupportActionBar().setTitle(getIntent().getData().getLastPathSegment());
        GlideImageLoader.with(this).load(getIntent().getData()).into((ImageView) findViewById(R.id.image_view_preview));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
