/*
 * Handles the neutral button of the feedback dialog. It closes the dialog and commits the allowed
 * flag as true, so onStop keeps clearing the shown flag and the usage prompt can return after
 * three more days; the click is recorded as maybe-later.
 */
package com.sylato.fleksy.settings.activities.base;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.utils.analytics.AnalyticsTracker;

final class FeedbackLaterListener implements DialogInterface.OnClickListener {

        final BaseSettingsActivity settingsActivity;
        final Context context;

        FeedbackLaterListener(BaseSettingsActivity settingsActivity, Context context) {
            this.settingsActivity = settingsActivity;
            this.context = context;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(settingsActivity.getString(R.string.can_show_fleksy_love_dialog_key), true).commit();
            AnalyticsTracker.getInstance(context).trackEventWithProps(R.string.analytics_event_feedback_dialog, R.string.analytics_event_prop_clicked, R.string.analytics_event_prop_label_maybe_later);
        }
}
