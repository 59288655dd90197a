package com.sylato.fleksy.personalization.sources;

import android.content.Intent;
import android.database.Cursor;
import android.provider.Telephony;

import com.amazonaws.util.json.JSONArray;
import com.sylato.fleksy.amazon.keyboard.R;

/**
 * Reads the bodies of the user's sent text messages and publishes them as a JSON array of
 * strings.
 */
public class SMSIntentService extends PersonalizationIntentService {

    public SMSIntentService() {
        super("SMSIntentService");
        fileName = "sms_raw.json";
        prefKeyRes = R.string.personalization_prefs_sms_key;
        titleRes = R.string.sms_preference_title;
        notificationId = 10001;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        updateStatus(SyncStatus.WORKING);
        JSONArray result = new JSONArray();

        try {
            // Only sent messages are read: they are the user's own words.
            Cursor cursor = getContentResolver().query(Telephony.Sms.Sent.CONTENT_URI,
                    new String[]{Telephony.Sms.BODY}, null, null, null);
            if (cursor == null) {
                publishResults(result, false);
                return;
            }
            while (cursor.moveToNext()) {
                String body = cursor.getString(0);
                if (body != null) {
                    result.put(body);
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
