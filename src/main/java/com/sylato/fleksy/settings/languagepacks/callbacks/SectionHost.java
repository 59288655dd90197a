package com.sylato.fleksy.settings.languagepacks.callbacks;

import com.sylato.fleksy.settings.languagepacks.sections.SettingsItem;

/**
 * Screen that holds settings sections. A section asks its host to look itself up by view id when
 * it is clicked.
 */
public interface SectionHost {

	SettingsItem findSectionById(int id);

	/**
	 * Clears the dialog flag and shows the enable/default prompt if it is needed. Returns true
	 * only when no prompt had to be shown.
	 */
	boolean shouldContinueAfterSetup();
}
