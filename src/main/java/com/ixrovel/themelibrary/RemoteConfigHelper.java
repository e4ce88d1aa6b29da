/*
 * Wraps Firebase Remote Config. initRemoteConfig sets defaults from R.xml.remote_config_default
 * and schedules a fetch one second later, and fetchRemoteConfig activates the values after a
 * successful download. Each getter initialises FirebaseApp, reads one key and turns it into a
 * boolean, number, string or list, returning a built-in default when the read throws. Until a
 * fetch is activated, reads return the XML defaults. initRemoteConfig creates a Handler, so it
 * must run on a thread with a Looper.
 */
package com.ixrovel.themelibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.ggmxp.media.videoplayer.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Arrays;
import java.util.List;

public class RemoteConfigHelper {

    public static void initRemoteConfig(final Context context) {
        if (context != null) {
            FirebaseApp.initializeApp(context);
            final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

            // With developer mode off, the library may throttle frequent fetches.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(false)
                    .build();
            remoteConfig.setConfigSettings(configSettings);
            remoteConfig.setDefaults(R.xml.remote_config_default);


            // The fetch runs one second after initialisation, posted to the caller's Looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchRemoteConfig(context);
                }
            }, 1000);
        }
    }


    public static void fetchRemoteConfig(final Context c) {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        if (remoteConfig != null) {
            // Fetched values are cached for five hours
            long cacheExpiration = 3600;
            // 3600 * 5 = 18000 seconds is passed to fetch. New values reach the getters only after
            // activateFetched in the success callback; a failure is only logged, and the previous
            // values stay in use.
            remoteConfig.fetch(cacheExpiration * 5).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    remoteConfig.activateFetched();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.d("Exception config", e.toString());
                }
            });
        }
    }


    /**
     * Ads default to on: only the string "false", in any case, turns them off, and an unset key or
     * an exception keeps them on.
     */
    public static boolean areAdsEnabled(Activity activity) {
        boolean enabled = true;
        try {
            FirebaseApp.initializeApp(activity.getApplicationContext());
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            if (remoteConfig != null) {
                String value =  remoteConfig.getString("enable_ads_config");
                if (value != null && value.equalsIgnoreCase("false"))
                    enabled = false;
            }

        } catch (Exception e) {
        }
        return enabled;
    }

    /**
     * Needs both a splash-open count of 3 or more and the "interstitial_ads" key equal to "true",
     * ignoring case; any exception gives false.
     */
    public static boolean isInterstitialEnabled(Context activity){
        boolean enabled = false;
        try {

            if (activity != null) {
                int openCount = SharedPrefs.getSplashOpenedCount(activity.getApplicationContext());
                if(openCount>2) {
                    FirebaseApp.initializeApp(activity.getApplicationContext());
                    FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
                    if (remoteConfig != null) {
                        String value = remoteConfig.getString("interstitial_ads");
                        if (value != null && value.equalsIgnoreCase("true"))
                        enabled = true;
                    }
                }
            }

        } catch (Exception e) {
        }
        return enabled;
    }

    /**
     * The opposite default to areAdsEnabled: player ads stay off unless the key reads "true", and
     * a null activity ends in the catch with false.
     */
    public static boolean isPlayerAdsEnabled(Context activity) {
        boolean enabled = false;
        try {
            FirebaseApp.initializeApp(activity.getApplicationContext());
            String value = FirebaseRemoteConfig.getInstance().getString("enable_ads_on_player");
            if (value != null && value.equalsIgnoreCase("true"))
                enabled = true;

        } catch (Exception e) {
        }
        return enabled;
    }


    /**
     * 50 is returned only when the read throws; a missing key yields the library's own default for
     * longs, not 50.
     */
    public static long getTrendingMaxResult(Activity activity) {
        long trendingMaxResult = 50;
        try {
            FirebaseApp.initializeApp(activity.getApplicationContext());
            trendingMaxResult = FirebaseRemoteConfig.getInstance().getLong("trending_max_result");

        } catch (Exception e) {
        }
        return trendingMaxResult;
    }

    /**
     * The "100" default is kept only when the call throws; any successful read replaces it.
     */
    public static String getAppLink(Activity activity) {
        String appLink = "100";
        try {
            FirebaseApp.initializeApp(activity.getApplicationContext());
            appLink = FirebaseRemoteConfig.getInstance().getString("app_link", null);

        } catch (Exception e) {
        }
        return appLink;
    }

    /**
     * Parses a comma-separated value such as "3,7,10" into {3, 7, 10}. An empty, spaced (" 7") or
     * non-numeric entry makes parseInt throw, and the whole list then falls back to
     * AppConstants.RATE_US_COUNTS. RateUsManager's binary search needs the entries in ascending
     * order.
     */
    public static Integer[] getRateUsCounts(Activity activity) {

        try {
            FirebaseApp.initializeApp(activity.getApplicationContext());
            String value = FirebaseRemoteConfig.getInstance().getString("rateus");
            if (value != null) {
                List<String> array = Arrays.asList(value.split(","));
                if (array != null) {
                    Integer[] responseArray = new Integer[array.size()];
                    for (int i = 0; i < array.size(); i = i + 1) {
                        responseArray[i] = Integer.parseInt(array.get(i));
                    }

                    return responseArray;
                }
            }
        } catch (Exception e) {
        }
        return AppConstants.RATE_US_COUNTS;
    }


    /**
     * Falls back to the built-in question when the key is empty or the read throws, so the result
     * is never empty.
     */
    public static String getRateUsMessage(Activity activity) {
        String rateUsMessageConfig = "Is this app working out for you";
        try {
            FirebaseApp.initializeApp(activity.getApplicationContext());
            rateUsMessageConfig = FirebaseRemoteConfig.getInstance().getString("rateus_msg");
            if (TextUtils.isEmpty(rateUsMessageConfig)) {
                rateUsMessageConfig = "Is this app working out for you";
            }

        } catch (Exception e) {
            rateUsMessageConfig = "Is this app working out for you";
        }
        return rateUsMessageConfig;
    }

    public static String getRateUsButton(Activity activity) {
        String rateUsButtonConfig =  "I love it";
        try {
            FirebaseApp.initializeApp(activity.getApplicationContext());
            rateUsButtonConfig = FirebaseRemoteConfig.getInstance().getString("rateus_button");
            if (TextUtils.isEmpty(rateUsButtonConfig)) {
                rateUsButtonConfig = "I love it";
            }

        } catch (Exception e) {
            rateUsButtonConfig = "I love it";
        }
        return rateUsButtonConfig;
    }

    /**
     * True only for "true" in any case; any other value or an exception gives false.
     */
    public static boolean isSyncUserPin(Activity context) {
        boolean enabled = false;
        try {
            FirebaseApp.initializeApp(context.getApplicationContext());
            String value = FirebaseRemoteConfig.getInstance().getString("sync_user_pin");
            if (value != null && value.equalsIgnoreCase("true"))
                enabled = true;

        } catch (Exception e) {
        }
        return enabled;
    }

    /**
     * Returns 0 for an empty value or one that is not an integer, because parseInt's exception
     * lands in the catch; "42" gives 42.
     */
    public static int getAppVersion(Activity c) {
        int ver = 0;
        try {
            FirebaseApp.initializeApp(c.getApplicationContext());
            String value = FirebaseRemoteConfig.getInstance().getString("app_version");
            if (value != null && !value.equalsIgnoreCase("")) {
                ver = Integer.parseInt(value);
            }

        } catch (Exception e) {
        }
        return ver;
    }


    /**
     * Like areAdsEnabled, native ads stay on unless the key reads "false" in any case.
     */
    public static boolean isNativeAdsEnabled(Context c)  {
        boolean enabled = true;
        try {
            FirebaseApp.initializeApp(c.getApplicationContext());
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

            if (remoteConfig != null) {
                String value =  remoteConfig.getString("enable_native_ads_config");
                if (value != null && value.equalsIgnoreCase("false"))
                    enabled = false;
            }

        } catch (Exception e) {
        }
        return enabled;
    }

    /**
     * Soft mode follows the same default-on rule, keyed by "enable_soft_mode_config".
     */
    public static boolean isSoftModeEnabled(Context c)  {
        boolean enabled = true;
        try {
            FirebaseApp.initializeApp(c.getApplicationContext());
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

            if (remoteConfig != null) {
                String value =  remoteConfig.getString("enable_soft_mode_config");
                if (value != null && value.equalsIgnoreCase("false"))
                    enabled = false;
            }

        } catch (Exception e) {
        }
        return enabled;
    }

}
