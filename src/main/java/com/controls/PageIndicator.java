/*
 * Draws one dot per page in a centred row, with the dot at activeIndex in the active colour;
 * onMeasure and onDraw use the same width formula so the row fits the measured size.
 */
package com.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.syvonex.R;

/**
 * A row of dots, one per page, with the active page's dot filled in the active colour.
 */
public class PageIndicator extends View {

    private int numPages;
    private int activeIndex;
    private final float radius;
    private final float gap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 4 dp and the gap 10 dp, scaled by density, e.g. 8 px and 20 px at density
        // 2.
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        gap = 10 * density;
    }

    public void setNumPages(int numPages) {
        this.numPages = numPages;
        // The page count changes the width, so a new layout pass is needed as well as a redraw;
        // setActiveIndex only redraws.
        requestLayout();
        invalidate();
    }

    public void setActiveIndex(int activeIndex) {
        this.activeIndex = activeIndex;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // E.g. 3 pages, radius 8 and gap 20 give 3*16 + 2*20 = 88 px plus padding; with 0 pages
        // the gap term clamps to 0.
        int width = (int) (numPages * 2 * radius + Math.max(0, numPages - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = numPages * 2 * radius + Math.max(0, numPages - 1) * gap;
        // x starts at the first dot's centre: left padding, plus half the spare width, plus one
        // radius.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < numPages; i++) {
            paint.setColor(ContextCompat.getColor(getContext(),
                    i == activeIndex ? R.color.page_indicator_active : R.color.page_indicator_inactive));
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + gap;
        }
    }
}
