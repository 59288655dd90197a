/*
 * A Handler that only delegates; built with no arguments, it runs posted tasks on the creating
 * thread's Looper.
 */
package com.calladex.client;

import android.os.Handler;
import android.os.Message;

final class TimeoutHandler extends Handler {

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
	}
}
