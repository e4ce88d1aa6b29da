/*
 * Static helpers that pick an activity's theme from saved preferences and expose per-theme colors
 * and names, alongside unrelated formatting, input-error, device and network utilities. The theme
 * path runs from the "THEME" and "NIGHT_MODE" preferences through applyTheme, which sets the
 * activity style and caches the index in the shared static themeIndex. getThemeIndex,
 * getThemeColorHex and isGradientTheme then read that cache, reloading it only while it is 0.
 * Android applies a theme set with setTheme only to views inflated after the call, so applyTheme
 * has to run before the activity inflates its layout.
 */
package com.ixrovel.themelibrary;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.TextView;

import com.ggmxp.media.videoplayer.R;
import java.math.BigInteger;
import java.util.Locale;

@SuppressWarnings("unused")
public class ThemeUtils {

    /**
     * Public and non-final, so any caller can replace the shared animation id for every later
     * reader.
     */
    public static int fadeInAnim = R.anim.fade_in;
    public static int themeRequestCode = 910;

    /**
     * Shared cache of the "THEME" preference, written by applyTheme and by the lazy getters; 0
     * doubles as "not loaded yet", so a stored theme 0 is re-read from preferences on every getter
     * call.
     */
    private static int themeIndex;

    /**
     * Searched by containsId, which already returns true for every id above 35 before scanning, so
     * the entries above 35 never change its result.
     */
    public static final int[] gradientThemeIds = {1, 3, 7, 9, 11, 13, 21, 22,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44};

    /**
     * Parallel to themeNames and themeDarkColorHexes: all three hold 25 entries, and the same
     * index picks one theme's light color, name and dark color.
     */
    public static final String[] themeColorHexes = {
            "#ffffff",/*0*/
            "#4161b2",/*1*/
            "#f47453",/*2 */
            "#6195ED",/*3*/
            "#A76d9b",/*4*/
            "#ffe8da",/*5*/
            "#ffcc00",/*6*/
            "#4d3d83",/*7*/
            "#6E967D",/*8*/
            "#ff9700",/*9*/
            "#00FF7F",/*10*/
            "#F34723",/*11*/
            "#E5841B",/*12*/
            "#9C5871",/*13*/
            "#78A828",/*14*/
            "#F57584",/*15*/
            "#CD8429",/*16*/
            "#FA9D5A",/*17*/
            "#40A860",/*18*/
            "#FBB2A3",/*19*/
            "#ebed9f",/*20*/
            "#C02B18",/*21*/
            "#FE4C40",/*22*/
            "#DBDBDB",/*23*/
            "#747D83",/*24*/

    };

    /**
     * Display names by theme index, e.g. index 2 is "Soft red" and pairs with themeColorHexes[2].
     */
    public static final String[] themeNames = {"White",
            "San Marino",
            "Soft red",
            "Cornflower Blue",
            "Bouquet",
            "Karry",
            "Supernova",
            "Victoria",
            "Oxley",
            "Pizazz",
            "Spring Green",
            "Pomegranate",
            "Zest",
            "Au Chico",
            "Olive Drab",
            "Froly",
            "Brandy Punch",
            "Tan Hide",
            "Chateau Green",
            "Rose Bud",
            "Primrose",
            "Thunderbird",
            "Sunset Orange",
            "Alto",
            "Rolling Stone",
    };

    /**
     * Darker companion color per theme index, same order and length as themeColorHexes.
     */
    public static final String[] themeDarkColorHexes = {
            "#ff7200",
            "#4161b2",
            "#a24a25",
            "#0C2D64",
            "#393441",
            "#483949",
            "#D58243",
            "#634e8c",
            "#11552B",
            "#2D363D",
            "#0B1A2D",
            "#FFCA79",
            "#4F3A3F",
            "#68203a",
            "#f11a5d",
            "#d84c5c",
            "#a36414",
            "#e37d34",
            "#117730",
            "#EA8A76",
            "#f47453",
            "#6fc67f",
            "#ff9698",
            "#828181",
            "#404f58",
    };


    /**
     * Drawable ids for the theme backgrounds, 37 entries, so not the same length as the 25-entry
     * color and name tables.
     */
    public static int[] themeResourceIds = {
            R.drawable.theme1,
            R.drawable.gr_theme2,
            R.drawable.gr_theme3,
            R.drawable.gr_theme4,
            R.drawable.gr_theme5,
            R.drawable.gr_theme6,
            R.drawable.gr_theme7,
            R.drawable.gr_theme9,
            R.drawable.gr_theme10,
            R.drawable.gr_theme11,
            R.drawable.gr_theme12,
            R.drawable.gr_theme13,
            R.drawable.gr_theme14,
            R.drawable.gr_theme15,
            R.drawable.gr_theme16,
            R.drawable.gr_theme17,
            R.drawable.gr_theme18,
            R.drawable.gr_theme19,
            R.drawable.splash_bg,
            R.drawable.title1,
            R.drawable.title2,
            R.drawable.title3,
            R.drawable.title4,
            R.drawable.title5,
            R.drawable.title6,
            R.drawable.title7,
            R.drawable.title8,
            R.drawable.title9,
            R.drawable.title10,
            R.drawable.title11,
            R.drawable.title12,
            R.drawable.title13,
            R.drawable.title14,
            R.drawable.title15,
            R.drawable.title16,
            R.drawable.title17,
            R.drawable.title18,
    };

    /**
     * Night mode takes priority: when "NIGHT_MODE" is set the activity gets NightDarkTheme and the
     * method returns before touching the delegate or themeIndex, so the cached index keeps
     * whatever value it had before. Otherwise it forces the day configuration and maps the stored
     * "THEME" index to a style.
     */
    public static void applyTheme(AppCompatActivity activity) {

        if (SharedPrefs.getBoolean(activity, "NIGHT_MODE")) {
            activity.setTheme(R.style.NightDarkTheme);
            return;
        }
        // Pins this activity to non-night resources, so a day theme is not combined with
        // night-qualified resources chosen by the delegate.
        activity.getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // Refreshes the shared cache, so the getters below see the theme just applied.
        themeIndex = SharedPrefs.getInt(activity, "THEME");

        // Indices 0 to 31 map to the style with the same number; from 32 on the style number is
        // one higher, so index 40 yields AppTheme41 and index 61 yields AppTheme62.
        switch (themeIndex) {
            case 0:
                activity.setTheme(R.style.AppTheme0);
                break;
            case 1:
                activity.setTheme(R.style.AppTheme1);
                break;
            case 2:
                activity.setTheme(R.style.AppTheme2);
                break;
            case 3:
                activity.setTheme(R.style.AppTheme3);
                break;
            case 4:
                activity.setTheme(R.style.AppTheme4);
                break;
            case 5:
                activity.setTheme(R.style.AppTheme5);
                break;
            case 6:
                activity.setTheme(R.style.AppTheme6);
                break;
            case 7:
                activity.setTheme(R.style.AppTheme7);
                break;
            case 8:
                activity.setTheme(R.style.AppTheme8);
                break;
            case 9:
                activity.setTheme(R.style.AppTheme9);
                break;
            case 10:
                activity.setTheme(R.style.AppTheme10);
                break;
            case 11:
                activity.setTheme(R.style.AppTheme11);
                break;
            case 12:
                activity.setTheme(R.style.AppTheme12);
                break;
            case 13:
                activity.setTheme(R.style.AppTheme13);
                break;
            case 14:
                activity.setTheme(R.style.AppTheme14);
                break;
            case 15:
                activity.setTheme(R.style.AppTheme15);
                break;
            case 16:
                activity.setTheme(R.style.AppTheme16);
                break;
            case 17:
                activity.setTheme(R.style.AppTheme17);
                break;
            case 18:
                activity.setTheme(R.style.AppTheme18);
                break;
            case 19:
                activity.setTheme(R.style.AppTheme19);
                break;
            case 20:
                activity.setTheme(R.style.AppTheme20);
                break;
            case 21:
                activity.setTheme(R.style.AppTheme21);
                break;
            case 22:
                activity.setTheme(R.style.AppTheme22);
                break;
            case 23:
                activity.setTheme(R.style.AppTheme23);
                break;
            case 24:
                activity.setTheme(R.style.AppTheme24);
                break;
            case 25:
                activity.setTheme(R.style.AppTheme25);
                break;
            case 26:
                activity.setTheme(R.style.AppTheme26);
                break;
            case 27:
                activity.setTheme(R.style.AppTheme27);
                break;
            case 28:
                activity.setTheme(R.style.AppTheme28);
                break;
            case 29:
                activity.setTheme(R.style.AppTheme29);
                break;
            case 30:
                activity.setTheme(R.style.AppTheme30);
                break;
            case 31:
                activity.setTheme(R.style.AppTheme31);
                break;
            // First index where the style number runs one ahead of the index; AppTheme32 is never
            // chosen by this switch.
            case 32:
                activity.setTheme(R.style.AppTheme33);
                break;
            case 33:
                activity.setTheme(R.style.AppTheme34);
                break;
            case 34:
                activity.setTheme(R.style.AppTheme35);
                break;
            case 35:
                activity.setTheme(R.style.AppTheme36);
                break;
            case 36:
                activity.setTheme(R.style.AppTheme37);
                break;
            case 37:
                activity.setTheme(R.style.AppTheme38);
                break;
            case 38:
                activity.setTheme(R.style.AppTheme39);
                break;
            case 39:
                activity.setTheme(R.style.AppTheme40);
                break;
            case 40:
                activity.setTheme(R.style.AppTheme41);
                break;
            case 41:
                activity.setTheme(R.style.AppTheme42);
                break;
            case 42:
                activity.setTheme(R.style.AppTheme43);
                break;
            case 43:
                activity.setTheme(R.style.AppTheme44);
                break;
            case 44:
                activity.setTheme(R.style.AppTheme45);
                break;
            case 45:
                activity.setTheme(R.style.AppTheme46);
                break;
            case 46:
                activity.setTheme(R.style.AppTheme47);
                break;
            case 47:
                activity.setTheme(R.style.AppTheme48);
                break;
            case 48:
                activity.setTheme(R.style.AppTheme49);
                break;
            case 49:
                activity.setTheme(R.style.AppTheme50);
                break;
            case 50:
                activity.setTheme(R.style.AppTheme51);
                break;
            case 51:
                activity.setTheme(R.style.AppTheme52);
                break;
            case 52:
                activity.setTheme(R.style.AppTheme53);
                break;
            case 53:
                activity.setTheme(R.style.AppTheme54);
                break;
            case 54:
                activity.setTheme(R.style.AppTheme55);
                break;
            case 55:
                activity.setTheme(R.style.AppTheme56);
                break;
            case 56:
                activity.setTheme(R.style.AppTheme57);
                break;
            case 57:
                activity.setTheme(R.style.AppTheme58);
                break;
            case 58:
                activity.setTheme(R.style.AppTheme59);
                break;
            case 59:
                activity.setTheme(R.style.AppTheme60);
                break;
            case 60:
                activity.setTheme(R.style.AppTheme61);
                break;
            case 61:
                activity.setTheme(R.style.AppTheme62);
                break;

            // Any index outside 0..61, including negative values, falls back to the first style.
            default:
                activity.setTheme(R.style.AppTheme0);
                break;
        }


    }

    /**
     * Wraps the index into the 25-entry color table, e.g. index 30 gives 30 % 25 = 5, the color at
     * position 5, and index 24 stays at 24.
     */
    public static String getThemeColorHex(Activity activity) {
        // Reloads only when the cache is 0, so a nonzero cached index stays in use even if the
        // preference changes, until applyTheme runs again.
        if (themeIndex == 0)
            themeIndex = SharedPrefs.getInt(activity, "THEME");
        // Gradient themes (25 and up) reuse the color of their index modulo 25, as their styles do.
        return themeColorHexes[themeIndex % themeColorHexes.length];
    }


    /**
     * Returns the cached index, loading it from preferences first if the cache is 0; a stored
     * value of 0 therefore costs a preference read on every call.
     */
    public static int getThemeIndex(Activity activity) {
        if (themeIndex == 0)
            themeIndex = SharedPrefs.getInt(activity, "THEME");
        return themeIndex;
    }

    /**
     * Linear membership test with a shortcut, e.g. id 36 returns true without scanning, 21 is
     * found in the list, and 2 scans all entries and returns false.
     */
    public static boolean containsId(final int[] ids, final int id) {

        //Theme indices above 35 all count as gradient themes
        if (id > 35) {
            return true;
        }
        for (final int i : ids) {
            if (i == id) {
                return true;
            }
        }
        return false;
    }


    /**
     * Judges gradient-ness from the cached theme index, independently of the "GRADIANT_THEME" flag
     * read by isGradientThemeEnabled.
     */
    public static boolean isGradientTheme(Activity activity) {
        return containsId(gradientThemeIds, getThemeIndex(activity));

    }

    public static boolean isNightMode(Context context) {
        return SharedPrefs.getBoolean(context, "NIGHT_MODE");
    }

    /**
     * Reads the key spelled "GRADIANT_THEME"; any code writing this flag has to use the same
     * spelling.
     */
    public static boolean isGradientThemeEnabled(Context context) {
        return SharedPrefs.getBoolean(context, "GRADIANT_THEME");
    }


    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }


    /**
     * Scales by densityDpi over the 160 dpi baseline, e.g. 8 dp on a 480 dpi screen gives 8 * 3 =
     * 24 px.
     */
    public static float dpToPx(float dp, Context context) {

        Resources r = context.getResources();
        // The float cast keeps the ratio fractional, so 240 dpi gives 1.5 rather than the integer
        // quotient 1.
        return dp * ((float) r.getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static boolean isNougatOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isOreoOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Exact complement of isLollipopOrAbove.
     */
    public static boolean isBelowLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Builds a two-state tint for check boxes from color resources.
     */
    public static ColorStateList createCheckBoxColors(Activity activity) {
        // ColorStateList returns the color of the first spec that matches, and the negated
        // attribute matches any state without checked, so order and sign here decide which color
        // each state gets.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked }, // unchecked
                new int[] {  android.R.attr.state_checked }  // checked
        };

        // Same order as states: the first color is used when unchecked, the second when checked.
        int[] colors = new int[] {
                ContextCompat.getColor(activity, R.color.nit_common_color),
                ContextCompat.getColor(activity, R.color.material_gray_700),
        };

        return new ColorStateList(states, colors);
    }

    /**
     * Null or empty input is rejected before the regex runs, so the matcher never sees null.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Does nothing without an activity. For an EditText it moves focus to the field first so the
     * error is shown where the user is looking.
     */
    public static void showInputError(Activity activity, String error, View view) {
        if(activity == null)
            return;

        if(view != null) {
            if (view instanceof EditText) {
                view.requestFocus();
                // Looks two levels up because the design library's TextInputLayout wraps its
                // EditText in an inner frame; this assumes the field has a parent, since
                // getParent() is dereferenced directly.
                ViewParent parent = view.getParent().getParent();
                if(parent != null && parent instanceof TextInputLayout) {
                    ((TextInputLayout) parent).setError(error);
                }
                else {
                    ((EditText)view).setError(error);
                }
            } else if(!TextUtils.isEmpty(error)) {
            }
        } else if(!TextUtils.isEmpty(error)) {
        }
    }

    /**
     * Mirror of showInputError: clears the error on the wrapping TextInputLayout when there is
     * one, otherwise on the field itself.
     */
    public static void clearInputError(TextView textView) {

        if(textView != null) {
            ViewParent parent = textView.getParent().getParent();
            if(parent != null && parent instanceof TextInputLayout) {
                TextInputLayout layout = (TextInputLayout) parent;
                // Disabling error mode also drops the space reserved under the field; setting null
                // alone would only clear the text.
                layout.setErrorEnabled(false);
                layout.setError(null);
                textView.clearFocus();
            }
            else {
                // A null error removes the inline error text and icon from a plain TextView.
                textView.setError(null);
            }
        }
    }

    /**
     * A null activity always counts as not alive.
     */
    public static boolean isActivityAlive(Activity activity) {
        // isDestroyed exists only from API 17, so older devices fall back to isFinishing, which is
        // already true while the activity is closing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity != null && !activity.isDestroyed();
        } else return activity != null && !activity.isFinishing();
    }

    /**
     * Shortens a count with truncating division, never rounding.
     */
    public static String formatCount(BigInteger count) {

        String str = "";
        try {
            long value = 0L;
            // A null count is treated as 0 and formats as "0"; longValue keeps only the low 64
            // bits of a larger BigInteger.
            if (count != null)
                value = count.longValue();

            // Below ten thousand the full number is shown, e.g. 9999 gives "9999", and negatives
            // such as -5 also land here.
            if (value < 10000L) {
                return "" + value;
            } else if (value >= 10000l && value < 1000000) {
                long d = value / 1000L;
                return d + "K";
            } else if (value >= 1000000l && value < 1000000000) {
                long d = value / 1000000L;
                return d + "M";
            } else {
                // Everything from one billion up, e.g. 3400000000 gives "3B".
                long d = value / 1000000000L;
                return d + "B";
            }

        } catch (Exception e) {
            /*ignore*/
        }

        // Reached only if the try block throws, in which case the result is an empty string.
        return str;
    }

    /**
     * Turns a duration in milliseconds into "h:mm:ss", "m:ss" or "0:ss"; durations below 1 ms, and
     * anything under one whole second, give an empty string.
     */
    public static String formatDuration(long duration) {
        String str = "";
        if (duration < 1)
            return str;

        // Truncates to whole seconds, e.g. 3725999 ms gives 3725 s.
        long seconds = ((long) (duration / (float) 1000));
        long sec = seconds % 60;
        long minutes = seconds % 3600 / 60;
        // Minutes are taken within the hour and hours within a day; for 3725 s, sec = 5, minutes =
        // 2 and hours = 1.
        long hours = seconds % (60 * 60 * 24) / (60 * 60);

        // With hours present both minutes and seconds are padded to two digits, so 3725 s becomes
        // "1:02:05" and 3725 + 600 s becomes "1:12:05".
        if (hours > 0) {
            if (sec < 10)
                if (minutes < 10) {
                    return hours + ":" + "0" + minutes + ":" + "0" + sec;
                } else
                    return hours + ":" + minutes + ":" + "0" + sec;
            else {
                if (sec > 9)
                    if (minutes < 10)
                        return hours + ":" + "0" + minutes + ":" + sec;
                    else
                        return hours + ":" + minutes + ":" + sec;
                else
                    return hours + ":" + minutes + ":" + sec;
            }
        } else {
            // Without hours the minutes stay unpadded and only seconds are padded, e.g. 65 s gives
            // "1:05".
            if (minutes > 0) {
                if (sec < 10)
                    return minutes + ":" + "0" + sec;
                else
                    return minutes + ":" + sec;
            } else if (sec > 0) {
                // Under a minute a leading "0:" is added, e.g. 7 s gives "0:07" and 42 s gives
                // "0:42".
                if (sec < 10)
                    return "0:" + "0" + sec;
                else
                    return "0:" + sec;
            } else {
                return str;
            }
        }
    }


    /**
     * Case-insensitive substring match on the manufacturer string against two fixed values.
     */
    public static boolean isHuaweiDevice() {

        // Lowercases with the default locale before comparing.
        return (android.os.Build.MANUFACTURER.toLowerCase(Locale.getDefault()).contains("huawei")) ||
                (android.os.Build.MANUFACTURER.toLowerCase(Locale.getDefault()).contains("spa_condor"));
    }

    /**
     * True as soon as any network reported by the connectivity service is in the CONNECTED state;
     * it returns false when the service, its network list or that list's entries give no such
     * network.
     */
    public static boolean isNetworkConnected(final Context context) {
        boolean connected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service means the flag keeps its false value.
        if (connectivityManager == null)
            connected = false;
        else {
            NetworkInfo[] networkInfoArray = connectivityManager.getAllNetworkInfo();
            // A null list returns false directly; an empty list skips the loop and also ends
            // false.
            if (networkInfoArray == null)
                return false;
            for (int i = 0; i < networkInfoArray.length; i++) {
                // Stops at the first connected network, since one is enough for a true result.
                if (networkInfoArray[i].getState() == NetworkInfo.State.CONNECTED) {
                    connected = true;
                    break;
                }
            }
        }
        return connected;
    }

}
