/*
 * Grid adapter for gradient theme tiles. The gradients array holds drawable resource ids. Each
 * cell shows its gradient as the background of the theme view, and a check when its position
 * equals the selected theme index.
 */
package com.ixrovel.themelibrary;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import com.ggmxp.media.videoplayer.R;

public class GradientGridAdapter extends BaseAdapter {

    private Activity activity;
    private int[] gradients;
    LayoutInflater inflater;

    public GradientGridAdapter(Activity activity, int[] gradients) {
        this.activity = activity;
        this.gradients = gradients;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return gradients.length;
    }

    @Override
    public Object getItem(int position) {
        return gradients[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.gr_color_grid_item, null);

        // Both visibility branches are needed because a recycled view keeps the previous check
        // state.
        if (ThemeUtils.getThemeIndex(activity) == position) {
            vi.findViewById(R.id.check_icon).setVisibility(View.VISIBLE);
        } else {
            vi.findViewById(R.id.check_icon).setVisibility(View.INVISIBLE);
        }

        // setBackground exists from API 16, so older versions use setBackgroundDrawable.
        // getDrawable throws if the id is not a drawable resource.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
            vi.findViewById(R.id.theme).setBackgroundDrawable(ContextCompat.getDrawable(activity,
                    gradients[position]));
        else
            vi.findViewById(R.id.theme).setBackground(ContextCompat.getDrawable(activity,
                    gradients[position]));

        return vi;
    }
}
