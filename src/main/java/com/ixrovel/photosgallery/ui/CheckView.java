/*
 * Draws one circle sized to the view, filled or outlined according to the checked flag. setChecked
 * invalidates the view so the next onDraw shows the new state.
 */
package com.ixrovel.photosgallery.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The selection mark of a list or grid item: a filled circle when checked, a ring when not.
 */
public class CheckView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;

    public CheckView(Context context) {
        super(context);
    }

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 40 by 40 view the radius is 20 and the stroke 4. The circle is drawn at radius 16,
        // so the outlined ring spans 14 to 18 and stays inside the bounds.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float stroke = radius / 5f;
        paint.setStrokeWidth(stroke);
        paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setColor(checked ? Color.parseColor("#1E88E5") : Color.WHITE);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - stroke, paint);
    }
}
