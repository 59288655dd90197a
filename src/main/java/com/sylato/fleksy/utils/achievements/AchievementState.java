/*
 * States an achievement can be in: visible but locked, unlocked, or not shown.
 */
package com.sylato.fleksy.utils.achievements;

public enum AchievementState {
    REVEALED,
    UNLOCKED,
    HIDDEN
}
