/*
 * Saves the language picked in a single-choice dialog and marks LanguagesActivity as changing
 * language.
 */
package com.sylato.fleksy.settings.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class LanguageChoiceDialogListener implements DialogInterface.OnClickListener
{
	final LanguagesActivity activity;
	final SharedPreferences.Editor editor;
	final String key;
	final String[] values;

	LanguageChoiceDialogListener(LanguagesActivity activity, SharedPreferences.Editor editor, String key, String[] values)
	{
		this.activity = activity;
		this.editor = editor;
		this.key = key;
		this.values = values;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// which is used as an index into values, so the dialog's items must line up with that
		// array. commit finishes writing before the flag is set.
		editor.putString(key, values[which]).commit();
		activity.setChangingLanguage(true);
	}
}
