// Stand-in for Google Play services' GoogleAuthUtil, which is not served. Sign-in only: getToken
// answers for a Google account ("com.google") that the device's AccountManager holds, and refuses
// (GoogleAuthException "BadUsername") any other name. For the scope
// "audience:server:client_id:<client id>" it answers a Google ID token, a JWT (unsigned,
// "alg":"none") whose claims are iss "accounts.google.com", aud the client id, sub a number made
// from the account name (the same account always has the same sub), email the account name, iat
// now and exp an hour later. For any other scope it answers an OAuth2 access token made from the
// account name, the scope and the time it was issued
// ("ya29.<base64url(account)>.<base64url(scope)>.<issue time in ms, hex>"); it is kept until
// invalidateToken drops it, as the real token cache does, so the next getToken issues a new one.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public final class GoogleAuthUtil {
    private static final Map<String, String> tokens = new HashMap<>();

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        return getToken(context, accountName, scope, null);
    }

    public static String getToken(Context context, String accountName, String scope, Bundle extras)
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
        String prefix = "audience:server:client_id:";
        if (scope.startsWith(prefix)) {
            try {
                long now = System.currentTimeMillis() / 1000;
                JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
                JSONObject claims = new JSONObject()
                        .put("iss", "accounts.google.com")
                        .put("aud", scope.substring(prefix.length()))
                        .put("sub", subject(account.name))
                        .put("email", account.name)
                        .put("iat", now)
                        .put("exp", now + 3600);
                return encode(header.toString()) + "." + encode(claims.toString()) + ".";
            } catch (JSONException e) {
                throw new GoogleAuthException(e.getMessage());
            }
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

    private static String subject(String accountName) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(accountName.toLowerCase().getBytes(StandardCharsets.UTF_8));
            return new BigInteger(1, digest).mod(BigInteger.TEN.pow(21)).toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
