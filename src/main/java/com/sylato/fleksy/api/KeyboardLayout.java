/*
 * Spacebar layouts; onChangeKeyboardLayout passes its spacebar state as an int.
 */
package com.sylato.fleksy.api;

public enum KeyboardLayout {

    FLKeyboardLayout_NO_SPACEBAR,
    FLKeyboardLayout_SPACEBAR,
    FLKeyboardLayout_NOT_SET

}
