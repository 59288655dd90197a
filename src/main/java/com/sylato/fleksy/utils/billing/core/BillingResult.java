package com.sylato.fleksy.utils.billing.core;

/**
 * The outcome of a billing step: code 0 is a success, any other code (6 is used for errors) a
 * failure.
 */
public final class BillingResult {
    int code;
    String message;

    public BillingResult(int code, String msg) {
        this.code = code;
        this.message = msg;
    }

    public final boolean isSuccess() {
        return this.code == 0;
    }

    public final boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public final String toString() {
        return "BillingResult: " + this.message + " (response: " + this.code + ")";
    }
}
