/*
 * Draws one candy entry for a CandyPager with a TextKeyDrawable. The drawable takes its text size,
 * typeface and fake-bold setting from the pager's candyText when the page is built. The tag
 * "CandyPager" plus the index lets CandyPager.setCurrentItem find the page and invalidate it when
 * focus moves.
 */
package com.sylato.fleksy.gifs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.drawing.PaintedDrawable;
import com.sylato.fleksy.drawing.TextKeyDrawable;

class CandyPage extends View {

    final CandyPager pager;
    
    private final int index;
    
    protected final PaintedDrawable text;
    
    public CandyPage(CandyPager pager, Context context, int index, String candy) {
        super(context);
        this.pager = pager;
        
        // The size and typeface are copied only once, here. A later change to candyText reaches
        // the page only after the adapter rebuilds it.
        text = new TextKeyDrawable(0, candy, pager.candyText.getPaint().getTextSize(), pager.candyText.getPaint().getTypeface());
        text.setFakeBold(pager.candyText.isFakeBold());
        
        this.index = index;
        setTag("CandyPager" + index);
    }
    
    @SuppressLint("NewApi")
    @Override
    protected void onDraw(Canvas canvas) {
        // Focus is checked on every draw, so invalidating the page is enough to switch between the
        // focus color and the normal color.
        boolean focused = (index == pager.focusedIndex);
        int color = pager.themeManager.getThemeColor(focused ? R.string.theme_candyfocus : R.string.theme_candy);
        
        text.setFillColor(color);
        int alpha = Color.alpha(color);
        // The compound assignment turns the float product back into an int and truncates it. For
        // example, alpha 255 with alphaRatio 0.5 gives 127, while the focused page keeps 255.
        alpha *= focused ? 1f : pager.alphaRatio;
        text.setAlpha(alpha);
        
        text.draw(canvas);
    }
    
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth,
            int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The drawable's bounds cover the whole view and are updated on every resize.
        text.setBounds(0, 0, width, height);
    }
}
