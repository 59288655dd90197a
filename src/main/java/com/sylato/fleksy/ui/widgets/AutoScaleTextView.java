/*
 * A TextView that sets its paint flags, turns off font padding and applies the Android typeface
 * from FontManager when built, and applies that typeface again after every setInputType call.
 * fitTextSize searches for a text size that fits a given box. It measures with the view's own
 * paint, so it changes that paint's text size as it runs. The padding set through
 * setAutoScalePadding is the space the fit must leave free on both axes.
 */
package com.sylato.fleksy.ui.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.TextView;

import com.sylato.fleksy.candy.FontManager;
import com.sylato.fleksy.candy.FontType;

public class AutoScaleTextView extends TextView {
    public final String tag = "FLTextView";
    private int padding = 0;

    public AutoScaleTextView(Context context) {
        super(context);
        setPaintFlags(getPaintFlags() | 128);
        setIncludeFontPadding(false);
        setTypeface(FontManager.getInstance(context).getTypeface(FontType.ANDROID));
    }

    @Override
    public void setInputType(int type) {
        super.setInputType(type);
        setTypeface(FontManager.getInstance(getContext()).getTypeface(FontType.ANDROID));
    }

    public void setAutoScalePadding(int pad) {
        padding = pad;
    }

    /**
     * Starts at defaultSize and lowers the size one unit at a time. It returns the first size
     * whose layout is within view_width by view_height and leaves at least padding spare on each
     * axis. For example, with defaultSize 20, a box 100 wide, padding 10 and text 95 wide at size
     * 20, it steps down until the text is at most 90 wide. When it returns a found size, the paint
     * is left at that size.
     */
    public final float fitTextSize(float view_width, float view_height, float defaultSize) {
        String str = getText().toString();
        Rect textRect = new Rect();
        TextPaint txtPaint = getPaint();
        txtPaint.setTextSize(defaultSize);
        txtPaint.getTextBounds(str, 0, str.length(), textRect);
        // Text with empty bounds, such as an empty string, skips the search and keeps defaultSize.
        if (textRect.width() <= 0 || textRect.height() <= 0) {
            return defaultSize;
        }
        float testTextSize = defaultSize;
        // Step the text size down until the laid out text fits with the padding to spare.
        while (true) {
            TextPaint textPaint = getPaint();
            textPaint.setTextSize(testTextSize);
            Rect mTextRect = new Rect();
            String labelStr = getText().toString();
            textPaint.getTextBounds(labelStr, 0, labelStr.length(), mTextRect);
            // The layout width is the measured width of the text at this size, so the width check
            // compares that measured width with view_width.
            StaticLayout layout = new StaticLayout(getText(), textPaint, mTextRect.width(), Layout.Alignment.ALIGN_NORMAL, 0.0f, 0.0f, false);
            boolean layoutFits = layout.getHeight() <= view_height && layout.getWidth() <= view_width
                    && Math.abs(view_height - layout.getHeight()) >= padding
                    && Math.abs(view_width - layout.getWidth()) >= padding;
            if (layoutFits || !(testTextSize > 0.0f)) {
                break;
            }
            // Clamping at 0 ends the loop even when defaultSize is fractional, for example 2.5
            // steps to 1.5, then 0.5, then 0.
            testTextSize = Math.max(testTextSize - 1.0f, 0.0f);
        }
        // Reaching zero means no positive size fitted, so the paint is reset and defaultSize is
        // returned instead of zero.
        if (testTextSize <= 0.0f) {
            getPaint().setTextSize(defaultSize);
            return defaultSize;
        }
        return testTextSize;
    }
}
