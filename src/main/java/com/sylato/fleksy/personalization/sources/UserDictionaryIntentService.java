package com.sylato.fleksy.personalization.sources;

import android.content.Intent;
import android.database.Cursor;
import android.provider.UserDictionary;

import com.amazonaws.util.json.JSONArray;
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
        updateStatus(SyncStatus.WORKING);
        JSONArray result = new JSONArray();

        try {
            Cursor cursor = getContentResolver().query(UserDictionary.Words.CONTENT_URI,
                    new String[]{UserDictionary.Words.WORD}, null, null, null);
            if (cursor == null) {
                publishResults(result, false);
                return;
            }
            while (cursor.moveToNext()) {
                String word = cursor.getString(0);
                if (word != null) {
                    result.put(word);
                }
            }
            cursor.close();

            publishResults(result, true);
        } catch (Exception e) {
            publishResults(result, false);
            e.printStackTrace();
        }
    }

}
