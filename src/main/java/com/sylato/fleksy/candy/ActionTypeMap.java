/*
 * Maps each KeyAction ordinal to a small case number, 1 through 10, so a switch can branch on a
 * dense int. The table is filled once by the static initializer when the class loads, and any
 * ordinal not listed keeps 0, which matches none of the numbered cases.
 */
package com.sylato.fleksy.candy;

import com.sylato.fleksy.utils.KeyAction;

// Ordinal lookup table used when switching over KeyAction values.
final class ActionTypeMap {
    /**
     * Sized by KeyAction.values().length so every ordinal is a valid index; for example the slot
     * at SHIFT's ordinal ends up holding 8.
     */
    static final int[] $SwitchMap$com$sylato$fleksy$utils$KeyAction = new int[KeyAction.values().length];

    static {
        // Each assignment has its own try, so a NoSuchFieldError for one constant leaves only that
        // slot at 0 and the remaining slots are still filled.
        try {
            $SwitchMap$com$sylato$fleksy$utils$KeyAction[KeyAction.SWIPE_RIGHT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$sylato$fleksy$utils$KeyAction[KeyAction.SWIPE_LEFT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$sylato$fleksy$utils$KeyAction[KeyAction.SWIPE_UP.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$sylato$fleksy$utils$KeyAction[KeyAction.SWIPE_DOWN.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$sylato$fleksy$utils$KeyAction[KeyAction.TOGGLE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$sylato$fleksy$utils$KeyAction[KeyAction.CHANGE_LAY_UP.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$sylato$fleksy$utils$KeyAction[KeyAction.CHANGE_LAY_DN.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$sylato$fleksy$utils$KeyAction[KeyAction.SHIFT.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$sylato$fleksy$utils$KeyAction[KeyAction.HIDE_KEYBOARD.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$sylato$fleksy$utils$KeyAction[KeyAction.UNDEFINED.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
    }
}
