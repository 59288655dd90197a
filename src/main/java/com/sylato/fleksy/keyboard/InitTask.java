/*
 * Runs when the engine reports it has loaded. It configures the FleksyAPI held by the Fleksy
 * service and records the language pack version as an analytics super property. On small screens
 * it applies alternative key geometry. The first time only, guarded by the userWordsLoaded flag,
 * it seeds the engine with user, auto-learned, contact and personalization words. It then applies
 * shortcuts and requests the user dictionary.
 */
package com.sylato.fleksy.keyboard;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.api.LoadCallback;
import com.sylato.fleksy.personalization.PersonalizationStore;
import com.sylato.fleksy.settings.languagepacks.LanguagePacksManager;
import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.ShortcutManager;
import com.sylato.fleksy.utils.onboarder.OnBoardListener;

import java.util.List;

final class InitTask extends LoadCallback {
	final Fleksy fleksy;
	final boolean languageChanged;

	InitTask(Fleksy fleksy, boolean languageChanged) {
		this.fleksy = fleksy;
		this.languageChanged = languageChanged;
	}

	public void onLoaded() {
		this.fleksy.onEngineLoaded();
		this.fleksy.fleksyApi.setIsTracking( true );
		this.fleksy.fleksyApi.setWritableDataDirectory( this.fleksy.getFilesDir().toString() );
		// The fallback is "n/a" when the current language has no pack versions; otherwise the
		// first listed version is used.
		String jetfile = "n/a";
		List<String> packVersions = LanguagePacksManager.getInstance(this.fleksy.appContext).getPackVersions( this.fleksy.currentLanguage );
		if(packVersions.isEmpty() == false) {
			jetfile = packVersions.get(0);
		}
		this.fleksy.analytics.setSuperProperty(R.string.analytics_super_prop_jetfile, jetfile);
		if (DeviceUtils.isSmallScreen()) {
			this.fleksy.fleksyApi.setKeyDistanceNE(19.3652F, 10.993F);
			this.fleksy.fleksyApi.setRotationNE(0.0F, 0.0139626F);
			this.fleksy.fleksyApi.setKeyDistance2NE(2.84181F, 17.9852F);
		}
		// Setting the flag afterwards keeps later load callbacks from adding the same words to the
		// engine again.
		if (!this.fleksy.userWordsLoaded) {
			List<String> userWords = UserWordDictionary.getInstance(this.fleksy.appContext).loadWords(Fleksy.shouldLoadContacts);
			List<String> personalWords = PersonalizationStore.getInstance( this.fleksy.appContext ).getAllWords();
			if (!userWords.isEmpty()) {
				// joinWords gives a newline-separated string without a trailing newline. Empty
				// lists are skipped so that no empty string is sent.
				this.fleksy.fleksyApi.addWordsToDictionary( UserWordDictionary.joinWords(userWords) );
			}
			if (!personalWords.isEmpty()) {
				this.fleksy.fleksyApi.addWordsToDictionary( UserWordDictionary.joinWords(personalWords) );
			}
			this.fleksy.setUserWordsLoaded( true );
		}
		ShortcutManager.getInstance( this.fleksy.appContext ).applyShortcuts();
		OnBoardListener.sendUserDictionaryRequest( this.fleksy.appContext );
		// The language super property is updated only after a language change and only while a
		// keyboard view exists.
		if (this.fleksy.keyboardView != null && this.languageChanged) {
			this.fleksy.analytics.setSuperProperty(R.string.analytics_super_prop_language, this.fleksy.currentLanguage);
		}
	}
}
