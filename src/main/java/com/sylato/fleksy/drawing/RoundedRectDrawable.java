/*
 * Fills its bounds with a rounded rectangle in the inherited paint. The corner radius is either
 * fixed at construction or worked out again each time the bounds change. onBoundsChange copies the
 * bounds into a float rect and sets the radius, and draw reads both of them, drawing nothing while
 * the inherited visible flag is off.
 */
package com.sylato.fleksy.drawing;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;

public final class RoundedRectDrawable extends PaintedDrawable
{
   private float cornerRadius;
   private final float fixedCornerRadius;
   private RectF bounds;

   public RoundedRectDrawable()
   {
      this(-1);
   }

   private RoundedRectDrawable(int color)
   {
      this(-1, -1.0F);
   }

    public RoundedRectDrawable(int color, float fixedCornerRadius)
   {
      super(color, 0.0F, true);
      // A value of zero or less means no fixed radius. The no-argument constructor reaches here
      // with -1.0F.
      this.fixedCornerRadius = fixedCornerRadius;
      this.bounds = new RectF();
   }

   @Override
   protected final void onBoundsChange(Rect bounds)
   {
      super.onBoundsChange(bounds);
      // draw reads this float copy, so the rect stays empty until the first bounds change. For
      // example, 200x60 bounds with no fixed radius give a radius of 60 / 10 = 6.
      this.bounds.set(bounds);
      // Without a fixed radius, the corners take a tenth of the shorter side
      this.cornerRadius = this.fixedCornerRadius > 0.0F ? this.fixedCornerRadius : (this.bounds.width() > this.bounds.height() ? this.bounds.height() / 10.0F : this.bounds.width() / 10.0F);
   }

   @Override
   protected final void layoutShape(Rect bounds)
   {
   }

   @Override
   public final void draw(Canvas canvas)
   {
      if (this.visible)
      {
         canvas.drawRoundRect(this.bounds, this.cornerRadius, this.cornerRadius, this.paint);
      }
   }

   @Override
   public final int getOpacity()
   {
      return PixelFormat.UNKNOWN;
   }

   @Override
   public final void setAlpha(int alpha)
   {
   }

   @Override
   public final void setColorFilter(ColorFilter cf)
   {
   }
}
