/*
 * Persists a language checkbox under the key it was built with and tells LanguagesActivity a
 * language change is under way.
 */
package com.sylato.fleksy.settings.activities;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

final class LanguageToggleCheckListener implements CompoundButton.OnCheckedChangeListener
{
	final LanguagesActivity activity;
	final SharedPreferences.Editor editor;
	final String key;

	LanguageToggleCheckListener(LanguagesActivity activity, SharedPreferences.Editor editor, String key)
	{
		this.activity = activity;
		this.editor = editor;
		this.key = key;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// commit is synchronous, so the value is stored before setChangingLanguage runs.
		editor.putBoolean(key, isChecked).commit();
		activity.setChangingLanguage(true);
	}
}
