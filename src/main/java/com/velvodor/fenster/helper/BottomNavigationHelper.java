/*
 * Forces a support-library BottomNavigationView to lay out its items in fixed, non-shifting mode
 * with compact icons and labels. disableShiftMode clears the menu view's private shifting flag by
 * reflection. Then, for each item, it overrides the private default margin, turns off shifting,
 * re-applies the checked state and passes the item to adjustItemLayout for icon and label sizing.
 * If a field named here is not found, the exception is swallowed and items not yet reached keep
 * their original layout.
 */
package com.velvodor.fenster.helper;

import android.annotation.SuppressLint;
import android.support.design.R;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvodor.fenster.activity.MyApplication;

import java.lang.reflect.Field;

public class BottomNavigationHelper {
    public BottomNavigationHelper() {
    }

    @SuppressLint("RestrictedApi")
    public static void disableShiftMode(BottomNavigationView view) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        // 14dp is converted to pixels and truncated to become every item's default margin, for
        // example 28 px at density 2.0 or 42 px at density 3.0.
        float rawValue = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 14, MyApplication.getAppContext().getResources().getDisplayMetrics());
        int margin = (int) rawValue;
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(i);
                Field defaultMargin = itemView.getClass().getDeclaredField("mDefaultMargin");
                //override default margin
                defaultMargin.setAccessible(true);
                defaultMargin.setInt(itemView, margin);
                defaultMargin.setAccessible(false);
                //set shift mode
                itemView.setShifting(false);
                // The checked state is re-applied after shifting changes, taken from the item's
                // own menu data.
                itemView.setChecked(itemView.getItemData().isChecked());
                adjustItemLayout(itemView);
            }
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }

    private static void adjustItemLayout(BottomNavigationItemView itemView) {
        View shiftingContentView;
        TextView largeLabel;
        TextView smallLabel;
        if (itemView != null) {
            // The icon and both labels are looked up by the design library's own ids. The icon
            // gets an 18dp square, a 14dp top margin and no bottom margin; the small label gets
            // 10sp text and the large label 12sp.
            shiftingContentView = itemView.findViewById(R.id.icon);
            smallLabel = (TextView) itemView.findViewById(R.id.smallLabel);
            largeLabel = (TextView) itemView.findViewById(R.id.largeLabel);
            ViewGroup.MarginLayoutParams shiftingContentParams =
                    (ViewGroup.MarginLayoutParams) shiftingContentView.getLayoutParams();
            DisplayMetrics dm = MyApplication.getAppContext().getResources().getDisplayMetrics();
            shiftingContentParams.height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 18, dm);
            shiftingContentParams.width = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 18, dm);
            shiftingContentParams.bottomMargin = 0;
            shiftingContentParams.topMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 14, dm);

            smallLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            largeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            shiftingContentView.setLayoutParams(shiftingContentParams);
        }
    }
}
