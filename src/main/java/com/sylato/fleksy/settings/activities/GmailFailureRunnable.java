/*
 * Posted to the UI thread by GmailTokenCallback.onTokenError, so PersonalizeActivity rebuilds its
 * source list on that thread.
 */
package com.sylato.fleksy.settings.activities;

final class GmailFailureRunnable implements Runnable
{
	final GmailTokenCallback callback;

	GmailFailureRunnable(GmailTokenCallback callback)
	{
		this.callback = callback;
	}

	@Override
	public void run()
	{
		this.callback.activity.rebuildSourceList();
	}
}
