/*
 * Handles the positive button of the rate dialog: it closes the dialog, opens a store page,
 * commits the allowed flag as false so the usage prompt is no longer offered, and records a rate
 * click. The store call depends on whether DeviceUtils reports the keyboard input method as
 * installed.
 */
package com.sylato.fleksy.settings.activities.base;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.FleksyUtils;
import com.sylato.fleksy.utils.analytics.AnalyticsTracker;

final class RateDialogPositiveListener implements DialogInterface.OnClickListener {

        final BaseSettingsActivity settingsActivity;
        final Context context;

        RateDialogPositiveListener(BaseSettingsActivity settingsActivity, Context context) {
            this.settingsActivity = settingsActivity;
            this.context = context;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            // When installed, openPlayStore gets a fixed package id; otherwise openAppStore is
            // used. Both get an empty second argument.
            if (DeviceUtils.isFleksyInputMethodInstalled(context)) {
                FleksyUtils.openPlayStore(context, "com.sylato.fleksy.kb", "");
            } else {
                FleksyUtils.openAppStore(context, "");
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(settingsActivity.getString(R.string.can_show_fleksy_love_dialog_key), false).commit();
            AnalyticsTracker.getInstance(context).trackEventWithProps(R.string.analytics_event_rate_dialog, R.string.analytics_event_prop_clicked, R.string.analytics_event_prop_label_rate_fleksy);
        }
}
