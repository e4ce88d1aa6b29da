/*
 * Grid adapter for flat theme swatches. Each cell's background comes from colorValues, and an
 * image in it is filled with the matching dark colour from ThemeUtils. Each cell also shows the
 * theme name, plus a check when its position is the selected theme index.
 */
package com.ixrovel.themelibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import com.ggmxp.media.videoplayer.R;

public class ColorGridAdapter extends BaseAdapter {

    private Activity activity;
    private String[] colorValues;
    /**
     * Read at the same position as colorValues, as is ThemeUtils.themeDarkColorHexes. Both must be
     * at least as long as colorValues, or getView throws ArrayIndexOutOfBoundsException.
     */
    private String[] colorNames = ThemeUtils.themeNames;
    LayoutInflater inflater;

    public ColorGridAdapter(Activity activity, String[] colorValues) {
        this.activity = activity;
        this.colorValues = colorValues;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return colorValues.length;
    }

    @Override
    public Object getItem(int position) {
        return colorValues[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled view keeps its earlier state, so every property below is set on each call, in
        // both branches.
        if (convertView == null)
            vi = inflater.inflate(R.layout.color_grid_item, null);

        ImageView grid_item = (ImageView) vi.findViewById(R.id.grid_item);

        TextView colorName = (TextView) vi.findViewById(R.id.colorName);

        grid_item.setBackgroundDrawable(new SolidColorDrawable(Color.parseColor(ThemeUtils.themeDarkColorHexes[position])));


        // The position is compared with the stored theme index, so colorValues must be in
        // theme-index order.
        if (ThemeUtils.getThemeIndex(activity) == position) {
            vi.findViewById(R.id.check_icon).setVisibility(View.VISIBLE);
        } else {
            vi.findViewById(R.id.check_icon).setVisibility(View.INVISIBLE);
        }


        // Positions listed in gradientThemeIds get white text; all others get black.
        if (ThemeUtils.containsId(ThemeUtils.gradientThemeIds, position)) {
            colorName.setTextColor(Color.WHITE);
        } else {
            colorName.setTextColor(Color.BLACK);
        }


        vi.setBackgroundColor(Color.parseColor(colorValues[position]));
        colorName.setText(colorNames[position]);

        return vi;
    }
}
