// Stand-in for Google Play services' obfuscated auth exception com.google.android.gms.b.a_2
// (GoogleAuthException), which is not served: a token request that cannot be answered.
package com.google.android.gms.b;

public class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }
}
