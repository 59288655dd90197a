/*
 * Lazily created singleton holding pending requests and a processing flag that allows one
 * initialization at a time. registerRequest ignores a request whose name is already pending;
 * otherwise it adds the request and triggers processing.
 */
package com.calladex.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

class RequestQueue {

	public static final String TAG = RequestQueue.class.getSimpleName();
	
	private static RequestQueue instance = null;
	
	Queue<DrmRequest> pendingRequests = new ConcurrentLinkedQueue<DrmRequest>();

	boolean processing = false;
	
	public static RequestQueue getInstance() {
		if (instance == null) {
			instance = new RequestQueue();
		}
		return instance;
	}

	private RequestQueue() {
		instance = this;
	}

	public final void registerRequest(DrmRequest request) {
		if (!pendingRequests.contains(request)) {
			Logger.logDebug(TAG + ": registerAcmeRequest: acme: "
					+ request + ": added successfully.");
			pendingRequests.add(request);

			Logger.logDebug(TAG + ": registerAcmeRequest: Queue Size = "
					+ pendingRequests.size());
			triggerNext();
		} else {
			Logger.logInfo(TAG + ": registerAcmeRequest: acme: " + request
					+ ": will not added: already registered.");
		}
	}

	final synchronized void triggerNext() {
		Logger.logDebug(TAG + ": triggerProcedure()");
		if (pendingRequests.size() > 0) {
			if (!processing) {
				// element() reads the head without removing it, so the request stays queued until
				// the callback empties the queue. Example: register A then B; A starts, B waits
				// and receives A's outcome.
				processing = true;
				(pendingRequests.element()).startInitialization(new QueueCallback(this));
			}
		}
	}
}
