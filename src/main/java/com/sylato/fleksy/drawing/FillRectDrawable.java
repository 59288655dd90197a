/*
 * Fills one rectangle with a theme colour, inset from its bounds on the left, top and right but
 * never at the bottom. While pressed or highlighted, it uses the theme's press colour instead.
 */
package com.sylato.fleksy.drawing;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.candy.ThemeManager;

public final class FillRectDrawable extends PaintedDrawable {

    private ThemeManager theme;
    /**
     * Theme resource id, resolved through the theme on every draw; the public constructor starts
     * it at the letters colour.
     */
    int idleColorRes;
    private final RectF bounds;
    /**
     * Read only in layoutShape, so a change shows after the next bounds change.
     */
    float topInset = 0, leftInset = 0, rightInset = 0;
    private FillRectDrawable(final ThemeManager theme, final int idleColorRes, final float leftInset, final float topInset, final float rightInset) {
        bounds = new RectF();

        this.theme = theme;
        this.idleColorRes = R.string.theme_letters;
        this.topInset = topInset;
        this.leftInset = leftInset;
        this.rightInset = rightInset;
    }

    public FillRectDrawable(final ThemeManager theme) {
        this(theme, R.string.theme_letters, 0, 0, 0);
    }

    @Override
    protected final void layoutShape(final Rect bounds) {

        this.bounds.set((float)bounds.left + leftInset,
                (float)bounds.top + topInset,
                (float)bounds.right - rightInset,
                (float)bounds.bottom);
    }

    @Override
    public final void draw(final Canvas c) {
        final int color = theme.getThemeColor((pressed || highlighted) ? R.string.theme_press_btn : idleColorRes);
        paint.setColor(color);

        c.drawRect(bounds, paint);
    }
}
