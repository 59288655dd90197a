package com.sylato.fleksy.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.sylato.fleksy.candy.FontManager;
import com.sylato.fleksy.candy.FontType;
import com.sylato.fleksy.drawing.TextKeyDrawable;

/**
 * Draws one label through a TextKeyDrawable and fills its parent. The text
 * shrinks to fit a share of the width.
 */
public class FittedTextView extends View {
    protected final TextKeyDrawable label;
    private final float maxWidthRatio;

    public FittedTextView(Context context, String labelText, float maxWidthRatio, float labelRatio, FontType fontType) {
        super(context);
        this.maxWidthRatio = maxWidthRatio;
        this.label = new TextKeyDrawable(0, labelText, labelRatio, FontManager.getInstance(context).getTypeface(fontType));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The color is read from getLabelColor on every draw, so subclasses can override it.
        this.label.setFillColor(getLabelColor());
        this.label.draw(canvas);
    }

    protected int getLabelColor() {
        return this.label.getPaint().getColor();
    }

    @Override
    protected void onSizeChanged(int width, int height, int previousWidth, int previousHeight) {
        super.onSizeChanged(width, height, previousWidth, previousHeight);
        this.label.setBounds(0, 0, width, height);
        // Shrink the text until it fits within the allowed share of the width.
        while (this.label.getTextWidth() > ((float) width) * this.maxWidthRatio) {
            this.label.shrinkText();
        }
    }
}
