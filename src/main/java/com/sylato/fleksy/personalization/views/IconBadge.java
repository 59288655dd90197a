/*
 * Draws a settings badge: a filled anti-aliased circle in a colour resource, with a text glyph
 * drawable painted over it in the same square.
 */
package com.sylato.fleksy.personalization.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.sylato.fleksy.drawing.TextKeyDrawable;

final class IconBadge extends View
{
    final PreferenceRow row;
    final TextKeyDrawable drawable;
    final int iconRes;
    final float radius;

    IconBadge(PreferenceRow preferenceRow, Context context, int bgRes, float radius, TextKeyDrawable drawable)
    {
        super(context);
        row = preferenceRow;
        iconRes = bgRes;
        this.radius = radius;
        this.drawable = drawable;
    }

    @Override
    protected final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(iconRes));
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Centre and radius are equal, so the circle touches the view's top and left edges.
        canvas.drawCircle(radius, radius, radius, paint);

        int r = (int)radius;
        // The bounds are the circle's square with the radius truncated: 51.2 gives r 51 and a 102
        // by 102 box.
        drawable.setBounds(0, 0, r * 2, r * 2);
        drawable.draw(canvas);
    }
}
