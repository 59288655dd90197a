// Stand-in for Google Play services' obfuscated availability check com.google.android.gms.common.c.a
// (isGooglePlayServicesAvailable), which is not served. The Play services sign-in it guards is the
// stand-in in com.google.android.gms.auth and .b, which is always present, so it answers 0 (SUCCESS).
package com.google.android.gms.common;

import android.content.Context;

public final class c {
    private c() {
    }

    public static int a(Context context) {
        return 0;
    }
}
