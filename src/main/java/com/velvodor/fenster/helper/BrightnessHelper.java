/*
 * Reads and writes the system screen brightness setting, and reports whether the app may write
 * system settings.
 */
package com.velvodor.fenster.helper;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

public class BrightnessHelper {

    /**
     * The write-settings request code PermissionUtils.requestPermission is called with.
     */
    public static int requestCode = 12;

    public static boolean canWriteSettings(Context ctx) {
        boolean canWrite = true;
        // Before Android 6.0 the write-settings check does not exist, so writing is taken as
        // allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(ctx);
        }
        return canWrite;
    }

    public static void setScreenBrightness( Context ctx, int brightness) {
        // Values outside 0 to 255, or a null context, are ignored without any change.
        if (ctx != null && (brightness >= 0 && brightness <= 255)) {
            try {
                // Automatic mode is switched to manual first so the fixed value takes effect.
                if (Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                }
                Settings.System.putInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
            } catch (Exception ex) {
                // A missing brightness mode setting or a refused write ends here and is only
                // logged, so the brightness may stay unchanged.
                Log.d("@Brightness Exception ", ex.toString());
            }
        }
    }

    public static int getScreenBrightness(Context ctx) {
        // Returns 0 when the context is null, the setting is absent or reading throws.
        int brightness = 0;
        try {
            if (ctx != null)
                brightness = Settings.System.getInt(ctx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
        } catch (Exception ex) {
        }
        return brightness;
    }
}
