/*
 * Base for getting a Google auth token for a named account; subclasses receive the outcome through
 * onTokenReceived or onTokenError. fetchToken uses GoogleAuthUtil on a background TokenTask when
 * Play services are available, and the platform AccountManager with TokenCallback otherwise. Both
 * paths store the token in authToken, and clearToken invalidates it through the same choice of
 * service.
 */
package com.sylato.fleksy.personalization;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.sylato.fleksy.personalization.cloud.CloudUtils;

public abstract class TokenFetcher {
    String authToken;
    /**
     * Token type passed to both services; TokenTask uses it as the scope.
     */
    private String token;


    public abstract void onTokenError();


    public abstract void onTokenReceived(String str);


    public TokenFetcher(String token) {
        this.token = token;
        authToken = "";
    }


    public final void fetchToken(Activity activity, String accountName, Bundle extras) {
        if (CloudUtils.isPlayServicesAvailable(activity)) {
            new TokenTask(this, activity, token, null).execute(accountName);
            return;
        }

        AccountManager am = AccountManager.get(activity);
        Account[] accounts = am.getAccountsByType("com.google");
        // Account names match case-insensitively and the last match wins. When no account matches,
        // onTokenError is called.
        Account userAccount = null;
        for (Account acc : accounts) {
            if (acc.name.equalsIgnoreCase(accountName)) {
                userAccount = acc;
            }
        }
        if (userAccount != null) {
            // With notifyAuthFailure false, a request that needs user approval returns an intent
            // in the result bundle, which TokenCallback starts.
            am.getAuthToken(userAccount, token, null, false, new TokenCallback(this, activity, null), null);
        } else {
            onTokenError();
        }
    }


    /**
     * Picks the service by the same test as fetchToken, so the token is invalidated with the
     * service that issued it unless Play services availability changed in between.
     */
    public final void clearToken(Context context) {
        if (CloudUtils.isPlayServicesAvailable(context)) {
            GoogleAuthUtil.invalidateToken(context, authToken);
        } else {
            AccountManager.get(context).invalidateAuthToken("com.google", authToken);
        }
    }
}
