/*
 * Spacing rules around punctuation; setPunctuationSpaceMode takes the mode as an int.
 */
package com.sylato.fleksy.api;

public enum PunctuationSpaceMode {
    FLPunctuationSpaceMode_DEFAULT,
    FLPunctuationSpaceMode_DEL_PRECEEDING_SPACE,
    FLPunctuationSpaceMode_DEL_AND_ADD_SPACE
}
