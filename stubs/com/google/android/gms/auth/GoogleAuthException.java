// Stand-in for Google Play services' GoogleAuthException, which is not served: a token request
// that cannot be answered (for example, no such Google account on the device).
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
