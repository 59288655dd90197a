/*
 * Personalization row for SMS that starts SMSIntentService when tapped.
 */
package com.sylato.fleksy.settings.activities;

import android.content.Context;
import android.content.Intent;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.personalization.views.PreferenceRow;
import com.sylato.fleksy.personalization.sources.SMSIntentService;

final class SmsPersonalizationItem extends PreferenceRow
{
	final PersonalizeActivity activity;

	SmsPersonalizationItem(PersonalizeActivity activity, Context context, int keyLineColor, int titleTextColor, int subtitleTextColor, boolean clickable, boolean hasCheckBox, int bitmapID, int backgroundID)
	{
		// The row's title, preference key, two flags, colour and icon are fixed resource values
		// handed to PreferenceRow along with the context.
		super(context, R.string.sms_preference_title, R.string.personalization_prefs_sms_key, false, true, R.color.black_personalization, R.string.icon_personalization_sms);
		this.activity = activity;
	}

	@Override
	public void onTap()
	{
		// Starts the service through the activity, using the activity's context field as the
		// intent's package context.
		activity.startService(new Intent(activity.context, SMSIntentService.class));
	}
}
