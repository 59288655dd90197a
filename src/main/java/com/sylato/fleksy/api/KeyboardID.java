/*
 * Keyboard identifiers in a fixed order; the last constant's ordinal, 14, equals the number of
 * constants listed before it.
 */
package com.sylato.fleksy.api;

public enum KeyboardID {

    FLKeyboardID_QWERTY_LOWER,
    FLKeyboardID_QWERTY_UPPER,
    FLKeyboardID_NUMBERS,
    FLKeyboardID_SYMBOLS,
    FLKeyboardID_QWERTY_AC_OFF,
    FLKeyboardID_EMOJIS,
    FLKeyboardID_NUMBER_PAD,
    FLKeyboardID_NUMBER_PAD_SYMBOLS,
    FLKeyboardID_SHIFT_1,
    FLKeyboardID_SHIFT_2,
    FLKeyboardID_SHIFT_3,
    FLKeyboardID_NUMBERS_IOS,
    FLKeyboardID_SYMBOLS_IOS,
    FLKeyboardID_TEMP,
    FLKeyboardID_NUMBER_OF_KEYBOARDS
}
