/*
 * Builds two small floating dialogs for the player: one steps playback speed up and down, the
 * other sets screen brightness with a slider. Each inflates its layout and wires the controls to
 * report every change straight to the supplied listener. It then shows the dialog and resizes it
 * by copying the window's current attributes and overriding only width and height.
 */
package com.velvodor.fenster.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvodor.fenster.R;
import com.velvodor.fenster.helper.BrightnessHelper;
import com.ixrovel.themelibrary.SharedPrefs;
import com.ixrovel.themelibrary.ThemeUtils;

public class SettingsDialog {
    /**
     * Amount added or subtracted per button press, in the same units as currentSpeed.
     */
    private static int speedStep = 10;

    /**
     * Starts from currentSpeed and moves it by speedStep per press within the bounds checked
     * below, calling onSpeedChanged with each new value; nothing is returned or saved here.
     */
    public static void showSpeedDialog(Context context, final SpeedChangeListener listener, final int currentSpeed) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View dialogView = layoutInflater.inflate(R.layout.speed_settings_dialog, null);
        builder.setView(dialogView);
        final TextView speedText = (TextView) dialogView.findViewById(R.id.et_speed);
        speedText.setText(currentSpeed + "");
        ImageView decrease = (ImageView) dialogView.findViewById(R.id.decrease_speed);
        // Holds the current speed so both click listeners can update it
        final int[] speed = {currentSpeed};
        decrease.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No further decrease once the next step would reach 0 or below.
                if (speed[0] > speedStep) {
                    // E.g. 25 goes to 15 and then 5; at 5 the check fails, so 5 is the lowest
                    // value reached from that start.
                    int progress = speed[0] - speedStep;
                    speedText.setText(progress + "");
                    listener.onSpeedChanged(progress);
                    speed[0] = progress;
                }
            }
        });

        ImageView increase = (ImageView) dialogView.findViewById(R.id.increase_speed);
        increase.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Increase is allowed while the value is under 400, so from 390 one press gives
                // 400 and stops, while a start of 395 can reach 405.
                if (speed[0] < 400) {
                    int progress = speed[0] + speedStep;
                    speedText.setText(progress + "");
                    listener.onSpeedChanged(progress);
                    speed[0] = progress;
                }
            }
        });
        // Width and height are given in dp and converted to pixels, 200 by 120 here.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        final AlertDialog dialog = builder.create();
        dialog.show();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int) ThemeUtils.dpToPx(200, context);
        lp.height = (int) ThemeUtils.dpToPx(120, context);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rectangle_border_semitranparent_bg_corner);
    }

    /**
     * Shows a slider whose moves are passed to the listener as raw progress values, with each
     * value also shown in a text label.
     */
    public static void showBrightnessDialog(Context context, final BrightnessChangeListener listener, final int currentProgress) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View dialogView = layoutInflater.inflate(R.layout.brightness_settings_dialog, null);
        builder.setView(dialogView);
        final TextView brightnessText = (TextView) dialogView.findViewById(R.id.brightness);
        SeekBar mSeekbar = (SeekBar) dialogView.findViewById(R.id.media_brightness_progress);
        // The stored fraction is scaled to a percentage, e.g. 0.45 becomes 45; a result below 4,
        // such as from a stored 0.03, falls back to the system brightness from BrightnessHelper.
        int currentValue = (int) (SharedPrefs.getFloat(context, "SCREEN_BRIGHTNESS") * 100);
        if (currentValue < 4)
            currentValue = BrightnessHelper.getScreenBrightness(context);
        mSeekbar.setProgress(currentValue);
        brightnessText.setText(currentValue + "");
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Also fires for programmatic changes because fromUser is not checked; setProgress
                // above runs before this listener is attached, so the initial value is not
                // reported.
                listener.changeBrightness(progress);
                brightnessText.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Lets the listener prepare before the first changeBrightness of a drag.
                listener.startTracking();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


            }
        });
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        final AlertDialog dialog = builder.create();
        dialog.show();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int) ThemeUtils.dpToPx(300, context);
        lp.height = (int) ThemeUtils.dpToPx(130, context);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rectangle_border_semitranparent_bg_corner);
    }

}
