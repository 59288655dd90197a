/*
 * Checked exception thrown by Base64Decoder when text is not valid Base64.
 */
package com.sylato.fleksy.utils.billing.core;

public final class Base64DecodeException extends Exception {
    public Base64DecodeException(String message) {
        super(message);
    }
}
