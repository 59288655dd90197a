/*
 * Receives a LoginTask's result; onSuccess gets the provider's web identity subject.
 */
package com.sylato.fleksy.personalization.cloud.auth;

public abstract class LoginCallback {
    public abstract void onFailure();

    public abstract void onSuccess(String str);
}
