/*
 * Key orderings; createTemporaryKeyboard takes its order argument as an int.
 */
package com.sylato.fleksy.api;

public enum TempKeyboardOrder {

    FLTempKeyboardOrder_FORWARD,
    FLTempKeyboardOrder_REVERSE,
    FLTempKeyboardOrder_ALTERNATING

}
