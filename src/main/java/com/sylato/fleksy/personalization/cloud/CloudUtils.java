package com.sylato.fleksy.personalization.cloud;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.sylato.fleksy.amazon.keyboard.R;

/**
 * Static helpers over the default SharedPreferences and ConnectivityManager.
 */
public final class CloudUtils {

    /**
     * Get user's remembered email address
     *
     * @param ctx App context
     * @return  User's email
     */
    public static String getEmail(Context ctx) {

        // Returns an empty string when no email is stored.
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString(ctx.getString(R.string.personalization_email_address), "");
    }

    /**
     * Validate user's remembered email address
     *
     * @param ctx App context
     * @return  If user registered email
     */
    public static boolean hasEmail(Context ctx) {

        // Any non-empty string counts. The format is not checked.
        return !getEmail(ctx).isEmpty();
    }

    /**
     * Store user's email address
     *
     * @param ctx App context
     * @param email User's email
     */
    public static void setEmail(Context ctx, String email) {

        // apply() writes to disk asynchronously, but getEmail sees the new value immediately.
        PreferenceManager
                .getDefaultSharedPreferences(ctx)
                .edit()
                .putString(ctx.getString(R.string.personalization_email_address), email)
                .apply();
    }

    /**
     * Check for active network connection
     *
     * @param ctx App context
     * @param wifiOnly If WiFi connection is required
     * @return If network connection is suitable
     */
    public static boolean isNetworkAvailable(Context ctx, boolean wifiOnly) {

        ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean isAvailable = false;

        if (connMgr != null) {
            // With wifiOnly, only the TYPE_WIFI network is consulted.
            if (wifiOnly) {
                NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                isAvailable = wifi != null && wifi.isConnected();
            } else {
                // Any network of any type in the CONNECTED state counts.
                NetworkInfo[] networkInfo = connMgr.getAllNetworkInfo();

                if (networkInfo != null) {
                    for (NetworkInfo aNetworkInfo : networkInfo) {
                        if (aNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                            isAvailable = true;
                            break;
                        }
                    }
                }
            }
        }

        // Stays false when no ConnectivityManager is available.
        return isAvailable;
    }

    public static boolean isPlayServicesAvailable(Context ctx) {

        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx) == 0;
    }
}
