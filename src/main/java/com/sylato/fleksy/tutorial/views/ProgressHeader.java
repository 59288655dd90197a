/*
 * Draws page progress as evenly spaced circles on the vertical middle, joined by line segments.
 * Blue marks finished parts and light grey the rest. setPage stores the page and count and
 * invalidates; onDraw works out all positions from the current size and padding on each pass.
 */
package com.sylato.fleksy.tutorial.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.utils.FleksyUtils;

/**
 * A row of dots, one per tutorial page, joined by a line; the dots up to the current page are
 * filled.
 */
public final class ProgressHeader extends View {
    private final Paint donePaint;
    private final Paint todoPaint;
    private int page = 0;
    private int count = 0;

    public ProgressHeader(Context context) {
        super(context);
        this.donePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.donePaint.setColor(context.getResources().getColor(R.color.flblue));
        this.donePaint.setStrokeWidth(FleksyUtils.dpToPx(2));
        this.todoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.todoPaint.setColor(context.getResources().getColor(R.color.flgrey_light));
        this.todoPaint.setStrokeWidth(FleksyUtils.dpToPx(2));
    }

    /**
     * Shows page (counted from 0) of count pages.
     */
    public final void setPage(int page, int count) {
        this.page = page;
        this.count = count;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.count <= 0) {
            return;
        }
        // A quarter of the height, capped at 8 dp: a 40 px tall view at density 3 gets radius 10.
        float radius = Math.min(getHeight() / 4.0f, FleksyUtils.dpToPx(8));
        // Inset by the radius so the end circles are drawn whole inside the padding.
        float left = getPaddingLeft() + radius;
        float right = getWidth() - getPaddingRight() - radius;
        float y = getHeight() / 2.0f;
        // One page alone sits in the middle.
        float step = this.count > 1 ? (right - left) / (this.count - 1) : 0;
        if (this.count == 1) {
            left = getWidth() / 2.0f;
        }
        for (int i = 0; i < this.count - 1; i++) {
            // Segment i joins dot i and dot i+1 and is blue when i < page; page 2 fills segments 0
            // and 1.
            canvas.drawLine(left + i * step, y, left + (i + 1) * step, y, i < this.page ? this.donePaint : this.todoPaint);
        }
        for (int i = 0; i < this.count; i++) {
            // Dot i is blue when i <= page, so the current page counts as done.
            canvas.drawCircle(left + i * step, y, radius, i <= this.page ? this.donePaint : this.todoPaint);
        }
    }
}
