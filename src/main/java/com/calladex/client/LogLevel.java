package com.calladex.client;

/**
 * LogLevel
 * 
 * Controls the logging level messages.
 * 
 */
public enum LogLevel {

    /**
     * Only Logger.logException checks the level; OFF silences its stack traces.
     */
    ON, OFF

}
