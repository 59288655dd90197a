/*
 * Pairs a key's fill and overlay drawables with its bounds and current KeyState. setState takes a
 * new state only when it is a different object, since KeyState keeps Object identity equality. It
 * then fits any icon into a square derived from bounds, and passes the highlighted flag to the
 * overlay's setHatched.
 */
package com.sylato.fleksy.gesture;

import android.graphics.Rect;

import com.sylato.fleksy.candy.ThemeManager;
import com.sylato.fleksy.drawing.FillRectDrawable;
import com.sylato.fleksy.drawing.RoundKeyDrawable;
import com.sylato.fleksy.utils.FleksyUtils;
import com.sylato.fleksy.utils.KeyType;

public final class KeyDisplay
{
   /**
    * Callers fill this in place, and setState reads it only when it sizes the icon.
    */
   public final Rect bounds = new Rect();
   public RoundKeyDrawable overlay;
   public FillRectDrawable keyDrawable;
   public KeyState state = new KeyState();

   public KeyDisplay(ThemeManager themeManager, KeyState state)
   {
      this.keyDrawable = new FillRectDrawable(themeManager);
      this.overlay = new RoundKeyDrawable(themeManager);
      this.setState(state);
   }

    public final void setState(KeyState keyState)
   {
      // Passing the instance already held does nothing, even if its fields have since been
      // changed.
      if (!this.state.equals(keyState))
      {
         this.state = keyState;
         if (this.hasIcon())
         {
            keyState.icon.setBounds(FleksyUtils.shrinkToSquare(this.bounds, 1.0F));
         }

         this.overlay.setHatched(keyState.highlighted);
      }
   }

    public final boolean hasType(KeyType type)
   {
      return type.equals(this.state.type);
   }

   public final boolean hasIcon()
   {
      return this.state.icon != null;
   }

   public final boolean isReady()
   {
      return this.keyDrawable != null && this.overlay != null;
   }
}
