// Stand-in for the Facebook SDK's LoginActivity, the sign-in screen, which is not served. It
// signs in with the Facebook account ("com.facebook.auth.login") that the device's AccountManager
// holds: the result is RESULT_OK with an access token made from the account name and the time
// ("EAA<base64url(account)>.<time in ms, hex>") in the extra "access_token". Without such an
// account the sign-in is refused (RESULT_CANCELED).
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class LoginActivity extends Activity {
    static final String ACCESS_TOKEN_KEY = "access_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.facebook.auth.login");
        if (accounts.length > 0) {
            String token = "EAA" + Base64.encodeToString(accounts[0].name.getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + "." + Long.toHexString(System.currentTimeMillis());
            setResult(RESULT_OK, new Intent().putExtra(ACCESS_TOKEN_KEY, token));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
