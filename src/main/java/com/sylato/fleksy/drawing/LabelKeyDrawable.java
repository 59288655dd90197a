package com.sylato.fleksy.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.sylato.fleksy.utils.TintedPaint;

/** Drawable of a rounded rectangle with painted text in it */
public final class LabelKeyDrawable extends Drawable {

    public final String tag = "FLKeyDrawable";
    private final TintedPaint backgroundPaint;    // used to show the rectangle background
    private final TintedPaint labelPaint;         // used to show the text inside the background shape
    private final RectF bounds;     // inset bounds
    private boolean showLabel = true; // true to draw the text
    private boolean showBackground = true; // true to draw rectangle, false to only show text
    private int backgroundColor = Color.TRANSPARENT; // background color
    private int labelColor = Color.TRANSPARENT; // label color
    private int labelAltColor = Color.TRANSPARENT; // alternate label color
    private float viewWidth, viewHeight;
    private float labelRatio = .5f; // label size relative to view size
    private float labelScale = 1f; // scale applied to the label text size
    private float labelSize = 0f; // default size of label text
    private float fixedTextSize; // absolute size of label text to be used
    private String label = "X"; // text within shape

    /**
     * The label is centred horizontally. The background stays transparent until setBackgroundColor
     * is called.
     */
    public LabelKeyDrawable() {
        super();

        bounds = new RectF();

        backgroundPaint = new TintedPaint();
        labelPaint = new TintedPaint();

        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setSubpixelText(true);
        labelPaint.setAntiAlias(true);

        backgroundPaint.setColor(Color.TRANSPARENT);
        backgroundPaint.setTextAlign(Paint.Align.CENTER);
        backgroundPaint.setAntiAlias(true);
    }

    /**
     * Only the fields are reset here. The paints keep their current colour and alpha until the
     * setters run again, and the label text and fixed size are not touched.
     */
    public final void resetState()
    {
        // the state of a label is basically just all the properties that set up the state

        showLabel = true;
        showBackground = true;

        backgroundColor = Color.TRANSPARENT;
        labelColor = Color.TRANSPARENT;
        labelAltColor = Color.TRANSPARENT;

        labelRatio = 0.5f;
        labelScale = 1f;
    }

    @Override
    protected final void onBoundsChange(final Rect bounds) {
        super.onBoundsChange(bounds);

        // label depending on view size
        viewWidth = bounds.width();
        viewHeight = bounds.height();

        // ratio of text relative to view size
        labelSize = Math.min(viewWidth, viewHeight) * labelRatio;

        // A fixed size above 0 overrides the ratio; 0 or a negative value falls back to the ratio.
        if (fixedTextSize > 0f){ // absolute text size
            labelPaint.setTextSize(fixedTextSize);
        }
        else { // calculate text based on view size and ratio
            labelPaint.setTextSize(labelSize);
        }
        // The drawing bounds start at (0,0), so content is drawn at the canvas origin whatever the
        // left and top of getBounds() are.
        this.bounds.set(0, 0, viewWidth, viewHeight);
    }

    @Override
    public final void draw(final Canvas canvas) {

        if (showBackground) {
            // The corner radius is a tenth of labelSize, for example 4 for a labelSize of 40.
            canvas.drawRoundRect(bounds, labelSize / 10f, labelSize / 10f, backgroundPaint);
        }

        if (showLabel) {
            // size of text -- set it in case we have updated the labelScale
            if (fixedTextSize > 0f){
                // The size is set again on every draw so that changes to labelScale take effect
                // without a new bounds change.
                labelPaint.setTextSize(fixedTextSize * labelScale);
            }
            else {
                labelPaint.setTextSize(labelSize * labelScale);
            }

            final int x = (int) (viewWidth / 2f);
            // Ascent is negative, so this centres the glyphs vertically. Example: height 120,
            // ascent -30, descent 8 gives y = 60 + 11 = 71.
            final int y = (int) ((viewHeight / 2f - (labelPaint.descent() + labelPaint.ascent()) / 2f));

            canvas.drawText(label, x, y, labelPaint);
        }

    }

    public final void setFixedTextSize(final float size) {
        fixedTextSize = size;
    }

    /**
     * Scale 0.8 on width 100 gives dx 10 and bounds 10..90. Because of abs, 1.2 shrinks by the
     * same amount. The next bounds change overwrites this.
     */
    public final void setInsetScale(final float scaleX, final float scaleY) {

        float dx = viewWidth * Math.abs(1f-scaleX) / 2f;
        float dy = viewHeight * Math.abs(1f-scaleY) / 2f;

        bounds.set(dx, dy, viewWidth - dx, viewHeight - dy);
    }

    public final void setLabelRatio(final float ratio) {
        labelRatio = ratio;
        // labelSize is recomputed only after a layout has happened. Before that, the next
        // onBoundsChange uses the new ratio.
        if (labelSize > 0f){
            labelSize = Math.min(copyBounds().width(), copyBounds().height()) * labelRatio;
        }
    }

    public final void setShowLabel(final boolean value) {
        showLabel = value;
    }

    public final void setShowBackground(final boolean value){
        showBackground = value;
    }

    public final void setLabel(final String text) {
        label = text;
    }

    public final void setTypeface(final Typeface font)
    {
        labelPaint.setTypeface(font);
    }

    public final float getBackgroundAlpha(){
        // Converts paint alpha from 0..255 to a fraction from 0 to 1.
        return Math.min(1f, backgroundPaint.getAlpha() * 1f / 255f);
    }

    public final float getLabelAlpha(){
        return Math.min(1f, labelPaint.getAlpha() * 1f / 255f);
    }

    /**
     * When clear is true, the fraction is applied to full opacity; otherwise it is applied to
     * labelColor's own alpha. For example, alpha 128 with fraction 0.5 gives 64.
     */
    public final void setLabelAlpha(final float colorFraction, final boolean clear)
    {
        int alpha = (clear)? 255 : Color.alpha(labelColor);
        labelPaint.setAlpha((int)(alpha * colorFraction));
    }

    public final void setBackgroundAlpha(final float colorFraction, final boolean clear)
    {
        int alpha = (clear)? 255 : Color.alpha(backgroundColor);
        backgroundPaint.setAlpha((int)(alpha * colorFraction));
    }

    public final int getBackgroundColor(){
        return backgroundPaint.getColor();
    }

    public final void setBackgroundColor(final int color) {
        backgroundColor = color;
        // The current drawable state is passed along with the colour.
        backgroundPaint.setTintForStates(color, getState());
    }

    public final int getLabelColor(){
        return labelPaint.getColor();
    }

    public final void setLabelColor(final int color) {
        labelColor = color;
        labelPaint.setTintForStates(color, this.getState());
    }

    public final void setLabelAltColor(final int color) {
        labelAltColor = color;
        labelPaint.setGlowColor(color);
    }

    public final float getLabelScale(){
        return labelScale;
    }

    public final void setLabelScale(final float scale){
        labelScale = scale;
    }

    @Override
    public final void setAlpha(int i) {
        // use the alpha of the individual paint
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        // use the colorFilter of the individual paint
    }

    @Override
    public final int getOpacity() {
        // TRANSLUCENT because the background and text may be partly transparent.
        return PixelFormat.TRANSLUCENT;
    }

    public final String getLabel()
    {
        return label;
    }
}
