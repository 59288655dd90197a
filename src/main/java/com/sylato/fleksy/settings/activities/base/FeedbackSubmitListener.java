/*
 * Handles the positive button of the feedback dialog: it closes the dialog, opens the feedback
 * form through openFeedbackForm and records a submit click. The allowed flag is left as it is, so
 * the usage prompt may still come back later.
 */
package com.sylato.fleksy.settings.activities.base;

import android.content.Context;
import android.content.DialogInterface;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.utils.analytics.AnalyticsTracker;

final class FeedbackSubmitListener implements DialogInterface.OnClickListener {

        final BaseSettingsActivity settingsActivity;
        final Context context;

        FeedbackSubmitListener(BaseSettingsActivity settingsActivity, Context context) {
            this.settingsActivity = settingsActivity;
            this.context = context;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            settingsActivity.openFeedbackForm();
            AnalyticsTracker.getInstance(context).trackEventWithProps(R.string.analytics_event_feedback_dialog, R.string.analytics_event_prop_clicked, R.string.analytics_event_prop_label_submit);
        }
}
