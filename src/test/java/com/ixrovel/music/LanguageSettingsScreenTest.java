/*
 * Single Robolectric check of the language screen: clicking a list row must save the language,
 * apply it and restart the app.
 */
package com.ixrovel.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.ggmxp.media.videoplayer.R;
import com.ixrovel.themelibrary.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageSettingsScreenTest {

    @Test
    public void chosenLanguageIsSavedAppliedAndTheAppRestarts() {
        LanguageSettingsScreen screen = Robolectric.buildActivity(LanguageSettingsScreen.class).setup().get();
        ListView list = screen.findViewById(R.id.language_list);
        // Row 1 is expected to map to "es", so reordering the list breaks this check.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        assertEquals("es", SharedPrefs.getString(screen, "LANGUAGE"));
        assertEquals("es", RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Both the resource configuration and the JVM default locale must have changed.
        assertEquals("es", Locale.getDefault().getLanguage());
        Intent restart = Shadows.shadowOf(screen).getNextStartedActivity();
        // The restart must target the launcher activity with FLAG_ACTIVITY_CLEAR_TASK, and the
        // screen itself must be finishing.
        assertEquals(screen.getPackageManager().getLaunchIntentForPackage(screen.getPackageName()).getComponent(), restart.getComponent());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(screen.isFinishing());
    }
}
