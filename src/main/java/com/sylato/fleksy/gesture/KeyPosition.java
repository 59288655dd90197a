/*
 * Records a key's row and column within a KeyboardLayout's rows, for lookup by label.
 */
package com.sylato.fleksy.gesture;

final class KeyPosition
{
   final KeyboardLayout layout;
   public int row;
   public int column;

   public KeyPosition(KeyboardLayout keyboardLayout, int row, int column)
   {
      this.layout = keyboardLayout;
      this.row = row;
      this.column = column;
   }
}
