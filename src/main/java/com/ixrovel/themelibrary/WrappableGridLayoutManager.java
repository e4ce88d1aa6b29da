/*
 * GridLayoutManager whose constructors pass straight to the superclass; its only change is turning
 * off predictive item animations.
 */
package com.ixrovel.themelibrary;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class WrappableGridLayoutManager extends GridLayoutManager {


    public WrappableGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public WrappableGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public WrappableGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * With false, RecyclerView skips the pre-layout pass used to animate items moving into or out
     * of view, and uses simple appear and disappear animations.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
