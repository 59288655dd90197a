// Stand-in for Google Play services' obfuscated token call com.google.android.gms.b.b_2.a
// (GoogleAuthUtil.getToken), which is not served. Sign-in only: for the scope
// "audience:server:client_id:<client id>" and a Google account ("com.google") that the device's
// AccountManager holds it answers a Google ID token, a JWT (unsigned, "alg":"none") whose claims
// are iss "accounts.google.com", aud the client id, sub a number made from the account name (the
// same account always has the same sub), email the account name, iat now and exp an hour later.
// Any other account name is refused with GoogleAuthException "BadUsername".
package com.google.android.gms.b;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class b_2 {
    private b_2() {
    }

    public static String a(Context context, String accountName, String scope, Bundle extras) throws IOException, UserRecoverableAuthException, GoogleAuthException {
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
        if (!scope.startsWith(prefix)) {
            throw new GoogleAuthException("Unknown");
        }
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
