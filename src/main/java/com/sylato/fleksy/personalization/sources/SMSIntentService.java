package com.sylato.fleksy.personalization.sources;

import android.content.Intent;
import android.provider.Telephony;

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
        // Only sent messages are read: they are the user's own words.
        publishColumn(Telephony.Sms.Sent.CONTENT_URI, Telephony.Sms.BODY);
    }

}
