/*
 * Checked error that also carries an Intent, such as the store view intent built when the store
 * package is missing.
 */
package com.calladex.client;

import android.content.Intent;

public final class DrmIntentException extends DrmException {
	private Intent intent;

	DrmIntentException(Intent intent, int code, String errorCode, String message, Throwable cause) {
		super(code, errorCode, message, cause);
		this.intent = intent;
	}
}
