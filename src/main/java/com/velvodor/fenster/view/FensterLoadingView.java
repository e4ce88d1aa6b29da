/*
 * Frame holding a single centered ProgressBar created in code. It is shown and hidden by switching
 * its own visibility.
 */
package com.velvodor.fenster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Spinner shown over the video while it loads.
 */
public class FensterLoadingView extends FrameLayout {

    public FensterLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void showLoading() {
        setVisibility(VISIBLE);
    }

    public void hideLoading() {
        // GONE, not INVISIBLE, so the hidden spinner takes no space in the layout.
        setVisibility(GONE);
    }
}
