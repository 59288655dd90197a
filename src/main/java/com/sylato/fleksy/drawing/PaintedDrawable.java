/*
 * Base for the custom drawables. It owns an anti-aliased fill Paint and a Path, and on every
 * bounds change it clears the path and calls layoutShape so a subclass can rebuild its geometry
 * for the new size. The base draw fills that path while visible. Subclasses that override draw
 * read the pressed and highlighted flags to choose their colours.
 */
package com.sylato.fleksy.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** Abstract Drawable object to produce shape trough a Paint object */
public abstract class PaintedDrawable extends Drawable {

    private Drawable overlay = null; // drawable to be displayed over the shape
    /**
     * Shared with subclasses, which set its colour and shader directly, so those settings carry
     * over between draws.
     */
    protected final Paint paint;    // used to show shape in the canvas
    protected final Path path;      // used to produce the given shape
    protected String label;
    protected float scale = 1;
    /**
     * Only stored here; each subclass's draw decides what these flags change.
     */
    protected boolean pressed = false;
    protected boolean highlighted = false;
    /**
     * Checked only by this class's own draw.
     */
    boolean visible = true;         // use this to "hide" the shape

    protected abstract void layoutShape(Rect rect);

    public PaintedDrawable(int startingColor, float startingScale, boolean startVisible) {
        paint = new Paint();
        path = new Path();

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(startingColor);

        scale = startingScale;
        visible = startVisible;
    }

    public PaintedDrawable() {
        this(Color.TRANSPARENT, 1, true);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        if(hasOverlay()){
            overlay.setBounds(bounds);
        }

        // Reset before layoutShape so a subclass always appends to an empty path.
        path.reset();
        layoutShape(bounds);
    }

    @Override
    public void draw(Canvas c) {
        if (visible) {
            c.drawPath(path, paint);

            if(hasOverlay()){

                overlay.draw(c);

            }
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void setAlpha(int alpha) {
        // A subclass that calls setColor on this paint during draw replaces this alpha with the
        // colour's own.
        paint.setAlpha(alpha);

        if(hasOverlay()){
            overlay.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);

        if(hasOverlay()){
            overlay.setColorFilter(cf);
        }
    }

    public final void setFillColor(int color) {
        paint.setColor(color);
    }

    public final void setTextAlign(Paint.Align align) {
        paint.setTextAlign(align);
    }

    public final void setFakeBold(boolean value) {
        paint.setFakeBoldText(value);
    }

    public final boolean isFakeBold() {
        return paint.isFakeBoldText();
    }

    public final void setLabel(String text) {
        label = text;
    }

    public final Paint getPaint()
    {
        return paint;
    }

    public final void setTextSize(float size){
        paint.setTextSize(size);
    }

    public final void setPressed(boolean value){
        pressed = value;
    }

    public final void setHighlighted(boolean value){
        highlighted = value;
    }

    private boolean hasOverlay(){

        if(overlay != null){
            return true;
        }

        return false;
    }

}
