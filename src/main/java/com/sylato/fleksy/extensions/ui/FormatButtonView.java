/*
 * Draws one format button as its background drawable with the icon label on top. Both drawables
 * are resized to the full view whenever its size changes, and the label's text scale is refitted
 * then.
 */
package com.sylato.fleksy.extensions.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.sylato.fleksy.drawing.RoundKeyDrawable;
import com.sylato.fleksy.drawing.TextKeyDrawable;

final class FormatButtonView extends View
{
    final RoundKeyDrawable background;
    final TextKeyDrawable  label;
    final FormatExtensionView owner;


    FormatButtonView(final FormatExtensionView owner,final Context context, final RoundKeyDrawable backgroundDrawable, final TextKeyDrawable labelDrawable)
    {
        super(context);
        this.owner = owner;
        background = backgroundDrawable;
        label = labelDrawable;
    }

    @Override
    protected final void onDraw(final Canvas canvas)
    {
        // Background first so the label paints over it.
        background.draw(canvas);
        label.draw(canvas);
    }

    @Override
    protected final void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        background.setBounds(0, 0, width, height);
        label.setBounds(0, 0, width, height);
        label.fitTextScale(1f);
    }
}
