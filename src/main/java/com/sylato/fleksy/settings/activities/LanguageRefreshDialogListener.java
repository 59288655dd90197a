/*
 * Confirming the refresh dialog closes it, asks LanguagePacksManager for a language pack update
 * and switches on refreshLayout's refreshing indicator while that runs.
 */
package com.sylato.fleksy.settings.activities;

import android.content.DialogInterface;

import com.sylato.fleksy.settings.languagepacks.LanguagePacksManager;

final class LanguageRefreshDialogListener implements DialogInterface.OnClickListener {
	final LanguagesActivity activity;

	LanguageRefreshDialogListener(LanguagesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		LanguagePacksManager.getInstance(activity.context).requestLanguagePackUpdate();
		activity.refreshLayout.setRefreshing(true);
	}
}
