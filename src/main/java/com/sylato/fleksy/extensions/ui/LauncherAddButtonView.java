/*
 * A plain view that draws the launcher's add glyph, a TextKeyDrawable whose bounds are reset to
 * the whole view on every size change.
 */
package com.sylato.fleksy.extensions.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.sylato.fleksy.drawing.TextKeyDrawable;

final class LauncherAddButtonView extends View
{
    final TextKeyDrawable icon;
    final LauncherExtensionView owner;

    LauncherAddButtonView(LauncherExtensionView owner,
            Context context, TextKeyDrawable icon)
    {
        super(context);
        this.owner = owner;
        this.icon = icon;
    }

    @Override
    protected final void onDraw(Canvas canvas)
    {
        icon.draw(canvas);
    }

    @Override
    protected final void onSizeChanged(int w, int h, int prew, int preh)
    {
        super.onSizeChanged(w, h, prew, preh);
        // Without this the drawable keeps its old bounds and draws at the old size.
        icon.setBounds(0, 0, w, h);
    }
}
