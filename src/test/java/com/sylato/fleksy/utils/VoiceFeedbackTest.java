/*
 * Checks spoken feedback with the voiceBox preference on: a word typed on the keyboard is passed
 * to text-to-speech, and a language change replaces the speech engine. Robolectric's
 * ShadowTextToSpeech keeps the most recently created engine, and its shadow records the text that
 * engine last spoke.
 */
package com.sylato.fleksy.utils;

import android.app.Application;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.host.AppTestRunner;
import com.sylato.fleksy.host.RunHost;
import com.sylato.fleksy.keyboard.KeyboardTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class VoiceFeedbackTest {

	@Test
	public void withVoiceFeedbackOnTheTypedWordIsSpoken() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.voiceBox_key), true).commit();
		RunHost.keyboard("hi ");
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Typing "hi " must speak "Hi", the capitalised form, not the raw keys.
		assertEquals("Hi", shadowOf(tts).getLastSpokenText());
	}

	@Test
	public void afterALanguageSwitchTheNewLanguageSpeaks() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.voiceBox_key), true).commit();
		KeyboardTest.start();
		KeyboardTest.type("hi ");
		TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Setting the language code to de-DE and calling onLanguageChanged must create a new
		// engine and shut down the first one; the next word "ja" is then spoken by the new engine
		// as typed.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.languageCode_key), "de-DE").commit();
		KeyboardTest.service.onLanguageChanged();
		KeyboardTest.type("ja ");
		TextToSpeech second = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertNotSame(first, second);
		assertTrue(shadowOf(first).isShutdown());
		assertEquals("ja", shadowOf(second).getLastSpokenText());
	}
}
