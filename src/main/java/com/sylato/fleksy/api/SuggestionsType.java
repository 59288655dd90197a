/*
 * Three suggestion list kinds: regular, punctuation, or a clear request.
 */
package com.sylato.fleksy.api;

public enum SuggestionsType {
    FLSuggestionsType_REGULAR,
    FLSuggestionsType_PUNCTUATION,
    FLSuggestionsType_CLEAR_SUGGESTIONS
}
