/*
 * Relays language pack broadcasts to LanguagesActivity. A quick language change only reloads the
 * current language, and any other intent is treated as a download progress event.
 */
package com.sylato.fleksy.settings.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LanguageDownloadReceiver extends BroadcastReceiver
{
	final LanguagesActivity activity;

	LanguageDownloadReceiver(LanguagesActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getBooleanExtra("quickLanguageChange", false))
		{
			activity.loadCurrentLanguage();
			return;
		}
		// Missing extras fall back to null for the language code, 0 for the event and message IDs,
		// and 0.0 for the percentage.
		String languageCode = intent.getStringExtra("languageCode");
		int eventCode = intent.getIntExtra("eventCode", 0);
		double percentDownloaded = intent.getDoubleExtra("percentDownloaded", 0.0);
		int messageResourceID = intent.getIntExtra("messageResourceID", 0);
		activity.onDownloadProgress(languageCode, eventCode, percentDownloaded, messageResourceID);
	}
}
