/*
 * Ties a queued license check to one Activity. Success only logs; either failure shows a dialog
 * and exits through DialogHelper, using the localized title, read-error and button strings plus
 * the dialog config it receives.
 */
package com.calladex.client;

import android.app.Activity;
import android.content.Context;

final class ActivityRequest extends DrmRequest {

	/**
	 * Kept apart from the inherited context because the dialogs need the Activity itself, while
	 * ActivityValidator passes the application context to the base class.
	 */
	private final Activity activity;

	ActivityRequest(String name, Context context, Activity activity) {
		super(name, context);
		this.activity = activity;
	}

	@Override
	public final void onVerifyAppSuccess() {
		Logger.logDebug(DrmRequest.TAG
				+ ": initAcmeForActivity: onVerifyAppSuccess");
	}

	@Override
	public final void onServiceFailure(DialogConfig dialogConfig) {
		Logger.logDebug(DrmRequest.TAG
				+ ": initAcmeForActivity: onServiceFailure");
		DialogHelper.showDialogAndExit(activity, LocalizedStrings
				.getString(activity, "MOBIROO_TITLE"), LocalizedStrings
				.getString(activity, "MOBIROO_READ_ERROR"), LocalizedStrings
				.getString(activity, "MOBIROO_DIALOG_BUTTON_POSITIVE"),
				dialogConfig);
	}

	@Override
	public final void onInitDone(InitFailure initFailure,
			DialogConfig dialogConfig) {
		Logger.logDebug(DrmRequest.TAG
				+ ": initAcmeForActivity: onInitDone: "
				+ initFailure.name());
		DialogHelper.showDialogAndExit(activity, LocalizedStrings
				.getString(activity, "MOBIROO_TITLE"), LocalizedStrings
				.getString(activity, "MOBIROO_READ_ERROR"), LocalizedStrings
				.getString(activity, "MOBIROO_DIALOG_BUTTON_POSITIVE"),
				dialogConfig);
	}
}
