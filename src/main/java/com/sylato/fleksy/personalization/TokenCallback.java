/*
 * Handles the result of an AccountManager token request made by TokenFetcher. If the result
 * carries an intent, the user must act first: that intent is started for a result with request
 * code 49380, the same code TokenTask uses, and neither fetcher callback runs. Otherwise the token
 * is stored on the fetcher, where clearToken can invalidate it later, and passed to
 * onTokenReceived. Each of the three request failures ends in onTokenError.
 */
package com.sylato.fleksy.personalization;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

final class TokenCallback implements AccountManagerCallback<Bundle> {
    final TokenFetcher fetcher;
    private Activity activity;
    private Bundle extras;


    public TokenCallback(TokenFetcher fetcher, Activity activity, Bundle extras) {

        this.fetcher = fetcher;
        this.activity = activity;
        this.extras = extras;
    }

    @Override
    public final void run(AccountManagerFuture<Bundle> future) {
        try {
            Bundle result = future.getResult();
            Intent launch = (Intent) result.get("intent");
            if (launch != null) {
                activity.startActivityForResult(launch, 49380);
            } else {
                this.fetcher.authToken = result.getString("authtoken");
                this.fetcher.onTokenReceived(this.fetcher.authToken);
            }
        } catch (OperationCanceledException e) {
            this.fetcher.onTokenError();
            e.printStackTrace();
        } catch (AuthenticatorException e2) {
            this.fetcher.onTokenError();
            e2.printStackTrace();
        } catch (IOException e3) {
            this.fetcher.onTokenError();
            e3.printStackTrace();
        }
    }
}
