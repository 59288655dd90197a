/*
 * Three correction settings; FleksyAPI.setCorrectionMode takes its argument as an int.
 */
package com.sylato.fleksy.api;

public enum CorrectionMode {
    FLCorrectionMode_URL,
    FLCorrectionMode_ALWAYS,
    FLCorrectionMode_OFF
}
