/*
 * Signals that no Google token was obtained, carrying the AwsSessionManager the login used.
 */
package com.sylato.fleksy.personalization.cloud.auth;

public final class TokenException extends Exception {
    final AwsSessionManager session;

    public TokenException(AwsSessionManager awsSessionManager, String detailMessage) {
        super(detailMessage);
        this.session = awsSessionManager;
    }
}
