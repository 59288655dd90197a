/*
 * Passes each call of a() straight on to Fleksy.onVoiceInputStatusChanged.
 */
package com.sylato.fleksy.keyboard;

import com.google.android.voiceime.r;

final class VoiceInputListener implements r {
	final Fleksy fleksy;

	VoiceInputListener(Fleksy fleksy) {
		this.fleksy = fleksy;
	}

	public void a() {
		this.fleksy.onVoiceInputStatusChanged();
	}
}
