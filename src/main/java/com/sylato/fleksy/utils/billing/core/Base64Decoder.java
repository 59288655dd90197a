/*
 * Decodes Base64 text, turning the platform's IllegalArgumentException into a checked
 * Base64DecodeException with the same message.
 */
package com.sylato.fleksy.utils.billing.core;

import android.util.Base64;

public final class Base64Decoder {
    public static byte[] decode(String s) throws Base64DecodeException {
        try {
            return Base64.decode(s, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecodeException(e.getMessage());
        }
    }
}
