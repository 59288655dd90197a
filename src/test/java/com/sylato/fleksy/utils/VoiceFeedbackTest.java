package com.sylato.fleksy.utils;

import android.app.Application;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.host.AppTestRunner;
import com.sylato.fleksy.host.RunHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class VoiceFeedbackTest {

	@Test
	public void withVoiceFeedbackOnTheTypedWordIsSpoken() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.voiceBox_key), true).commit();
		RunHost.keyboard("hi ");
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertEquals("hi", shadowOf(tts).getLastSpokenText());
	}
}
