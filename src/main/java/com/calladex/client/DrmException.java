/*
 * Checked error carrying a numeric code, a string error code, a message and a cause. getMessage
 * returns the stored message because the constructor never passes it to Exception.
 */
package com.calladex.client;

public class DrmException extends Exception {
	private final Throwable cause;
	private final int code;
	private final String errorCode;
	private final String message;

	DrmException(int code, String errorCode, String message, Throwable cause) {
		this.code = code;
		this.errorCode = errorCode;
		this.message = message;
		this.cause = cause;
	}

	@Override
	public String getMessage() {
		return this.message;
	}
}
