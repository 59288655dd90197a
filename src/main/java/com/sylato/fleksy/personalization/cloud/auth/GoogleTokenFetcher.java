/*
 * Obtains a Google ID token for a server client audience, for the account whose email
 * CloudUtils.getEmail returns. It has two routes: Play Services' GoogleAuthUtil, or the platform
 * AccountManager. LoginTask picks the route by whether Play Services is available and treats a
 * null result as a failed login. Both methods therefore report their failures by returning null
 * instead of throwing.
 */
package com.sylato.fleksy.personalization.cloud.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.sylato.fleksy.personalization.cloud.CloudUtils;

import java.io.IOException;

public final class GoogleTokenFetcher {
    /**
     * Does blocking network work, so it must run off the main thread, as LoginTask's
     * doInBackground does. Any exception, recoverable or not, leaves token null.
     */
    String fetchTokenViaPlayServices(Context context) {
        String token = null;
        try {
            token = GoogleAuthUtil.getToken(context, CloudUtils.getEmail(context),
                    "audience:server:client_id:YOUR_CLIENT_ID.apps.googleusercontent.com",
                    null);
        } catch (UserRecoverableAuthException e) {
        } catch (GoogleAuthException e2) {
            StringBuilder stringBuilder = new StringBuilder("Unrecoverable authentication exception: ");
            stringBuilder.append(e2.getMessage());
        } catch (IOException e3) {
            StringBuilder stringBuilder2 = new StringBuilder("transient error encountered: ");
            stringBuilder2.append(e3.getMessage());
        } catch (Exception e4) {
            e4.printStackTrace();
        }
        return token;
    }

    static String fetchTokenFromAccounts(Context context) {
        Account account = null;
        // Accounts are matched by case-insensitive name, and if several match, the last one wins.
        // With no match, account stays null and the method returns null.
        for (Account candidate : AccountManager.get(context).getAccountsByType("com.google")) {
            if (candidate.name.equalsIgnoreCase(CloudUtils.getEmail(context))) {
                account = candidate;
            }
        }

        if (account != null) {
            // The call runs without an activity, so a result that needs user action carries an
            // intent instead of a token.
            AccountManagerFuture<Bundle> authTokenByFeatures = AccountManager.get(context).getAuthToken(
                    account,
                    "audience:server:client_id:YOUR_CLIENT_ID.apps.googleusercontent.com",
                    null, true, null, null);
            try {
                // getResult blocks until the account manager answers, which is why this must be
                // called from a background thread.
                Bundle result = authTokenByFeatures.getResult();
                Intent intent = (Intent) result.get("intent");
                // An intent means the user must act before a token is issued, so no token is
                // returned.
                if (intent != null) {
                    return null;
                }
                return result.getString("authtoken");
            } catch (OperationCanceledException e) {
                e.printStackTrace();
            } catch (AuthenticatorException e2) {
                e2.printStackTrace();
            } catch (IOException e3) {
                e3.printStackTrace();
            }
        }
        return null;
    }
}
