/*
 * Assigns case numbers 1 to 3 to the SEARCH, GO and EMOTICON field actions by ordinal, filled once
 * at class load; every other FieldAction ordinal keeps 0.
 */
package com.sylato.fleksy.candy;

import com.sylato.fleksy.api.FieldAction;

// Ordinal lookup table used when switching over FieldAction values.
final class FieldActionMap {
    static final int[] $SwitchMap$com$sylato$fleksy$api$FieldAction = new int[FieldAction.values().length];

    static {
        // A constant that cannot be resolved at run time throws NoSuchFieldError, which is
        // swallowed so only its slot stays 0.
        try {
            $SwitchMap$com$sylato$fleksy$api$FieldAction[FieldAction.FLFieldAction_SEARCH.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$sylato$fleksy$api$FieldAction[FieldAction.FLFieldAction_GO.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$sylato$fleksy$api$FieldAction[FieldAction.FLFieldAction_EMOTICON.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }

    FieldActionMap() {
    }
}
