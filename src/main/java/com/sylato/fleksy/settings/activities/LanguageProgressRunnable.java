/*
 * Packages one download progress event as a Runnable, so whoever schedules it decides the thread
 * on which the activity's languageAdapter gets the update. The values are fixed at construction
 * and forwarded unchanged.
 */
package com.sylato.fleksy.settings.activities;

final class LanguageProgressRunnable implements Runnable
{
	final LanguagesActivity activity;
	final String languageCode;
	final int eventCode;
	final double percentDownloaded;
	final int messageResourceId;

	LanguageProgressRunnable(LanguagesActivity activity, String languageCode, int eventCode, double percentDownloaded, int messageResourceId)
	{
		this.activity = activity;
		this.languageCode = languageCode;
		this.eventCode = eventCode;
		this.percentDownloaded = percentDownloaded;
		this.messageResourceId = messageResourceId;
	}

	@Override
	public void run()
	{
		activity.languageAdapter.onDownloadProgress(languageCode, eventCode, percentDownloaded, messageResourceId);
	}
}
