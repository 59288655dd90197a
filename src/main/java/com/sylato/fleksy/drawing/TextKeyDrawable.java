/*
 * Draws one text label centred in its bounds with the inherited paint, at a size derived from a
 * base size. The constructor fixes the label, base size, typeface and centre alignment.
 * layoutShape turns the paint's alignment into a horizontal offset, which draw adds to the centre
 * x. The scaling methods change only the paint's size and leave baseTextSize as given.
 */
package com.sylato.fleksy.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public final class TextKeyDrawable extends PaintedDrawable
{
   /**
    * setTextScale always multiplies this, so scales do not compound. shrinkText steps from the
    * current size instead.
    */
   private final float baseTextSize;
   private int textOffset;

   private TextKeyDrawable(int color, int rippleRadius, String label, float textSize, Typeface typeface)
   {
      super(color, 0.0F, true);
      this.textOffset = 0;
      this.baseTextSize = textSize;
      this.setLabel(label);
      this.paint.setTextSize(textSize);
      this.paint.setTypeface(typeface);
      this.paint.setTextAlign(Paint.Align.CENTER);
   }

   public TextKeyDrawable(int color, String label, float textSize, Typeface typeface)
   {
      this(color, 0, label, textSize, typeface);
   }

    public final Rect hasOverlay()
   {
      Rect bounds = new Rect();
      this.paint.getTextBounds(this.label, 0, this.label.length(), bounds);
      return bounds;
   }

   @Override
   protected final void layoutShape(Rect rect)
   {
      // The constructor sets CENTER, which gives offset 0. RIGHT moves the anchor half the width
      // to the right and LEFT half the width to the left; for example, a width of 80 gives +40 or
      // -40.
      switch (this.paint.getTextAlign()) {
          case RIGHT:
              this.textOffset = rect.width() / 2;
              break;
          case LEFT:
              this.textOffset = -rect.width() / 2;
              break;
          default:
              this.textOffset = 0;
              break;
      }
   }

   @Override
   public final void draw(Canvas canvas)
   {
      if (this.visible)
      {
         Rect bounds = this.copyBounds();
         int centerX = bounds.width() / 2;
         // The baseline sits below the half height by half of -(descent + ascent), since ascent is
         // negative. For example, height 100, ascent -30 and descent 8 give 50 - (-22 / 2) = 61.
         int centerY = (int) ((float) (bounds.height() / 2) - (this.paint.descent() + this.paint.ascent()) / 2.0F);
         canvas.drawText(this.label, (float)(centerX + bounds.left + this.textOffset), (float)(centerY + bounds.top), this.paint);
      }
   }

   public final void setTextScale(float scale)
   {
      this.paint.setTextSize(this.baseTextSize * scale);
   }

   /**
    * Scales like setTextScale; a word standing in for an icon glyph that is then wider than the
    * bounds is scaled down to their width. A label that fits keeps the scale.
    */
   public final void fitTextScale(float scale)
   {
      this.setTextScale(scale);
      float width = this.paint.measureText(this.label);
      // For example, scale 1 with bounds 40 wide and text measuring 50 calls setTextScale(1 * 40 /
      // 50), which is 0.8.
      if (width > this.getBounds().width()) this.setTextScale(scale * this.getBounds().width() / width);
   }

   public final void shrinkText()
   {
      // Steps one unit down from the current size, so repeated calls add up until setTextScale
      // starts again from the base.
      this.paint.setTextSize(this.paint.getTextSize() - 1.0F);
   }

   /**
    * This is the same measurement as hasOverlay, cut down to its width. getTextBounds gives the
    * glyphs' tight box, which can differ from the measureText advance that fitTextScale compares
    * with the bounds.
    */
   public final int getTextWidth()
   {
      Rect bounds = new Rect();
      this.paint.getTextBounds(this.label, 0, this.label.length(), bounds);
      return bounds.width();
   }
}
