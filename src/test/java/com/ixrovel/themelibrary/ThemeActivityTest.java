/*
 * Robolectric tests of theme choice: clicking a colour in the flat or gradient grid stores a theme
 * index in SharedPrefs and closes the picker with RESULT_OK, and the next screen built applies it.
 * A freshly built FeedbackActivity serves as that next screen, since it reads the stored index
 * when it is created. The helpers read the resolved colorPrimary of an activity and find the grid
 * inside the fragment showing one kind of theme.
 */
package com.ixrovel.themelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.widget.GridView;

import com.ggmxp.media.videoplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {

    /**
     * resolveAttribute follows references to the final value, and for a colour attribute
     * value.data holds the colour as an int.
     */
    private static int primaryColor(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    /**
     * Looks through the attached fragments for the page of the given class and returns its grid;
     * fails if that page is not attached, and its view must already exist.
     */
    private static GridView grid(ThemeActivity activity, Class<? extends Fragment> page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) return fragment.getView().findViewById(R.id.themecolor);
        }
        throw new AssertionError(page.getSimpleName() + " not shown");
    }

    @Test
    public void pickedFlatThemeIsAppliedOnTheNextScreen() {
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        GridView flat = grid(activity, FlatThemeFragment.class);
        // Clicking flat item 2 stores 2 and finishes the picker at once.
        flat.performItemClick(flat.getAdapter().getView(2, null, flat), 2, 2);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals(2, SharedPrefs.getInt(activity, "THEME"));
        // Built after the pick, so its onCreate reads the stored index.
        Activity next = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertEquals(Color.parseColor(ThemeUtils.themeDarkColorHexes[2]), primaryColor(next));
    }

    @Test
    public void gradientThemesAreStoredAfterTheFlatOnesAndClearNightMode() {
        // Night mode is turned on first so the test can show that a gradient pick turns it off.
        SharedPrefs.putBoolean(RuntimeEnvironment.getApplication(), "NIGHT_MODE", true);
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        GridView gradient = grid(activity, GradientThemeFragment.class);
        gradient.performItemClick(gradient.getAdapter().getView(7, null, gradient), 7, 7);

        // Gradient picks are stored after the 25 flat ones, so item 7 becomes 25 + 7 = 32.
        assertEquals(32, SharedPrefs.getInt(activity, "THEME"));
        assertTrue(ThemeUtils.isGradientThemeEnabled(activity));
        assertTrue(!ThemeUtils.isNightMode(activity));
        // From index 32 on the style number is one more than the index: 32 is AppTheme33.
        Activity next = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Colour tables hold 25 entries, so index 32 maps to entry 32 % 25 = 7.
        assertEquals(Color.parseColor(ThemeUtils.themeDarkColorHexes[32 % 25]), primaryColor(next));
        assertEquals(ThemeUtils.themeColorHexes[32 % 25], ThemeUtils.getThemeColorHex(next));
    }

    @Test
    public void nightModeWinsOverTheStoredTheme() {
        // A stored theme 5 together with night mode on: the night colour must win.
        SharedPrefs.putInt(RuntimeEnvironment.getApplication(), "THEME", 5);
        SharedPrefs.putBoolean(RuntimeEnvironment.getApplication(), "NIGHT_MODE", true);
        AppCompatActivity next = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertEquals(next.getResources().getColor(R.color.night_primary), primaryColor(next));
    }
}
