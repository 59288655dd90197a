/*
 * Receives the local "update_dictionary_broadcast" that UserWordDictionary registers it for. Each
 * broadcast can carry a list of added words and a list of deleted words. Each list goes to the
 * native engine through a new FleksyAPI as one newline-separated string, additions before
 * removals. A missing or empty list is skipped. An UnsatisfiedLinkError from the engine calls is
 * logged instead of thrown.
 */
package com.sylato.fleksy.keyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sylato.fleksy.api.FleksyAPI;
import com.sylato.fleksy.utils.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.Iterator;

final class DictionaryUpdateReceiver extends BroadcastReceiver {
	final UserWordDictionary dictionary;

	DictionaryUpdateReceiver(UserWordDictionary dictionary) {
		this.dictionary = dictionary;
	}

	public final void onReceive(Context context, Intent intent) {
		Bundle data = intent.getExtras();
		ArrayList<String> addWords;
		StringBuilder wordList;
		try {
			addWords = data.getStringArrayList("added_words_key");
			FleksyAPI fleksyApi = new FleksyAPI();
			wordList = new StringBuilder();
			if (addWords != null) {
				Iterator<String> iterator = addWords.iterator();
				while (iterator.hasNext()) {
					// Every word, the last included, is followed by '\n', so ["cat","dog"] becomes
					// "cat\ndog\n", unlike UserWordDictionary.joinWords, which drops the final
					// newline.
					wordList.append( iterator.next() ).append( '\n' );
				}
				// An empty list leaves the builder empty, so no engine call is made for it.
				if( wordList.toString().isEmpty() == false ) {
					fleksyApi.addWordsToDictionary( wordList.toString() );
				}
			}
			// The same variables are reused for the deleted-words list, which is handled exactly
			// like the added one.
			addWords = data.getStringArrayList("deleted_words_key");
			wordList = new StringBuilder();
			if (addWords != null) {
				Iterator<String> iterator = addWords.iterator();
				while (iterator.hasNext()) {
					wordList.append( iterator.next() ).append( '\n' );
				}
				if( wordList.toString().isEmpty() == false ) {
					fleksyApi.removeWordsFromDictionary( wordList.toString() );
				}
			}
		} catch (UnsatisfiedLinkError e) {
			// The receiving context is passed to init before logException, and the error is not
			// rethrown, so onReceive returns normally.
			AnalyticsTracker.init(context);
			AnalyticsTracker.logException( e );
		}
	}
}
