// Stand-in for the licensing library's LicenseStatus, which is not served and whose licence check
// cannot be had here: it always refuses (nothing is valid, licensed or paid; the status is "free").
package com.sylato.licensing.verify;

import android.content.Context;

public final class LicenseStatus {

    private LicenseStatus() {
    }

    public static boolean isValid(Context context) {
        return false;
    }

    public static boolean isLicensed(Context context) {
        return false;
    }

    public static boolean isPaid(Context context) {
        return false;
    }

    public static String getLicenseStatus(Context context) {
        return "free";
    }

    public static String getStatus(Context context) {
        return "free";
    }
}
