package com.sylato.fleksy.personalization.sources;

import android.content.Intent;
import android.provider.UserDictionary;

import com.sylato.fleksy.amazon.keyboard.R;

/**
 * Reads the words of the device's user dictionary and publishes them as a JSON array of strings.
 */
public class UserDictionaryIntentService extends PersonalizationIntentService {

    public UserDictionaryIntentService() {
        super("UserDictionaryIntentService");
        fileName = "dictionary_raw.json";
        prefKeyRes = R.string.personalization_prefs_dictionary_key;
        titleRes = R.string.user_dictionary_preference_title;
        notificationId = 10002;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        publishColumn(UserDictionary.Words.CONTENT_URI, UserDictionary.Words.WORD);
    }

}
