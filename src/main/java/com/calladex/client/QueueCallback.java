/*
 * Shared by one queue round: each outcome goes to every pending request, not only the one that
 * started the round, and each then releases its receiver and leaves the queue. Clearing processing
 * before triggerNext lets a later registration start a new round.
 */
package com.calladex.client;

import java.util.Iterator;

final class QueueCallback implements RequestCallback {
	
	final RequestQueue queue;	

	QueueCallback(RequestQueue queue) {
		this.queue = queue;
	}

	@Override
	public final void onVerifyAppSuccess() {

		Logger.logDebug(RequestQueue.TAG + ": informOnVerifyAppSuccess()");

		Iterator<DrmRequest> iterator = queue.pendingRequests.iterator();
		while (iterator.hasNext()) {
			DrmRequest drmRequest = (DrmRequest) iterator.next();

			drmRequest.onVerifyAppSuccess();
			drmRequest.unregisterReceiver2();
			// The concurrent queue's iterator supports removal, so the loop empties the queue
			// entry by entry.
			iterator.remove();
		}
		queue.processing = false;
		queue.triggerNext();
	}

	@Override
	public final void onServiceFailure(ValidationResult validationResult,
			DialogConfig dialogConfig) {

		Logger.logDebug(RequestQueue.TAG + ": infromOnServiceFailure()");

		Iterator<DrmRequest> iterator = queue.pendingRequests.iterator();
		while (iterator.hasNext()) {
			DrmRequest drmRequest = (DrmRequest) iterator.next();

			drmRequest.onServiceFailure(dialogConfig);
			// Only this path sends status report request id 512.
			drmRequest.sendStatusReport();
			drmRequest.unregisterReceiver2();
			iterator.remove();
		}
		queue.processing = false;
		queue.triggerNext();
	}

	@Override
	public final void onInitFailure(InitFailure initFailure,
			DialogConfig dialogConfig) {

		Logger.logDebug(RequestQueue.TAG + ": informOnInitFailer()");

		Iterator<DrmRequest> iterator = queue.pendingRequests.iterator();
		while (iterator.hasNext()) {
			DrmRequest drmRequest = (DrmRequest) iterator.next();

			drmRequest.onInitDone(initFailure, dialogConfig);
			drmRequest.unregisterReceiver2();
			iterator.remove();
		}
		queue.processing = false;
		queue.triggerNext();
	}
}
