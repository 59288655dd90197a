/*
 * A KeyView for the number strip whose measured height is always exactly scaleLarge of the maximum
 * font size, whatever the parent offers. The width spec passes through unchanged.
 */
package com.sylato.fleksy.extensions.ui;

import android.content.Context;
import android.view.View;

import com.sylato.fleksy.ui.widgets.KeyView;
import com.sylato.fleksy.utils.FLVars;

final class NumberKeyView extends KeyView
{
    final NumberExtensionView owner;

    NumberKeyView(NumberExtensionView numberExtensionView, Context context,
            String label)
    {
        super(context, label);
        owner = numberExtensionView;
    }

    @Override
    protected final void onMeasure(int w, int h)
    {
        super.onMeasure(w, View.MeasureSpec.makeMeasureSpec(
                KeyView.scaleLarge(FLVars.getMaxFontSize()), View.MeasureSpec.EXACTLY));
    }
}
