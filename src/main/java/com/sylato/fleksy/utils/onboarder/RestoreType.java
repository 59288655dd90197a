/*
 * Restore categories, sent across apps as ordinals, so their order matters.
 */
package com.sylato.fleksy.utils.onboarder;

public enum RestoreType {
    ACHIEVEMENTS, ADVANCED, LOOKNFEEL, USER_DICTIONARY;
}
