/*
 * Personalization row for the device user dictionary that starts UserDictionaryIntentService when
 * tapped.
 */
package com.sylato.fleksy.settings.activities;

import android.content.Context;
import android.content.Intent;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.personalization.views.PreferenceRow;
import com.sylato.fleksy.personalization.sources.UserDictionaryIntentService;

final class UserDictionaryPersonalizationItem extends PreferenceRow
{
	final PersonalizeActivity activity;

	UserDictionaryPersonalizationItem(PersonalizeActivity activity, Context context, int keyLineColor, int titleTextColor, int subtitleTextColor, boolean clickable, boolean hasCheckBox, int bitmapID, int backgroundID)
	{
		// The row's title, preference key, two flags, green colour and device icon are fixed
		// resource values handed to PreferenceRow along with the context.
		super(context, R.string.user_dictionary_preference_title, R.string.personalization_prefs_dictionary_key, false, true, R.color.green_personalization, R.string.icon_personalization_device);
		this.activity = activity;
	}

	@Override
	public void onTap()
	{
		// Starts the service through the activity, using the activity's context field as the
		// intent's package context.
		activity.startService(new Intent(activity.context, UserDictionaryIntentService.class));
	}
}
