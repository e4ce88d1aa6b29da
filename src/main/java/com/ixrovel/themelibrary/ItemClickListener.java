/*
 * Callbacks for an item click, a position change and an item's checked state.
 */
package com.ixrovel.themelibrary;

import android.view.View;

public interface ItemClickListener {
    void onItemClick2(View v, int position);
    void onPositionChanged(int newPosition);
    void onItemChecked(boolean isChecked,int pos);
}
