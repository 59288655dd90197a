/*
 * An EditText that matches AutoScaleTextView's setup: the same paint flags, no font padding and
 * the Android typeface from FontManager. It applies that typeface again after each setInputType
 * call.
 */
package com.sylato.fleksy.ui.widgets;

import android.content.Context;
import android.widget.EditText;

import com.sylato.fleksy.candy.FontManager;
import com.sylato.fleksy.candy.FontType;

public class FontEditText extends EditText {
    public FontEditText(Context context) {
        super(context);
        setPaintFlags(getPaintFlags() | 128);
        setIncludeFontPadding(false);
        setTypeface(FontManager.getInstance(context).getTypeface(FontType.ANDROID));
    }

    @Override
    public void setInputType(int i) {
        super.setInputType(i);
        setTypeface(FontManager.getInstance(getContext()).getTypeface(FontType.ANDROID));
    }
}
