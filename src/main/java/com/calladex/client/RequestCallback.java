/*
 * Three outcomes an initialization round reports to the queue.
 */
package com.calladex.client;

interface RequestCallback {
	void onVerifyAppSuccess();
	void onServiceFailure(ValidationResult validationResult, DialogConfig dialogConfig);
	void onInitFailure(InitFailure initFailure, DialogConfig dialogConfig);
}
