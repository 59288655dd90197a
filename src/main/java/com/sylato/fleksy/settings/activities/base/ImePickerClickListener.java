/*
 * Handles the OK button of the make-default prompt: it closes the dialog and shows the system
 * picker where the user chooses the default input method. With a null manager the click only
 * closes the dialog.
 */
package com.sylato.fleksy.settings.activities.base;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

final class ImePickerClickListener implements DialogInterface.OnClickListener {

        final BaseSettingsActivity settingsActivity;
        final InputMethodManager inputMethodManager;

        ImePickerClickListener(BaseSettingsActivity settingsActivity, InputMethodManager imm) {
            this.settingsActivity = settingsActivity;
            this.inputMethodManager = imm;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            if (inputMethodManager != null) {
                inputMethodManager.showInputMethodPicker();
            }
        }
}
