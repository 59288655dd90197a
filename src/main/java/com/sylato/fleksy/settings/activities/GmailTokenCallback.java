/*
 * Receives the outcome of a Gmail token request made through TokenFetcher. A token starts
 * GmailIntentService with the account email and the token. An error records a failure summary in
 * preferences and then refreshes the personalization list on the UI thread.
 */
package com.sylato.fleksy.settings.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.personalization.TokenFetcher;
import com.sylato.fleksy.personalization.cloud.CloudUtils;
import com.sylato.fleksy.personalization.sources.gmail.GmailIntentService;

final class GmailTokenCallback extends TokenFetcher
{
	final PersonalizeActivity activity;

	GmailTokenCallback(PersonalizeActivity activity, String scope)
	{
		super(scope);
		this.activity = activity;
	}

	@Override
	public void onTokenReceived(String token)
	{
		Intent gmailIntent = new Intent(this.activity.context, GmailIntentService.class);
		gmailIntent.putExtra("usernameKey", CloudUtils.getEmail(this.activity.context));
		gmailIntent.putExtra("gmailTokenKey", token);
		this.activity.context.startService(gmailIntent);
	}

	@Override
	public void onTokenError()
	{
		Resources res = this.activity.getResources();
		String failedSummary = res.getString(R.string.preference_failed_summary);
		// apply updates the in-memory preferences at once, so the rebuild posted next already sees
		// the failed summary before the disk write ends.
		PreferenceManager.getDefaultSharedPreferences(this.activity.context).edit().putString(res.getString(R.string.personalization_prefs_gmail_key), failedSummary).apply();
		this.activity.runOnUiThread(new GmailFailureRunnable(this));
	}
}
