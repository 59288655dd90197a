// Stand-in for Google Play services' GoogleAuthUtil, which is not served. Sign-in only: getToken
// answers an OAuth2 access token for a Google account ("com.google") that the device's
// AccountManager holds, and refuses (GoogleAuthException "BadUsername") any other name. The
// token is made from the account name, the scope and the time it was issued
// ("ya29.<base64url(account)>.<base64url(scope)>.<issue time in ms, hex>"); it is kept until
// invalidateToken drops it, as the real token cache does, so the next getToken issues a new one.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class GoogleAuthUtil {
    private static final Map<String, String> tokens = new HashMap<>();

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        Account account = null;
        for (Account candidate : AccountManager.get(context).getAccountsByType("com.google")) {
            if (candidate.name.equals(accountName)) {
                account = candidate;
            }
        }
        if (account == null) {
            throw new GoogleAuthException("BadUsername");
        }
        synchronized (tokens) {
            String key = account.name + " " + scope;
            String token = tokens.get(key);
            if (token == null) {
                token = "ya29." + encode(account.name) + "." + encode(scope) + "." + Long.toHexString(System.currentTimeMillis());
                tokens.put(key, token);
            }
            return token;
        }
    }

    public static void invalidateToken(Context context, String token) {
        synchronized (tokens) {
            tokens.values().remove(token);
        }
    }

    private static String encode(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
