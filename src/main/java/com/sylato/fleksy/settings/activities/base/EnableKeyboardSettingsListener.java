/*
 * Handles the OK button of the enable-keyboard prompt: it closes the dialog and opens the system
 * input method settings screen. If starting that screen throws, for instance when no activity
 * handles the intent, the error is logged with its message and shown as a long toast instead of
 * crashing the settings screen.
 */
package com.sylato.fleksy.settings.activities.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

final class EnableKeyboardSettingsListener implements DialogInterface.OnClickListener {

        final BaseSettingsActivity settingsActivity;
        final Activity activity;

        EnableKeyboardSettingsListener(BaseSettingsActivity settingsActivity, Activity activity) {
            this.settingsActivity = settingsActivity;
            this.activity = activity;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            try {
                activity.startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
            } catch (Exception e) {
                String message = new StringBuilder("Can't start language and settings activity: ").append(e.getMessage()).toString();
                Log.e("EnableKeyboardSettings", message, e);
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        }
}
