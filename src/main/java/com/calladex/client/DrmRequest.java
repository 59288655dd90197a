/*
 * Base of one license check. startInitialization registers a broadcast receiver, broadcasts
 * request id 16 and arms a ten-second timeout; if the store is absent or setup throws, it reports
 * a failure dialog instead. ResponseReceiver and RegistrationTimeout read this object's context,
 * callback and timeout fields and report to the callback. Subclasses supply the three outcome
 * hooks that the queue's callback calls before unregisterReceiver2. A request's identity is its
 * name alone, so the queue treats requests with equal names as one.
 */
package com.calladex.client;

import android.content.Context;
import android.content.IntentFilter;

import java.util.Comparator;

abstract class DrmRequest {

	public final static String TAG = DrmRequest.class.getSimpleName();

	public static Comparator<DrmRequest> COMPARATOR = new DrmRequestComparator();

	/**
	 * Set only on the store-installed path and null otherwise, which ResponseReceiver checks
	 * before cancelling.
	 */
	TimeoutHandler timeoutHandler;

	Context context = null;

	private String name = null;

	private ResponseReceiver receiver = null;

	RequestCallback callback = null;

	/**
	 * Tracks whether the context holds the receiver, so unregisterReceiver2 never unregisters one
	 * twice, which the platform rejects with an exception.
	 */
	private boolean receiverRegistered = false;

	/**
	 * Created with the request so that the same Runnable instance can later be handed to
	 * removeCallbacks.
	 */
	Runnable timeoutTask = new RegistrationTimeout(this);

	public DrmRequest(String name, Context context) {
		this.name = name;
		this.context = context;
	}

	public final String getName() {
		return this.name;
	}

	public final void startInitialization(RequestCallback callback) {
		this.callback = callback;
		try {
			receiver = new ResponseReceiver(this);
			if (AppInfo.isXgenInstalled(context)) {

				Logger.logDebug(TAG + ": startInitlization: STORE INSTALLED.");
				Logger.logDebug(TAG + ": registerReceiver()");

				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("com.mobiroo.xgen.drm.TRIGGER_RESPONSE");

				// Registered before the broadcast goes out, so a fast reply cannot arrive unheard.
				context.registerReceiver(receiver, intentFilter);
				receiverRegistered = true;
				RequestData data = RequestData
						.createRequest(
								16,
								context);
				DrmBroadcaster.sendDrmBroadcast(context, data);
				timeoutHandler = new TimeoutHandler();
				// 10000 ms: unless a response with id 1 cancels it first, RegistrationTimeout
				// reports DRM_SERVICE_NOT_AVAILABLE_FAILURE.
				timeoutHandler.postDelayed(timeoutTask, 10000);

			} else {

				Logger.logInfo(TAG + ": startInitlization: STORE NOT FOUND.");

				final String TITLE = LocalizedStrings
						.getString(context, "MOBIROO_TITLE");
				final String MESSAGE = LocalizedStrings.getString(context,
						"MOBIROO_INSTALL_APP_STORE_MESSAGE");

				final String STORE_URL = LocalizedStrings.getString(context,
						"MOBIROO_STORE_URL");

				ActionButton okBtn = new ActionButton(LocalizedStrings
						.getString(context,
								"MOBIROO_INSTALL_APP_STORE_MESSAGE_POS_BTN_TEXT"),
						STORE_URL);

				ActionButton cancelBtn = new ActionButton(
						LocalizedStrings
								.getString(
										context,
										"MOBIROO_INSTALL_APP_STORE_MESSAGE_NEG_BTN_TEXT"),
						null);

				DialogConfig dialogConfig = new DialogConfig(TITLE, MESSAGE,
						okBtn, cancelBtn);

				callback.onInitFailure(InitFailure.APP_STORE_NOT_INSTALLED_FAILURE,
						dialogConfig);
			}

		} catch (Exception e) {

			Logger.logException(e);

			final String TITLE = LocalizedStrings
					.getString(context, "MOBIROO_TITLE");

			final String MESSAGE = LocalizedStrings.getString(context,
					"MOBIROO_REGISTRATION_ERROR");

			ActionButton supportBtn = new ActionButton(LocalizedStrings
					.getString(context, "MOBIROO_LABEL_HELP"),
					"mma://contact");

			ActionButton exitBtn = new ActionButton(LocalizedStrings.getString(
					context, "MOBIROO_LABEL_EXIT"), null);

			DialogConfig dialogConfig = new DialogConfig(TITLE, MESSAGE,
					supportBtn, exitBtn);

			callback.onInitFailure(InitFailure.REGISTRATION_FAILURE,
					dialogConfig);
		}
	}

	public final void unregisterReceiver2() {
		Logger.logDebug(TAG + ": unregisterReceiver(): isReceiverRegistered: "
				+ receiverRegistered);

		// The flag is cleared only when both receiver and context exist; a null in either only
		// logs.
		if (receiver != null) {

			if (context != null) {
				if (receiverRegistered) {
					context.unregisterReceiver(receiver);
				}
				receiverRegistered = false;
			}
		}

		if (receiver == null)
			Logger.logInfo(TAG
					+ ": unregisterReceiver: drmBroadcastReceiver IS NULL");

		if (context == null)
			Logger.logInfo(TAG + ": unregisterReceiver: context IS NULL");
	}

	public final void sendStatusReport() {
		RequestData data = RequestData.createRequest(
				512, context);
		DrmBroadcaster.sendDrmBroadcast(context, data);
	}

	@Override
	public final boolean equals(Object obj) {
		return obj instanceof DrmRequest ? this.name
				.equals(((DrmRequest) obj).getName()) : super.equals(obj);
	}

	@Override
	public final String toString() {
		return this.name;
	}

	public abstract void onVerifyAppSuccess();

	public abstract void onServiceFailure(DialogConfig dialogConfig);

	public abstract void onInitDone(InitFailure initFailure,
			DialogConfig dialogConfig);

}
