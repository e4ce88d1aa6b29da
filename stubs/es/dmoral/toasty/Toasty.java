// Stand-in for Toasty 1.4 (es.dmoral.toasty.Toasty, GrenderG/Toasty), which is not served: coloured,
// rounded toasts per message type, styled by Toasty.Config. Only the overloads the app calls.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.StringRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {

    private static final int INFO_COLOR = 0xFF3F51B5;
    private static final int SUCCESS_COLOR = 0xFF388E3C;
    private static final int ERROR_COLOR = 0xFFD50000;
    private static final int NORMAL_COLOR = 0xFF353A3E;
    private static final int TEXT_COLOR = 0xFFFFFFFF;

    /**
     * In this stub the icons are single text characters shown in a TextView, so tintIcon only sets
     * their text colour; Toasty draws icon drawables and tints those instead.
     */
    private static final String INFO_ICON = "\u2139";
    private static final String SUCCESS_ICON = "\u2714";
    private static final String ERROR_ICON = "\u2716";

    private static boolean tintIcon = true;
    private static int textSize = 16; // sp
    private static boolean allowQueue = true;

    private static Toast lastToast;

    private Toasty() {
    }

    public static Toast normal(Context context, CharSequence message, int duration) {
        return custom(context, message, null, NORMAL_COLOR, duration);
    }

    public static Toast info(Context context, CharSequence message) {
        return custom(context, message, INFO_ICON, INFO_COLOR, Toast.LENGTH_SHORT);
    }

    public static Toast info(Context context, @StringRes int message, int duration, boolean withIcon) {
        return custom(context, context.getString(message), withIcon ? INFO_ICON : null, INFO_COLOR, duration);
    }

    public static Toast success(Context context, CharSequence message) {
        return custom(context, message, SUCCESS_ICON, SUCCESS_COLOR, Toast.LENGTH_SHORT);
    }

    public static Toast success(Context context, CharSequence message, int duration) {
        return custom(context, message, SUCCESS_ICON, SUCCESS_COLOR, duration);
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, withIcon ? SUCCESS_ICON : null, SUCCESS_COLOR, duration);
    }

    public static Toast success(Context context, @StringRes int message, int duration) {
        return custom(context, context.getString(message), SUCCESS_ICON, SUCCESS_COLOR, duration);
    }

    public static Toast error(Context context, CharSequence message) {
        return custom(context, message, ERROR_ICON, ERROR_COLOR, Toast.LENGTH_SHORT);
    }

    public static Toast error(Context context, CharSequence message, int duration) {
        return custom(context, message, ERROR_ICON, ERROR_COLOR, duration);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, withIcon ? ERROR_ICON : null, ERROR_COLOR, duration);
    }

    private static Toast custom(Context context, CharSequence message, String icon, int color, int duration) {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = Math.round(12 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding * 2, padding, padding * 2, padding);
        // The background here is a plain rounded GradientDrawable, while Toasty tints its own
        // frame drawable with the type's colour.
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(24 * density);
        layout.setBackground(background);

        if (icon != null) {
            TextView iconView = new TextView(context);
            iconView.setText(icon);
            iconView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            if (tintIcon) {
                iconView.setTextColor(TEXT_COLOR);
            }
            iconView.setPadding(0, 0, padding, 0);
            layout.addView(iconView);
        }

        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextColor(TEXT_COLOR);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        layout.addView(textView);

        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(layout);

        if (!allowQueue) {
            if (lastToast != null) {
                lastToast.cancel();
            }
            lastToast = toast;
        }
        return toast;
    }

    /**
     * Settings for all later toasts; nothing changes until apply() is called.
     */
    public static class Config {
        private boolean tintIcon = Toasty.tintIcon;
        private int textSize = Toasty.textSize;
        private boolean allowQueue = Toasty.allowQueue;

        private Config() {
        }

        public static Config getInstance() {
            return new Config();
        }

        public Config tintIcon(boolean tintIcon) {
            this.tintIcon = tintIcon;
            return this;
        }

        public Config setTextSize(int sizeInSp) {
            this.textSize = sizeInSp;
            return this;
        }

        public Config allowQueue(boolean allowQueue) {
            this.allowQueue = allowQueue;
            return this;
        }

        public void apply() {
            Toasty.tintIcon = tintIcon;
            Toasty.textSize = textSize;
            Toasty.allowQueue = allowQueue;
        }
    }
}
