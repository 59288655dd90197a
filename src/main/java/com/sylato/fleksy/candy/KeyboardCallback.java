/*
 * Declares a single callback that receives a keyboard layout when it is selected.
 */
package com.sylato.fleksy.candy;

import com.sylato.fleksy.gesture.KeyboardLayout;

public interface KeyboardCallback {

  void onKeyboardSelected(KeyboardLayout key);
}
