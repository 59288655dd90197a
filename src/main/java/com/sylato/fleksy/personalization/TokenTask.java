/*
 * Fetches a Google auth token through GoogleAuthUtil off the main thread on behalf of
 * TokenFetcher, using the account name given to execute. The outcome goes to onTokenReceived or
 * onTokenError, both called on the worker thread rather than the main thread. A recoverable
 * failure instead starts the consent intent with request code 49380 and calls neither callback.
 */
package com.sylato.fleksy.personalization;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;

final class TokenTask extends AsyncTask<String, Void, Void> {
    final TokenFetcher fetcher;
    final Activity activity;
    final String scope;
    final Bundle extras;

    TokenTask(TokenFetcher fetcher, Activity activity, String str, Bundle bundle) {
        this.fetcher = fetcher;
        this.activity = activity;
        this.scope = str;
        this.extras = bundle;
    }

    private Void fetchToken(String... params) {
        try {
            this.fetcher.authToken = GoogleAuthUtil.getToken(this.activity, params[0], this.scope);
            this.fetcher.onTokenReceived(this.fetcher.authToken);
        } catch (UserRecoverableAuthException e) {
            this.activity.startActivityForResult(e.getIntent(), 49380);
            e.printStackTrace();
        } catch (IOException e2) {
            this.fetcher.onTokenError();
            e2.printStackTrace();
        } catch (GoogleAuthException e3) {
            this.fetcher.onTokenError();
            e3.printStackTrace();
        }
        return null;
    }

    @Override
    protected final Void doInBackground(String... params) {
        return fetchToken(params);
    }
}
