/*
 * Minimal host activity for screen tests. It applies the app theme, gives fragment transactions a
 * fixed container id, and offers one static setup call for storage permissions and the media
 * provider. Tests add their screen into CONTAINER after setup.
 */
package com.ggmxp.media.videoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import mediastore.MediaStoreProvider;

/**
 * What the screen tests share: a themed activity whose content is one FrameLayout, CONTAINER, for
 * the screen under test (a test's Host extends it with the listeners the screen calls), and
 * serveMediaStore().
 */
public class ScreenHost extends AppCompatActivity {
    /**
     * Generated once when the class loads, so every Host subclass shares the same id.
     */
    public static final int CONTAINER = View.generateViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate to apply to the window and to views inflated
        // later.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(CONTAINER);
        setContentView(frame);
    }

    /** Grants external storage reading and writing and serves the MediaStore stand-in over the files there. */
    public static void serveMediaStore() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }
}
