/*
 * Two deletion behaviours; FleksyAPI.setDeleteMode takes the mode as an int.
 */
package com.sylato.fleksy.api;

public enum DeleteMode {
    FLDeleteMode_VARIABLE,
    FLDeleteMode_WHOLE_WORD
}
