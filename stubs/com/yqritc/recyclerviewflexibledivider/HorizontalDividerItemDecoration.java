// Stand-in for recyclerview-flexibledivider 1.4 (com.yqritc.recyclerviewflexibledivider), which is not
// served: draws a drawable between the rows of a vertical list. Only the Builder calls the app makes.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Reserves space under each row except the last and paints the drawable there, from the parent's
 * left padding plus left margin to its width minus right padding and right margin. With no
 * drawable given, this stub paints nothing and reserves space only if a size resource is set,
 * unlike the library, which falls back to the theme's list divider.
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable drawable;
    private final int size;
    private final int leftMargin;
    private final int rightMargin;

    private HorizontalDividerItemDecoration(Builder builder) {
        Resources res = builder.context.getResources();
        drawable = builder.drawableRes != 0 ? ContextCompat.getDrawable(builder.context, builder.drawableRes) : null;
        if (builder.sizeRes != 0) {
            size = res.getDimensionPixelSize(builder.sizeRes);
        } else {
            size = drawable != null ? Math.max(drawable.getIntrinsicHeight(), 0) : 0;
        }
        leftMargin = builder.leftMarginRes != 0 ? res.getDimensionPixelSize(builder.leftMarginRes) : 0;
        rightMargin = builder.rightMarginRes != 0 ? res.getDimensionPixelSize(builder.rightMarginRes) : 0;
    }

    /** True when the row has a divider under it: every row except the last one. */
    private boolean hasDivider(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        RecyclerView.Adapter adapter = parent.getAdapter();
        return position != RecyclerView.NO_POSITION && adapter != null && position < adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent) ? size : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (drawable == null || size == 0) {
            return;
        }
        int left = parent.getPaddingLeft() + leftMargin;
        int right = parent.getWidth() - parent.getPaddingRight() - rightMargin;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            drawable.setBounds(left, top, right, top + size);
            drawable.draw(c);
        }
    }

    public static class Builder {
        private final Context context;
        private int drawableRes;
        private int sizeRes;
        private int leftMarginRes;
        private int rightMarginRes;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder drawable(@DrawableRes int id) {
            drawableRes = id;
            return this;
        }

        public Builder sizeResId(@DimenRes int sizeId) {
            sizeRes = sizeId;
            return this;
        }

        public Builder marginResId(@DimenRes int leftMarginId, @DimenRes int rightMarginId) {
            leftMarginRes = leftMarginId;
            rightMarginRes = rightMarginId;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
