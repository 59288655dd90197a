/*
 * Four keyboard sizes from large to tiny, plus a not-set value.
 */
package com.sylato.fleksy.api;

public enum KeyboardSize {

    FLKeyboardSize_LARGE,
    FLKeyboardSize_ORIGINAL,
    FLKeyboardSize_SMALL,
    FLKeyboardSize_TINY,
    FLKeyboardSize_NOT_SET

}
