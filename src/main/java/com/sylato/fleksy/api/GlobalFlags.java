/*
 * Holds one mutable static switch, enabled, that starts true.
 */
package com.sylato.fleksy.api;

public abstract class GlobalFlags {

    public static boolean enabled = true;
}
