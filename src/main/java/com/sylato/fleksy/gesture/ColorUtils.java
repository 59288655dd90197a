/*
 * Makes colour decisions for key drawing. An instance holds fixed channel levels, a random source,
 * and mutable alpha values and state flags. applyState maps a pressed flag to an alpha and a
 * shadow value, and setAlphas also copies the shadow value into highlightAlpha. The static helpers
 * keep no state: one picks an accent colour from a bitmap's main diagonal, and the other decides
 * whether a set of colours is light on average.
 */
package com.sylato.fleksy.gesture;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.Random;

public final class ColorUtils
{
   public final Random random = new Random();
   public final int darkLevel;
   public final int lightLevel;
   public final int noLevel;
   public final int midLevel;
   public float alpha;
   public float shadowAlpha;
   public float highlightAlpha;
   public boolean highlighted;
   public boolean selected;
   public boolean pressed;

   public ColorUtils()
   {
      this.darkLevel = 25;
      this.lightLevel = 255;
      this.noLevel = 0;
      this.midLevel = 80;
   }

   /**
    * The rainbow step for when no channel has reached max: red climbs by 25, never past max, so a
    * later step finds a peaked channel and the wheel turns from there.
    */
   public final void forwardLoop(int max, int min)
   {
      // Adds 25 to alpha and clamps the result between min and max; for example, alpha 240 with
      // max 255 gives 255. If min is greater than max, min wins.
      this.alpha = Math.max(Math.min(this.alpha + 25.0F, (float) max), (float) min);
   }

   public static int getAlphaForState(boolean isPressed)
   {
      return isPressed ? 255 : 175;
   }

   public static int getShadowForState(boolean isPressed)
   {
      return isPressed ? 80 : 0;
   }

   public final void applyState(boolean isPressed)
   {
      // Pressed gives alpha 255 with shadow and highlight 80. Released gives alpha 175 with shadow
      // and highlight 0.
      this.setAlphas(getAlphaForState(isPressed), getShadowForState(isPressed));
   }

   public final void setAlphas(int alpha, int shadowAlpha)
   {
      this.alpha = (float) alpha;
      this.highlightAlpha = this.shadowAlpha = (float) shadowAlpha;
   }

   /**
    * A colour counts as grey when every channel lies within 17 of the channel mean. (120,110,100)
    * has mean 110 and passes; (200,50,50) has mean 100 and fails.
    */
   private static boolean isGrayscale(float r, float g, float b)
   {
      float average = (r + g + b) / 3.0F;
      return Math.abs(r - average) < 17.0F && Math.abs(g - average) < 17.0F && Math.abs(b - average) < 17.0F;
   }

   // Averages the coloured pixels on the bitmap's diagonal; falls back to light or dark grey for grey images
   public static int getBitmapAccentColor(Drawable drawable)
   {
      int colorValue = Color.rgb(20, 20, 20);
      try
      {
         Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
         int lightThreshold = 127;
         long totalRed = 0L, totalGreen = 0L, totalBlue = 0L;
         int colorCount = 0;
         int lightPixels = 0, darkPixels = 0;

         // Only the main diagonal is sampled, which is min(width, height) pixels; a 100x40 bitmap
         // reads (0,0) through (39,39). Grey pixels vote light when their red channel is above
         // 127.
         for (int index = 0; index < bitmap.getWidth() && index < bitmap.getHeight(); ++index)
         {
            int pixelColor = bitmap.getPixel(index, index);
            long red = Color.red(pixelColor);
            long green = Color.green(pixelColor);
            long blue = Color.blue(pixelColor);

            if (red == green && green == blue || isGrayscale(red, green, blue))
            {
               if (red > lightThreshold)
               {
                  ++lightPixels;
               }
               else
               {
                  ++darkPixels;
               }
            }
            else
            {
               ++colorCount;
               totalRed += red;
               totalGreen += green;
               totalBlue += blue;
            }
         }

         // When there are no coloured pixels, light grey needs a strict majority of light votes. A
         // tie, including an empty diagonal, gives dark grey.
         if (colorCount == 0)
         {
            if (lightPixels > darkPixels)
            {
               colorValue = Color.rgb(225, 225, 225);
            }
            else
            {
               colorValue = Color.rgb(20, 20, 20);
            }
         }
         else
         {
            long averageRed = totalRed / colorCount;
            long averageGreen = totalGreen / colorCount;
            long averageBlue = totalBlue / colorCount;

            // Coloured pixels can still average to grey: one pure red, one pure green and one pure
            // blue average to (85,85,85). In that case the light or dark vote decides.
            if (isGrayscale(averageRed, averageGreen, averageBlue))
            {
               if (lightPixels > darkPixels)
               {
                  colorValue = Color.rgb(225, 225, 225);
               }
               else
               {
                  colorValue = Color.rgb(20, 20, 20);
               }
            }
            else
            {
               colorValue = Color.rgb((int) averageRed, (int) averageGreen, (int) averageBlue);
            }
         }
      }
      catch (ClassCastException exception)
      {
         // Reached when the drawable is not a BitmapDrawable; the result is the same dark grey as
         // the default.
         exception.printStackTrace();
         colorValue = Color.rgb(20, 20, 20);
      }

      return colorValue;
   }

   public static boolean isLight(int... colors)
   {
      boolean isLightTheme = false;

      if (colors.length > 0)
      {
         int totalBrightness = 0;
         for (int color : colors)
         {
            totalBrightness += Color.red(color) + Color.green(color) + Color.blue(color);
         }

         // The sum is divided as integers before the comparison, so the mean channel must reach
         // 141: (141,141,141) is light and (140,140,140) is not. Alpha is ignored, and an empty
         // argument list returns false.
         if ((float) (totalBrightness / (colors.length * 3)) > 140.25F)
         {
            isLightTheme = true;
         }
      }

      return isLightTheme;
   }
}
