/*
 * Paint subclass that sets its color through a one-color ColorStateList and draws a glow as an
 * unoffset shadow layer.
 */
package com.sylato.fleksy.utils;

import android.content.res.ColorStateList;
import android.graphics.Paint;

public final class TintedPaint extends Paint {

    private ColorStateList mColorStateList;

    public final void setTintForStates(int color, int[] states) {
        mColorStateList = ColorStateList.valueOf(color);
        // valueOf builds a list with the same color for every state, so newColor is always the
        // color passed in.
        int newColor = mColorStateList.getColorForState(states, -1);

        // setColor is skipped when the color is already set.
        if (getColor() != newColor) {
            setColor(newColor);
        }
    }

    public final void setGlowColor(int color) {
        // Blur radius 10 with zero offsets puts the glow evenly around the drawn shape.
        setShadowLayer(10f, 0f, 0f, color);
    }
}
