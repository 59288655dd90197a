/*
 * Handles the positive button of the usage prompt by closing it and chaining a rate dialog. The
 * message depends on the license: licensed users see the paid text, others see the trial text and
 * get extendTrial(3) right away. The rate dialog's buttons open a store page and disallow the
 * prompt, keep it allowed for later, or disallow it. The dialog is shown through
 * showDialogIfVisible, so it is skipped when the activity is no longer alive, while the analytics
 * event is recorded regardless.
 */
package com.sylato.fleksy.settings.activities.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.settings.languagepacks.DialogHelper;
import com.sylato.fleksy.utils.TrialManager;
import com.sylato.fleksy.utils.analytics.AnalyticsTracker;

final class LoveDialogRateListener implements DialogInterface.OnClickListener {

        final BaseSettingsActivity settingsActivity;
        final Context context;
        final Activity activity;

        LoveDialogRateListener(BaseSettingsActivity settingsActivity, Context context, Activity activity) {
            this.settingsActivity = settingsActivity;
            this.context = context;
            this.activity = activity;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            final String message;
            final TrialManager trialManager = TrialManager.getInstance(context);
            if (trialManager.isLicensed()) {
                message = settingsActivity.getString(R.string.rate_fleksy_msg_paid);
            } else {
                message = settingsActivity.getString(R.string.rate_fleksy_msg_trial);
                // Runs on every such click by an unlicensed user, before the rate dialog appears
                // and whatever button is chosen next.
                trialManager.extendTrial(3);
            }
            final Context appContext = activity.getApplicationContext();
            final AlertDialog.Builder builder = DialogHelper.createDialogBuilder(settingsActivity.getString(R.string.rate_fleksy_title, settingsActivity.getString(R.string.rate_fleksy_title)),
                    R.drawable.fleksy_icon,
                    message, activity);
            builder.setPositiveButton(settingsActivity.getString(R.string.rate_fleksy_positive_btn), new RateDialogPositiveListener(settingsActivity, appContext));
            builder.setNeutralButton(settingsActivity.getString(R.string.rate_fleksy_neutral_btn), new RateDialogLaterListener(settingsActivity, appContext));
            builder.setNegativeButton(settingsActivity.getString(R.string.rate_fleksy_negative_btn), new RateDialogDeclineListener(settingsActivity, appContext));
            settingsActivity.showDialogIfVisible(activity, builder);
            AnalyticsTracker.getInstance(context).trackEvent(R.string.analytics_event_loves_fleksy);
        }
}
