/*
 * Draws a single row of buttons side by side, with a text label in the lower half of the space key
 * and a separate icon over the enter key. setKeys builds one KeyDisplay per incoming state and
 * lays each key out immediately. layoutShape lays the whole row out again whenever the drawable's
 * bounds change. Both go through layoutKey, which gives each key an x position and a width taken
 * from its weight. On every frame, draw reads the shared InputState to mark keys pressed or
 * highlighted, then paints the key backings, any key icons, the label and the enter icon, in that
 * order.
 */
package com.sylato.fleksy.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.controller.InputState;
import com.sylato.fleksy.candy.FontManager;
import com.sylato.fleksy.candy.FontType;
import com.sylato.fleksy.candy.ThemeManager;
import com.sylato.fleksy.gesture.KeyDisplay;
import com.sylato.fleksy.gesture.KeyState;
import com.sylato.fleksy.utils.FLVars;
import com.sylato.fleksy.utils.FleksyUtils;
import com.sylato.fleksy.utils.KeyType;

import java.util.ArrayList;

public final class ButtonsDrawable extends PaintedDrawable {

    public final String name = "ButtonsDrawable";
    private final ArrayList<KeyDisplay> keys;
    private final InputState keyboardState;
    /**
     * Text drawn in the lower half of the space key; layoutKey sets its bounds and overlayAlpha
     * sets its alpha at draw time.
     */
    private final TextKeyDrawable labelDrawable;
    /**
     * Icon drawn over the enter key; draw sets its bounds only when an enter key is present, so
     * otherwise it keeps whatever bounds it had last.
     */
    private final Drawable iconDrawable;
    /**
     * Copy of the bounds from the last layoutShape; layoutKey reads its width, top and bottom, so
     * keys laid out before the first bounds change get zero width.
     */
    private final RectF bounds;
    private final ThemeManager theme;
    /**
     * Alpha given to the space label on each draw; it starts at 0, so the label stays hidden until
     * this is set.
     */
    private int overlayAlpha = 0;

    private final int spacing = 2;
    /**
     * Fraction of the maximum font size used for the space label.
     */
    private final float labelScale = 0.75f;

    /**
     * Alpha given to the enter icon on each draw; it starts at 0 like overlayAlpha.
     */
    private int iconAlpha = 0;

    private final float gapScale = 0.5f;

    public final int getOverlayAlpha(){

        return overlayAlpha;
    }

    public final void setOverlayAlpha(int alpha){

        overlayAlpha = alpha;
    }

    public final int getIconAlpha(){

        return iconAlpha;
    }

    public final void setIconAlpha(int alpha){

        iconAlpha = alpha;
    }

    public ButtonsDrawable(final Context context, final InputState state) {

        keys = new ArrayList<>();
        bounds = new RectF();
        keyboardState = state;

        theme = ThemeManager.getInstance(context);

        iconDrawable = new TextKeyDrawable(theme.getThemeColor(R.string.theme_letters), theme.getString(R.string.icon_smile), FLVars.getMinFontSize(), FontManager.getInstance(context).getTypeface(FontType.ICONS_KEYBOARD));
        labelDrawable = new TextKeyDrawable(theme.getThemeColor(R.string.theme_letters), "., ", FLVars.getMaxFontSize() * labelScale, FontManager.getInstance(context).getTypeface(FontType.FLEKSY));
        labelDrawable.setTextAlign(Paint.Align.RIGHT);
    }

    /**
     * Returns a fresh array on each call, but the KeyDisplay objects in it are the ones this
     * drawable keeps using.
     */
    public final KeyDisplay[] getKeys() {
        return keys.toArray(new KeyDisplay[keys.size()]);
    }

    @Override
    protected final void layoutShape(final Rect bounds) {
        // Stored first because layoutKey measures every key against these bounds.
        this.bounds.set(bounds);
        int xpos = 0;
        for(int i = 0; i < keys.size(); i++) {
            // Passing the last index lets layoutKey drop the outer crack on the final key.
            xpos = layoutKey(i, xpos, keys.size() - 1);
        }
        labelDrawable.setTextSize(FLVars.getMaxFontSize() * labelScale);
    }

    @Override
    public final void draw(final Canvas c) {
        // Filling the whole row with the border colour first means the gaps left by the key insets
        // show that colour.
        paint.setColor(theme.getThemeColor(R.string.theme_border_btn));
        c.drawRect(bounds, paint);

        final int iconPaint = theme.getThemeColor(R.string.theme_letters);

        for(int i = 0; i < keys.size(); i++) {

            final KeyDisplay k = keys.get(i);

            final KeyType currentKey = keyboardState.getPressedKey();
            // A key is drawn pressed only while its type equals the key the input state reports as
            // pressed.
            final boolean shouldBePressed = (k.state.type.equals(currentKey));

            if (k.isReady()) {
                k.keyDrawable.setPressed(shouldBePressed);
                k.overlay.setPressed(shouldBePressed);
            }

            final boolean shouldHighLight = keyboardState.isKeyActive(k.state.type);
            if (k.isReady()) {
                k.keyDrawable.setHighlighted(shouldHighLight);
                k.overlay.setHighlighted(shouldHighLight);
            }

            // Free themes paint the overlay instead of the key drawable; both had their pressed
            // and highlight flags set above, so either one shows the current state.
            if (theme.isFreeTheme()){
                k.overlay.draw(c);
            }

            else {
                k.keyDrawable.draw(c);
            }

            if (k.hasIcon()) {
                k.state.icon.fitTextScale(1f);
                k.state.icon.draw(c);
            }

            // place the icon in the upper right quarter of the enter key
            if (k.hasType(KeyType.ENTER))
            {
                final Rect kb = k.bounds;
                // Example: key bounds (100, 0, 300, 80) give mid 200, right 300 and bottom 40, so
                // the square is fitted inside (200, 0, 300, 40).
                final int bottom = kb.bottom - kb.height() / 2;
                final int right = kb.left + kb.width();
                final int mid = kb.width() / 2 + kb.left;
                iconDrawable.setBounds(FleksyUtils.createSquareRect(mid, kb.top, right, bottom, 0.5f));
            }
        }

        labelDrawable.setFillColor(theme.getThemeColor(R.string.theme_letters));
        labelDrawable.setAlpha(overlayAlpha);
        labelDrawable.draw(c);

        // SRC_ATOP tints only the pixels the icon draws, recolouring it with the letters colour
        // while keeping its shape.
        iconDrawable.setColorFilter(iconPaint, PorterDuff.Mode.SRC_ATOP);
        iconDrawable.setAlpha(iconAlpha);
        iconDrawable.draw(c);
    }

    /**
     * Replaces the state of the first key whose type matches; with no match nothing changes, and a
     * later key of the same type is left untouched.
     */
    public final void updateKey(final KeyState incoming) {
        for(int i = 0; i < keys.size(); i++) {
            final KeyDisplay key = keys.get(i);

            // just check type, no interplay with anything else
            final boolean found = key.hasType(incoming.type);
            if(found) {
                key.setState(incoming);
            }

            if(found) {
                break;
            }
        }
    }

    /**
     * Keys are built only for indices present in both arrays, so the shorter array sets the count.
     */
    public final void setKeys(final KeyState[] stateArray, final int[] colorArray) {
        int xpos = 0;
        keys.clear();
        for(int i = 0; i < stateArray.length && i < colorArray.length; i++) {

            // The key must be in the list before layoutKey runs, since layoutKey looks it up by
            // index.
            keys.add(new KeyDisplay(theme, stateArray[i]));
            xpos = layoutKey(i, xpos, stateArray.length - 1);

            final KeyDisplay key = keys.get(i);
            final int color = colorArray[i];

            if (key.isReady()) {
                key.keyDrawable.idleColorRes = color;
                key.overlay.colorRes = color;
            }
        }
    }

    /**
     * Lays out the key at index, starting at xpos, and returns the x where the next key starts.
     * The width is the row width times the key's weight, rounded; for example, a 1000 px row with
     * weights 0.2, 0.6 and 0.2 gives keys at 0–200, 200–800 and 800–1000. pad is the index treated
     * as the last key.
     */
    private int layoutKey(final int index, final int xpos, final int pad) {

        final int crack = FLVars.getCrackSize();

        final float width = bounds.width();
        final int keyWidth = Math.round(width * keys.get(index).state.weight);
        if (keys.get(index).hasType(KeyType.SPACE))
        {
            // The space label takes the bottom half of the space key's column.
            final int top = (int)(bounds.top + bounds.height() / 2f);
            labelDrawable.setBounds(xpos, top, xpos + keyWidth, (int)bounds.bottom);
        }

        final KeyDisplay key = keys.get(index);

        // the first and last keys get no crack on their outer side
        key.keyDrawable.topInset = crack;
        // Inner sides get half a crack each, so two neighbours together leave one full crack; a
        // crack of 4 gives 2 px on each side of the seam.
        key.keyDrawable.leftInset = index == 0 ? 0 : crack / 2;
        key.keyDrawable.rightInset = index != pad ? crack / 2 : 0;
        // Insets are set before the setBounds calls below because the key and overlay read them
        // only while laying out on a bounds change.
        key.overlay.setInsetSize(crack);

        final Rect screen = new Rect(
                xpos,
                (int) bounds.top,
                xpos + keyWidth,
                (int)bounds.bottom
        );

        // key.bounds is updated even when the key is not ready, and draw places the enter icon
        // from it.
        key.bounds.set(screen);

        if (key.isReady()) {
            key.keyDrawable.setBounds(screen);
            key.overlay.setBounds(screen);
        }

        if(key.hasIcon()){
            // The key's own icon is fitted as a square inside the key rectangle.
            key.state.icon.setBounds(FleksyUtils.shrinkToSquare(screen, 1f));
        }

        return (xpos + keyWidth);
    }
}
