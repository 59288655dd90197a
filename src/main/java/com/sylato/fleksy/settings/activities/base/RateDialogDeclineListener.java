/*
 * Handles the negative button of the rate dialog: it closes the dialog, commits the allowed flag
 * as false so onWindowFocusChanged no longer offers the usage prompt and onStop stops clearing its
 * shown flag, and records a no-thanks click.
 */
package com.sylato.fleksy.settings.activities.base;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.utils.analytics.AnalyticsTracker;

final class RateDialogDeclineListener implements DialogInterface.OnClickListener {

    final BaseSettingsActivity settingsActivity;
    final Context context;

    RateDialogDeclineListener(BaseSettingsActivity settingsActivity, Context context) {
        this.settingsActivity = settingsActivity;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(settingsActivity.getString(R.string.can_show_fleksy_love_dialog_key), false).commit();
        AnalyticsTracker.getInstance(context).trackEventWithProps(R.string.analytics_event_rate_dialog, R.string.analytics_event_prop_clicked, R.string.analytics_event_prop_label_no_thanks);
    }
}
