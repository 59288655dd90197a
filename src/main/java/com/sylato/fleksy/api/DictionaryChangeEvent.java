/*
 * Dictionary change kinds; onDictionaryModified reports the event type as a plain int.
 */
package com.sylato.fleksy.api;

public enum DictionaryChangeEvent {
    FLDictionaryChangeEvent_ADD,
    FLDictionaryChangeEvent_REMOVE,
    FLDictionaryChangeEvent_WORD_AUTOLEARNED
}
