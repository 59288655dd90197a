/*
 * Three alpha settings for the keyboard: full, transparent and not set.
 */
package com.sylato.fleksy.api;

public enum KeyboardAlpha{

    FLKeyboardAlpha_FULL,
    FLKeyboardAlpha_TRANSPARENT,
    FLKeyboardAlpha_NOT_SET
}
