/*
 * Adapts NavigationItem objects into navigation drawer rows for a ListView. Headers and normal
 * entries use different layouts and different view types, so recycled rows match their layout. The
 * checked state lives on each item: setItemChecked and uncheckAll change it and refresh, and
 * getView draws it as a background color and, on Lollipop or later, a highlighted icon from
 * selectedIcons. Colors and the icon table are chosen once in the constructor from the theme and
 * the remote config.
 */
package com.ixrovel.music.hamburger.nav;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ggmxp.media.videoplayer.R;
import com.ixrovel.themelibrary.RemoteConfigHelper;
import com.ixrovel.themelibrary.ThemeUtils;

import java.util.List;

public class NavigationAdapter extends BaseAdapter {

    private final List<NavigationItem> items;
    private final Activity activity;

  /**
   * selectedColor is set by updateSelectionColors; transparentColor is the background of unchecked
   * rows.
   */
  int selectedColor = 0;
  int transparentColor =0;

  /**
   * Only when true does a checked row get its highlighted icon.
   */
  boolean showIcons = true;

    /**
     * Indexed by list position, so it must follow the same order as the titles used to build the
     * items.
     */
    int[] selectedIcons = NavigationIcons.iconsSelected;

    ColorStateList itemColors;

    public NavigationAdapter(Activity activity, List<NavigationItem> items) {
        this.items = items;
        this.activity = activity;

        transparentColor = this.activity.getResources().getColor(R.color.transparent);
        showIcons=ThemeUtils.isLollipopOrAbove();
        // The builder leaves trending out for a negative max result, so the selected icons must too.
        if (RemoteConfigHelper.getTrendingMaxResult(activity) < 0) {
            selectedIcons = NavigationIcons.iconsSelectedNoTrending;
        }

        updateSelectionColors();



        itemColors = ThemeUtils.createCheckBoxColors(activity);

    }

    private void updateSelectionColors() {

        // Night mode takes precedence; otherwise gradient themes get a semi-transparent color and
        // all other themes a light gray.
        if(!(ThemeUtils.isNightMode(activity))){
                if((ThemeUtils.isGradientThemeEnabled(activity))){
                    selectedColor = activity.getResources().getColor(R.color.semi_transparent_25);
                }else {
                    selectedColor = activity.getResources().getColor(R.color.material_gray_100);
                }

        }else {
            selectedColor = activity.getResources().getColor(R.color.night_mode_bg_checkednav);
        }


    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    public NavigationItem getItemAt(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids are not stable across list changes.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are type 0 and all other rows type 1, so a recycled view always has the layout
        // getView inflated for that type.
        return getItemAt(position).isHeader ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be clicked or selected.
        return !getItemAt(position).isHeader;
    }

    /**
     * Other items keep their state, so single selection needs uncheckAll or uncheckItem first.
     */
    public void setItemChecked(int position, boolean value) {
        items.get(position).checked = value;
        notifyDataSetChanged();
    }

    /**
     * Unchecks the item at the given position without refreshing the list.
     *
     * @param position
     */
    public void uncheckItem(int position) {
        // Pair this with a later setItemChecked or uncheckAll, which refresh the list.
        items.get(position).checked = false;
    }

    public void uncheckAll() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).checked = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Stored as the row's tag so that recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        public TextView title;
        public ImageView icon;
        public LinearLayout row;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        NavigationItem item = items.get(i);
        if (view == null) {
            holder = new ViewHolder();
            // The layout is chosen only when a row is inflated; later binds rely on
            // getItemViewType to hand back a matching view.
            int itemLayout = item.isHeader ? R.layout.navigation_header_title : R.layout.navigation_item_counter;
            view = LayoutInflater.from(activity).inflate(itemLayout, null);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.row = (LinearLayout) view.findViewById(R.id.ns_menu_row);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // findViewById returns null when a layout lacks the id, so title and icon are set only if
        // present.
        if (holder.title != null) {
            holder.title.setText(item.title);

        }

        if (holder.icon != null) {
            // An iconRes of 0, as in the icon tables' zero entries, hides the icon.
            if (item.iconRes != 0) {
                holder.icon.setVisibility(View.VISIBLE);
                // Setting the normal icon on every bind is what restores it after a row stops
                // being checked.
                holder.icon.setImageResource(item.iconRes);
            } else {
                holder.icon.setVisibility(View.GONE);
            }
        }


        // Non-header layouts must contain both icon and title, since they are used here without
        // null checks.
        if(!item.isHeader) {
            if (item.checked){
                view.setBackgroundColor(selectedColor);
                holder.icon.setSelected(true);
                holder.title.setSelected(true);

                // The highlighted icon is chosen by position i; if iconRes was 0 the icon stays
                // GONE, because setImageResource leaves visibility unchanged.
                if(showIcons)
                holder.icon.setImageResource(selectedIcons[i]);

            }
            else {
                view.setBackgroundColor(transparentColor);
                holder.icon.setSelected(false);
                holder.title.setSelected(false);
            }


       }

        return view;
    }
}
