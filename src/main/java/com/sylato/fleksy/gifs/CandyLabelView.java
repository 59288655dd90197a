/*
 * Draws a fitted text label whose color is the theme's letter color, read again each time the
 * label color is asked for.
 */
package com.sylato.fleksy.gifs;

import android.content.Context;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.candy.FontType;
import com.sylato.fleksy.candy.ThemeManager;
import com.sylato.fleksy.ui.widgets.FittedTextView;
import com.sylato.fleksy.utils.FLVars;

final class CandyLabelView extends FittedTextView {

    final SettingsPager owner;
    
    public CandyLabelView(SettingsPager owner, Context context, String text, float availableHeight) {
        // The 0.9f height ratio is fixed here whatever availableHeight is passed, and the minimum
        // size comes from FLVars.
        super(context, text, 0.9f, FLVars.getMinFontSize(), FontType.ANDROID);
        this.owner = owner;
    }

    @Override
    protected final int getLabelColor() {
        ThemeManager manager = ThemeManager.getInstance(getContext());
        return manager.getThemeColor(R.string.theme_letters);
    }

}
