/*
 * Runs on the request's TimeoutHandler ten seconds after the first broadcast unless cancelled. It
 * reports DRM_SERVICE_NOT_AVAILABLE_FAILURE with the same help/exit dialog as a setup exception,
 * reading context and callback set in startInitialization.
 */
package com.calladex.client;

final class RegistrationTimeout implements Runnable {

	final DrmRequest request;

	RegistrationTimeout(DrmRequest request) {
		this.request = request;
	}

	@Override
	public final void run() {
		final String TITLE = LocalizedStrings.getString(request.context,
				"MOBIROO_TITLE");

		final String MESSAGE = LocalizedStrings.getString(request.context,
				"MOBIROO_REGISTRATION_ERROR");

		ActionButton supportBtn = new ActionButton(LocalizedStrings.getString(
				request.context, "MOBIROO_LABEL_HELP"),
				"mma://contact");

		ActionButton exitBtn = new ActionButton(LocalizedStrings.getString(
				request.context, "MOBIROO_LABEL_EXIT"), null);

		DialogConfig dialogConfig = new DialogConfig(TITLE, MESSAGE,
				supportBtn, exitBtn);

		request.callback.onInitFailure(
				InitFailure.DRM_SERVICE_NOT_AVAILABLE_FAILURE, dialogConfig);
	}
}
