// Stand-in for Google Play services' obfuscated com.google.android.gms.b.f
// (UserRecoverableAuthException), which is not served: a token request the user can still grant.
package com.google.android.gms.b;

import com.google.android.gms.auth.GoogleAuthException;

public class f extends GoogleAuthException {
    public f(String message) {
        super(message);
    }
}
