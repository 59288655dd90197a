/*
 * Four capitalization choices; FleksyAPI gets and sets the mode as a plain int.
 */
package com.sylato.fleksy.api;

public enum CapitalizationMode {
    FLCapitalizationMode_CAP_SENTENCES,
    FLCapitalizationMode_CAP_WORDS,
    FLCapitalizationMode_CAP_ALL,
    FLCapitalizationMode_CAP_OFF
}
