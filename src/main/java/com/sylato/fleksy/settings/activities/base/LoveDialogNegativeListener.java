/*
 * Handles the negative button of the usage prompt by closing it and chaining a feedback dialog
 * with three buttons: submit opens the feedback form, later keeps the prompt allowed and decline
 * disallows it. The follow-up goes through showDialogIfVisible, so it is skipped when the activity
 * is no longer alive and sets dialogShowing when it appears. The analytics event for this answer
 * is recorded either way.
 */
package com.sylato.fleksy.settings.activities.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.settings.languagepacks.DialogHelper;
import com.sylato.fleksy.utils.analytics.AnalyticsTracker;

final class LoveDialogNegativeListener implements DialogInterface.OnClickListener {

        final BaseSettingsActivity settingsActivity;
        final Activity activity;
        final Context context;

        LoveDialogNegativeListener(BaseSettingsActivity settingsActivity, Activity activity, Context context) {
            this.settingsActivity = settingsActivity;
            this.activity = activity;
            this.context = context;
        }
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            // The follow-up listeners get the application context rather than the activity.
            final Context appContext = activity.getApplicationContext();
            final AlertDialog.Builder builder = DialogHelper.createDialogBuilder(settingsActivity.getString(R.string.feedback_fleksy_title, settingsActivity.getString(R.string.feedback_fleksy_title)),
                    R.drawable.fleksy_icon,
                    settingsActivity.getString(R.string.feedback_fleksy_message, settingsActivity.getString(R.string.feedback_fleksy_message)), activity);
            builder.setPositiveButton(settingsActivity.getString(R.string.feedback_fleksy_positive_btn), new FeedbackSubmitListener(settingsActivity, appContext));
            builder.setNeutralButton(settingsActivity.getString(R.string.feedback_fleksy_neutral_btn), new FeedbackLaterListener(settingsActivity, appContext));
            builder.setNegativeButton(settingsActivity.getString(R.string.feedback_fleksy_negative_btn), new FeedbackDeclineListener(settingsActivity, appContext));
            // Returns null without showing anything when the activity is not alive.
            settingsActivity.showDialogIfVisible(activity, builder);
            AnalyticsTracker.getInstance(context).trackEvent(R.string.analytics_event_no_love_fleksy);
        }
}
