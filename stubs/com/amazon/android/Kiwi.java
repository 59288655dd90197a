// Stand-in for the Amazon Appstore DRM (com.amazon.android.Kiwi), which is not served. It is a
// licence check and always refuses: onCreate(activity, true) shows its not-licensed dialog (built
// in onCreateDialog), whose button closes the screen. Nothing grants a licence.
package com.amazon.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

public final class Kiwi {
    private static final String TAG = "Kiwi";
    private static final int NOT_LICENSED_DIALOG = 0x4b495749;

    private Kiwi() {
    }

    @SuppressWarnings("deprecation")
    public static void onCreate(Activity activity, boolean checkLicense) {
        if (checkLicense) {
            Log.w(TAG, "no licence for " + activity.getClass().getName());
            activity.showDialog(NOT_LICENSED_DIALOG);
        }
    }

    public static Dialog onCreateDialog(final Activity activity, int id) {
        if (id != NOT_LICENSED_DIALOG) {
            return null;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Not licensed")
                .setMessage("This application is not licensed for this device. Get it from the Amazon Appstore.")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        activity.finish();
                    }
                })
                .create();
        return dialog;
    }

    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
