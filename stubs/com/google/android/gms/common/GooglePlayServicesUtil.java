// Stand-in for Google Play services' GooglePlayServicesUtil, which is not served. Only
// isGooglePlayServicesAvailable: the Play services sign-in it guards is the stand-in in
// com.google.android.gms.auth, which is always present, so it answers 0 (SUCCESS).
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
