/*
 * Relays language changes to the Fleksy service. When the user has data collection switched on and
 * the engine exists, it also reports newly added dictionary words to the engine as one event
 * string.
 */
package com.sylato.fleksy.keyboard;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.settings.languagepacks.config.LanguageConfig;

import java.util.List;

final class FleksyListener extends LanguageConfig {

	final Fleksy fleksy;

	FleksyListener(Fleksy fleksy) {
		this.fleksy = fleksy;
	}

	public final void onLanguageChanged() {
		fleksy.onLanguageChanged();
	}

	public final void onAddedWordsToDictionary(List<String> words) {
		// If the preferences are missing, collection counts as switched off, and the default is
		// false when the key is unset.
		boolean shouldCollectData = fleksy.preferences != null && fleksy.preferences.getBoolean( fleksy.getString(R.string.dataCollect_key), false);
		if (fleksy.fleksyApi != null && shouldCollectData) {
			// ["a","b"] becomes "AW {a,b}"; an empty list still produces "AW {}" and is sent.
			StringBuilder allWords = new StringBuilder().append("AW {");
			for (int i = 0; i < words.size(); i++) {
				if (i > 0) {
					allWords.append(",");
				}
				allWords.append(words.get(i));
			}
			allWords.append("}");
			fleksy.fleksyApi.setIsCollectingData( shouldCollectData );
			fleksy.fleksyApi.processEventData(allWords.toString());
		}
	}
}
