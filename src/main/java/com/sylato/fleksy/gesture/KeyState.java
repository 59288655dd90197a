/*
 * Describes how a key is shown: its type, an optional text icon, a weight and offset, a
 * highlighted flag and a string resource id. Each constructor sets only the fields it takes.
 * Others keep their defaults: type UNDEFINED in the no-argument form, offset 0, highlighted false
 * and labelResId theme_letters.
 */
package com.sylato.fleksy.gesture;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.drawing.TextKeyDrawable;
import com.sylato.fleksy.utils.KeyType;

public final class KeyState
{
   public KeyType type;
   public TextKeyDrawable icon;
   public float weight = 0.0F;
   public float offset = 0.0F;
   public boolean highlighted = false;
   public int labelResId = R.string.theme_letters;

   public KeyState()
   {
      this.type = KeyType.UNDEFINED;
   }

   public KeyState(KeyType type, float weight)
   {
      this.type = type;
      this.weight = weight;
   }

   public KeyState(KeyType type, TextKeyDrawable icon, float offset, float weight, int labelResId)
   {
      this.type = type;
      this.icon = icon;
      this.offset = offset;
      this.weight = weight;
      this.labelResId = labelResId;
   }

   public KeyState(KeyType type, TextKeyDrawable icon, float weight, int labelResId)
   {
      this.type = type;
      this.icon = icon;
      this.weight = weight;
      this.labelResId = labelResId;
   }

   public KeyState(KeyType type, TextKeyDrawable icon, boolean highlighted, float weight, int labelResId)
   {
      this.type = type;
      this.icon = icon;
      this.highlighted = highlighted;
      this.weight = weight;
      this.labelResId = labelResId;
   }

   /**
    * Copies every field except highlighted, which keeps this object's value. The icon reference is
    * shared, not duplicated.
    */
   public final void copyFrom(KeyState other)
   {
      this.offset = other.offset;
      this.icon = other.icon;
      this.type = other.type;
      this.weight = other.weight;
      this.labelResId = other.labelResId;
   }
}
