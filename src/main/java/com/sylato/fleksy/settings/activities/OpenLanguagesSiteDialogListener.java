/*
 * On confirmation, closes the dialog, records in analytics that the language was opened, and tries
 * to open the languages site in a browser.
 */
package com.sylato.fleksy.settings.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.sylato.fleksy.utils.analytics.AnalyticsTracker;

final class OpenLanguagesSiteDialogListener implements DialogInterface.OnClickListener
{
	final LanguagesActivity activity;
	final String languageCode;

	OpenLanguagesSiteDialogListener(LanguagesActivity activity, String languageCode)
	{
		this.activity = activity;
		this.languageCode = languageCode;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
		// Recorded before the launch attempt, so it is logged even when no activity can handle the
		// intent.
		AnalyticsTracker.getInstance(this.activity.getApplicationContext()).setLanguageOpened(this.languageCode, true);
		try
		{
			Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://languages.example"));
			this.activity.startActivity(browserIntent);
		}
		catch (Exception e)
		{
			// Any exception, such as no app handling the VIEW intent, is printed and swallowed, so
			// the click does not crash the activity.
			e.printStackTrace();
		}
	}
}
