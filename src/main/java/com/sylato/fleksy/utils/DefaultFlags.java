/*
 * Holds one public static, mutable flag, initially true, on top of GlobalFlags.
 */
package com.sylato.fleksy.utils;

import com.sylato.fleksy.api.GlobalFlags;

public final class DefaultFlags extends GlobalFlags {

    public static boolean enabled2 = true;

}
