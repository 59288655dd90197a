/*
 * Paints a horizontal band with a crack strip above and below it, a sliding gradient, and two
 * icons in the row under the band at its far left and far right. layoutShape turns the bounds, row
 * height and top offset into fixed rectangles. draw reuses those rectangles each frame, together
 * with state set from outside: shift fractions that slide the gradient, alphas for the gradient
 * and the overall fade, and an active key whose icon is drawn at its own scale and alpha. Incoming
 * key states are copied into a fixed pair of slots, matched by type.
 */
package com.sylato.fleksy.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.candy.ThemeManager;
import com.sylato.fleksy.gesture.KeyState;
import com.sylato.fleksy.utils.FLVars;
import com.sylato.fleksy.utils.FleksyUtils;
import com.sylato.fleksy.utils.KeyType;

public final class KeyboardDrawable extends PaintedDrawable {
    public final String tag = "KeyboardDrawable";

    /**
     * Only collapsed is read while drawing, and expand and collapse keep the two flags opposite;
     * both start false, which draws the same as expanded.
     */
    public boolean expanded; //toggle
    public boolean collapsed; //toggle
    /**
     * Icon scale used for every key that is not active.
     */
    private final float scaleBase = 1;
    private int backgroundColor;
    private int topCrackColor;
    private int bottomCrackColor;
    /**
     * Row height and top offset take effect only at the next layoutShape.
     */
    private float rowHeight = 0;
    private float offset = 0;
    /**
     * Fractions of the band's width and height by which the gradient slides; shiftX 0.5 on an 800
     * px band moves it 400 px.
     */
    private float shiftX = 0;
    private float shiftY = 0;
    /**
     * Alpha of the gradient paint; it is set directly, so the cropLevel fade does not apply to it.
     */
    private int crackAlpha = 255;
    private final Rect fullRect = new Rect();
    private final RectF backRect = new RectF();
    private final RectF topRect = new RectF();
    private final RectF bottomRect = new RectF();
    private final Rect center = new Rect();
    /**
     * Alpha fraction and scale applied only to the icon whose type matches currentKey.
     */
    private float activeAlpha = 0;
    private float activeScale = 0;
    /**
     * Fade fraction that applyColor multiplies into the alpha of the band and crack colours.
     */
    private float cropLevel = 1;
    private KeyType currentKey = KeyType.UNDEFINED;
    /**
     * Two icon cells, paired by index with the two geometry slots.
     */
    private final RectF[] keyBounds = new RectF[] { new RectF(), new RectF() };
    private final KeyState[] geometry = new KeyState[] { new KeyState(), new KeyState() };
    /**
     * Gradient stops; the end stops stay 0 (transparent) and setGradientColors fills the five
     * inner ones, so the gradient fades out at both ends. Until then every stop is 0 and nothing
     * visible is drawn.
     */
    private final int[] gradient = new int[] { 0, 0, 0, 0, 0, 0, 0 };
    private final RectF gapRect = new RectF();
    private final RectF gradientRect = new RectF();
    private ThemeManager theme;

    public KeyboardDrawable(Context context) {
        super();
        theme = ThemeManager.getInstance(context);

        setColors(R.string.theme_crack, R.string.theme_homerow);
    }

    /**
     * index selects one of the two geometry slots, so it must be 0 or 1. kind is capped at 1: a
     * kind of 0.4 gives scale 1.4, and any kind of 1 or more gives 2.
     */
    public final void activateKey(final int index, final float kind) {
        currentKey = geometry[index].type;
        activeScale = scaleBase + Math.min(kind, 1f);
        activeAlpha = 1f;
    }

    public final void setActiveAlpha(final float value) {
        activeAlpha = value;
    }

    public final void clearActiveKey() {
        currentKey = KeyType.UNDEFINED;
        activeAlpha = 0f;
        activeScale = 1f;
    }

    /**
     * Copies into the first slot whose type matches; states of any other type are ignored.
     */
    public final void updateKeyState(final KeyState state) {
        for(int i = 0; i < geometry.length; i++) {
            final KeyState g = geometry[i];
            if(g.type.equals(state.type)) {
                g.copyFrom(state);

                break;
            }
        }
    }

    /**
     * Copies by position; entries in data beyond the second are ignored, and a shorter array
     * leaves the remaining slot unchanged.
     */
    public final void setKeyStates(final KeyState[] data) {
        for(int i = 0; i < geometry.length && i < data.length; i++) {
            geometry[i].copyFrom(data[i]);
        }
    }

    /**
     * Both arguments are theme resource ids resolved right away, unlike the crack setters below,
     * which take colour values.
     */
    public final void setColors(final int crackCol, final int bodyCol) {
        backgroundColor = theme.getThemeColor(bodyCol);
        topCrackColor = theme.getThemeColor(crackCol);
        bottomCrackColor = theme.getThemeColor(crackCol);
    }

    public final void setRowHeight(final float height) {
        rowHeight = height;
    }

    public final void setTopOffset(final float offset) {
        this.offset = offset;
    }

    @Override
    protected final void layoutShape(final Rect bounds) {
        final int crack = FLVars.getCrackSize();

        // The band is one row tall and starts one row below the top plus the offset; top 0, row
        // height 100 and offset 20 give a band from 120 to 220.
        backRect.set(
                bounds.left,
                bounds.top + rowHeight + offset,
                bounds.right,
                offset + bounds.top + rowHeight * 2f
        );

        center.set(
                (int) backRect.left,
                (int) backRect.centerY() - (int)(rowHeight * 1.5f),
                (int) backRect.right,
                (int) backRect.centerY() + (int)(rowHeight * 1.5f)
        );

        topRect.set(
                bounds.left,
                backRect.top - crack,
                bounds.right,
                backRect.top
        );

        bottomRect.set(
                bounds.left,
                backRect.bottom,
                bounds.right,
                backRect.bottom + crack
        );

        final float PADDING_KEYS = 1f;

        float sl = bounds.left;
        // Icon cells are an eighth of the width and the second starts seven cells to the right;
        // with width 800 the icons sit in 0–100 and 700–800 of the row below the band.
        final float keyWidth = bounds.width() / 8f;
        final float shift2 = 7;

        for(int i = 0; i < keyBounds.length; i++) {

            final RectF k = keyBounds[i];

            k.set(FleksyUtils.createSquareRect(sl, backRect.bottom, sl + keyWidth, backRect.bottom + rowHeight, PADDING_KEYS));

            sl += (shift2 * keyWidth);
        }

        // Spans both crack strips and the band between them, across the full width.
        gapRect.set(bounds.left, topRect.top, bounds.right, bottomRect.bottom);

        // gradient area reaching well beyond the key row
        gradientRect.left      = backRect.centerX() - backRect.width() * 1.5f;
        gradientRect.top       = backRect.centerY() - backRect.height() * 2;
        gradientRect.right     = backRect.centerX() + backRect.width() * 1.5f;
        gradientRect.bottom    = backRect.centerY() + backRect.height() * 2;

        fullRect.set((int) backRect.left, (int) (backRect.top - rowHeight), (int) backRect.right, (int) (backRect.bottom + rowHeight));
    }

    public final void setFadeAlpha(float alpha)
    {
        cropLevel = alpha;
    }

    /**
     * setColor replaces the paint's alpha with the colour's own, then cropLevel scales it; an
     * opaque colour with cropLevel 0.5 gives alpha 127.
     */
    private void applyColor(final int color) {
        paint.setColor(color);
        paint.setAlpha((int)(paint.getAlpha() * cropLevel));
    }

    @Override
    public final void draw(final Canvas c) {
        applyColor(backgroundColor);

        // fill the area
        c.drawRect(backRect, paint);

        applyColor(topCrackColor);
        c.drawRect(topRect, paint);

        applyColor(bottomCrackColor);
        c.drawRect(bottomRect, paint);

        // The save and restore pair removes the clip set below before the icons are drawn.
        c.save();
        {

            // Shift in pixels, taken from the fractions set by setShiftX and setShiftY.
            final float w = (backRect.width() * shiftX);
            final float h = (backRect.height() * shiftY);

            if(theme.isFreeTheme()){
                // When collapsed the gradient slides vertically, otherwise horizontally; MIRROR
                // tiling keeps the pattern continuous however far it shifts.
                if(collapsed){
                    paint.setShader(new LinearGradient(
                            0,
                            gradientRect.top + h,
                            0,
                            gradientRect.bottom + h,
                            gradient,
                            null,
                            Shader.TileMode.MIRROR));
                }
                else{
                    paint.setShader(new LinearGradient(
                            gradientRect.left + w,
                            0,
                            gradientRect.right + w,
                            0,
                            gradient,
                            null,
                            Shader.TileMode.MIRROR));
                }
                paint.setAlpha(crackAlpha);
                // Free themes show the gradient only inside the band.
                c.clipRect(backRect, Region.Op.INTERSECT);
                c.drawRect(
                        gradientRect. left + w,
                        gradientRect.top + h,
                        gradientRect.right + w,
                        gradientRect.bottom + h,
                        paint
                );
            }
            else {
                paint.setShader(new LinearGradient(
                        gapRect.left + w,
                        0,
                        gapRect.right + w,
                        0,
                        gradient,
                        null,
                        Shader.TileMode.MIRROR));
                paint.setAlpha(crackAlpha);
                // Other themes show it only outside the band, over the two crack strips, and it
                // slides sideways only.
                c.clipRect(backRect, Region.Op.DIFFERENCE);
                c.drawRect(
                        gapRect. left + w,
                        gapRect.top,
                        gapRect.right +  w,
                        gapRect.bottom,
                        paint
                );
            }
            // Cleared so that the next fill, starting with the band on the following frame, does
            // not use the gradient.
            paint.setShader(null);
        }

        c.restore();

        final int keyTextColor = theme.getThemeColor(R.string.theme_letters);

        for(int i = 0; i < geometry.length && i < keyBounds.length; i++) {

            final KeyState g = geometry[i];

            final TextKeyDrawable t = g.icon;
            if(t == null) {
                continue;
            }

            final RectF k = keyBounds[i];

            final boolean currentText = g.type.equals(currentKey);

            t.setColorFilter(keyTextColor, PorterDuff.Mode.SRC_ATOP);
            // The active key uses activeAlpha; every other key uses its state's offset as the
            // alpha fraction, so 0.5 gives 127.
            t.setAlpha((int)(255f * ((currentText) ? activeAlpha : g.offset)));

            final float scale = (currentText) ? activeScale : scaleBase;

            // The active key's box and its text both grow by the same scale around the same cell.
            t.setBounds(FleksyUtils.squareRectFrom(k, scale));
            t.fitTextScale((currentText) ? activeScale : 1f);
            t.draw(c);
        }

    }

    public final void expand() {
        collapsed = false;
        expanded = true;
    }

    public final void collapse() {
        expanded = false;
        collapsed = true;
    }
    public final void setShiftX(final float value) {
        shiftX = value;
    }

    public final void setShiftY(final float value) {
        shiftY = value;
    }

    public final int getGradientAlpha() {
        return crackAlpha;
    }

    public final void setGradientAlpha(final int value) {
        crackAlpha = value;
    }

    public final int getTopCrackColor() {
        return topCrackColor;
    }

    public final void setTopCrackColor(final int color) {
        topCrackColor = color;
    }

    public final int getBottomCrackColor() {
        return bottomCrackColor;
    }

    public final void setBottomCrackColor(final int color) {
        bottomCrackColor = color;
    }

    /**
     * Takes a colour value for both strips and overrides what setColors resolved until either is
     * called again.
     */
    public final void setCrackColors(final int color){
        topCrackColor = color;
        bottomCrackColor = color;
    }

    /**
     * Takes a theme resource id, resolves it and copies it into each inner stop.
     */
    public final void setGradientColors(final int color) {
        for(int i = 1; i < gradient.length - 1; i++) {
            gradient[i] = theme.getThemeColor(color);
        }
    }
}
