/*
 * Decides on each call whether to show a rating prompt, and shows it after a delay.
 * showRatingIfNeeded counts its calls in "RATE_US_CALL_COUNT". It opens the dialog when the new
 * count is one of the trigger counts from RemoteConfigHelper.getRateUsCounts, or from
 * AppConstants.RATE_US_COUNTS as a fallback. The dialog's buttons write back the "toBeShown" and
 * "isLater" preferences; once "toBeShown" or "toBeShownServer" is false, no later call shows a
 * prompt. Each time the delayed task runs it also raises "layerCount".
 */
package com.ixrovel.themelibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import com.ggmxp.media.videoplayer.R;
import java.util.Arrays;

public class RateUsManager {


    private int showLimit = 3;
    private Activity activity;

    public RateUsManager(Activity activity) {
        this.activity = activity;

    }

    /**
     * Any exception in the check is printed and reported to Crashlytics, so callers always get a
     * manager back, whether or not a dialog was queued.
     */
    public static RateUsManager showRatingIfNeeded(Activity c) {

        RateUsManager rateUsManager = new RateUsManager(c);
        try {

            Integer[] rateUsCount = RemoteConfigHelper.getRateUsCounts(c);
            // An empty remote list falls back to the built-in trigger counts.
            if (rateUsCount == null || rateUsCount.length==0)
                rateUsCount = AppConstants.RATE_US_COUNTS;


            // Both flags default to true, so a fresh install stays eligible until one is written
            // false; in this class only the rate and close buttons write "toBeShown".
            boolean showOnServer = SharedPrefs.getBooleanOrDefault(c, "toBeShownServer", true);
            boolean showOnRate = SharedPrefs.getBooleanOrDefault(c, "toBeShown", true);

            if (!showOnServer || !showOnRate)
                return rateUsManager;

            int count = SharedPrefs.getInt(c, "RATE_US_CALL_COUNT");
            count++;

            // Stop counting a few calls past the last configured trigger
            if (rateUsCount != null && rateUsCount.length != 0) {
                int maxCount = rateUsCount[rateUsCount.length - 1];
                // With triggers {3, 7, 10}, the value is saved only while count is below 15. The
                // stored count stops at 14, so each later call computes 15, which matches no
                // trigger.
                if (maxCount + 5 > count) {
                    SharedPrefs.putInt(c, "RATE_US_CALL_COUNT", count);
                }
            }


            if (rateUsCount != null) {
                // binarySearch needs the trigger array in ascending order; with {3, 7, 10}, the
                // dialog is queued when the incremented count is 3, 7 or 10.
                int posFound = Arrays.binarySearch(rateUsCount, count);
                if (posFound >= 0) {
                    rateUsManager.showDialog();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable("RATING LOGIC get Exception"));
        }

        return rateUsManager;
    }


    private void showDialog() {
        // The dialog is built 1.5 seconds later on a Handler of the calling thread, so this must
        // be called from a thread with a Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The translucent, no-title theme leaves the whole look of the dialog to the
                // custom layout.
                final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.setContentView(R.layout.custom_rating_dialog);

                TextView heading = dialog.findViewById(R.id.txtHeading);
                // getRateUsMessage already substitutes its own default for an empty value, so the
                // layout's heading is normally replaced.
                if (heading != null) {
                    String headingText = RemoteConfigHelper.getRateUsMessage(activity);
                    if (!TextUtils.isEmpty(headingText))
                        heading.setText(headingText);
                }


                Button ratingButton = dialog.findViewById(R.id.rating_positive_button);
                String buttonText = RemoteConfigHelper.getRateUsButton(activity);
                if (!TextUtils.isEmpty(buttonText))
                    ratingButton.setText(buttonText);
                ratingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = null;
                        try {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                            activity.startActivity(intent);
                            // toBeShown becomes false only after a store page has actually been
                            // started.
                            setToBeShown(false);

                        } catch (Exception e) {
                            // No app takes the web link: ask the store app directly.
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
                            activity.startActivity(intent);
                            setToBeShown(false);
                        }
                    }
                });

                Button closeButton = dialog.findViewById(R.id.rating_negative_button);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Closing counts as a refusal: with toBeShown false, every later call
                        // returns before counting.
                        setToBeShown(false);
                    }
                });

                Button remindLaterButton = dialog.findViewById(R.id.rating_dismiss_button);
                remindLaterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Remind-later only sets "isLater"; the call counter is untouched, so a
                        // later trigger count shows the dialog again while toBeShown stays true.
                        setRemindLater(true);
                    }
                });

                // The activity may have finished during the 1.5-second delay, and showing a dialog
                // on a finishing activity fails, so it is shown only for a live one.
                if (activity != null && !activity.isFinishing())
                    dialog.show();

                // Counted even when the dialog was skipped because the activity was finishing.
                incrementLayerCount();
                setCancelListener(dialog);
            }
        }, 1500);
    }



    private void incrementLayerCount() {
        int count = SharedPrefs.getInt(activity, "layerCount");
        SharedPrefs.putInt(activity, "layerCount", count + 1);
    }

    private void setCancelListener(Dialog dialog) {
        // Cancelling by back press or outside touch is treated as remind-later, not as a refusal.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setRemindLater(true);
            }
        });
    }

    protected void setRemindLater(boolean isLater) {
        SharedPrefs.putBoolean(activity, "isLater", isLater);
    }

    protected void setToBeShown(boolean isToBeShown) {
        SharedPrefs.putBoolean(activity, "toBeShown", isToBeShown);
    }
}
