/*
 * Dialog click handler that reads the code from a CodePickerLayout. When the code matches the
 * fixed string, it flips the stored boolean under the debug-fragment key and shows a toast saying
 * which way it went; any other code only shows a failure toast.
 */
package com.sylato.fleksy.settings.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.sylato.fleksy.amazon.keyboard.R;

final class DebugUnlockDialogListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;
    final CodePickerLayout codePicker;

    DebugUnlockDialogListener(SettingsActivity activity, CodePickerLayout codePicker) {
        this.activity = activity;
        this.codePicker = codePicker;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        final Context context = codePicker.getContext();
        if (codePicker.getCode().equals("6605")) {
            // The read resolves the key through the picker's context and the write through the
            // activity; both use the same resource id, so they address the same preference.
            boolean showDebugPref = activity.prefs.getBoolean(
                    context.getString(R.string.showDebugFrag_key), false);
            activity.prefs
                    .edit()
                    .putBoolean(activity.getString(R.string.showDebugFrag_key),
                            !showDebugPref).commit();
            // The message depends on the value before the flip, so a stored true, which is now
            // false, reports locked.
            String message = showDebugPref ? "Locked debug settings!" : "Unlocked debug settings!";
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Better luck next time!", Toast.LENGTH_SHORT).show();
        }
        // The dialog closes on both outcomes.
        dialog.dismiss();
    }
}
