/*
 * Handles the sign-in button: a press highlights it, a cancel restores it, and a release restores
 * it and starts an account choice. The release checks for accounts of either of two Google account
 * types, shows a toast when there are none, and otherwise opens the system account chooser. The
 * choice comes back to FLLauncherActivity.onActivityResult under REQUEST_GET_GMAIL_ACCT.
 */
package com.sylato.fleksy.launcher;

import android.accounts.AccountManager;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.FleksyUtils;
import com.sylato.fleksy.utils.analytics.AnalyticsTracker;

final class SignInTouchListener implements View.OnTouchListener {
	final FLLauncherActivity launcher;

	SignInTouchListener(FLLauncherActivity fLLauncherActivity) {
		launcher = fLLauncherActivity;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionevent) {
		switch (motionevent.getActionMasked()) {
		default:
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_DOWN:
			launcher.signInButton.highlight();
			break;
		case MotionEvent.ACTION_UP:
			launcher.signInButton.resetColor();
			boolean hasGmailAcctLegacy = AccountManager.get(launcher.activity).getAccountsByType("com.google").length > 0;
			boolean hasGmailAcctKindle = AccountManager.get(launcher.activity).getAccountsByType("com.amazon.pim.account.google").length > 0;
			// An account of either type is enough to go on to the chooser.
			boolean hasGmailAcct = hasGmailAcctLegacy || hasGmailAcctKindle;
			if (!hasGmailAcct) {
				FleksyUtils.showToast(launcher.activity.getString(R.string.no_gmail_account_toast), launcher.activity);

			} else {
				// The chooser lists only "com.google" accounts and, with the fourth argument true,
				// prompts even when there is a single account.
				Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null);
				launcher.activity.startActivityForResult(intent, FLLauncherActivity.REQUEST_GET_GMAIL_ACCT);
			}
			// The event is tracked on every release, with or without an account.
			AnalyticsTracker.getInstance(launcher.context).trackEvent(R.string.analytics_event_sign_in, R.string.analytics_event_prop_action, R.string.analytics_event_prop_label_sign_in);
			if (DeviceUtils.isSmallScreen()) {
				launcher.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			} else {
				launcher.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			launcher.signInButton.resetColor();
		}
		// Returning true keeps the later UP and CANCEL events coming to this listener.
		return true;
	}
}
