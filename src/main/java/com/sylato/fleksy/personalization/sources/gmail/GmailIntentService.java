package com.sylato.fleksy.personalization.sources.gmail;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.amazonaws.util.json.JSONArray;
import com.amazonaws.util.json.JSONObject;
import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.personalization.sources.PersonalizationIntentService;
import com.sylato.fleksy.personalization.sources.SyncStatus;

import java.nio.charset.StandardCharsets;

/**
 * Reads the plain-text bodies of the user's sent mail through the Gmail API, with the OAuth2
 * token PersonalizeActivity fetched, and publishes them as a JSON array of strings.
 */
public class GmailIntentService extends PersonalizationIntentService {

    /** Preference naming the Gmail API's base URL. */
    public static final String BASE_URL_KEY = "gmail_api_base_url";
    private static final String BASE_URL = "https://www.googleapis.com/";

    public GmailIntentService() {
        super("GmailIntentService");
        fileName = "gmail_raw.json";
        prefKeyRes = R.string.personalization_prefs_gmail_key;
        titleRes = R.string.gmail_preference_title;
        notificationId = 10005;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        updateStatus(SyncStatus.WORKING);
        JSONArray result = new JSONArray();

        // Both extra keys must match the ones GmailTokenCallback writes.
        String username = intent.getStringExtra("usernameKey");
        String token = intent.getStringExtra("gmailTokenKey");

        String messagesUrl = PreferenceManager.getDefaultSharedPreferences(this).getString(BASE_URL_KEY, BASE_URL)
                + "gmail/v1/users/" + Uri.encode(username) + "/messages";
        String authorization = "Bearer " + token;

        try {
            // The list holds only the ids of the sent messages, at most 500.
            JSONObject list = new JSONObject(readUrl(messagesUrl + "?labelIds=SENT&maxResults=500", authorization));
            JSONArray messages = list.optJSONArray("messages");

            for (int i = 0; messages != null && i < messages.length(); i++) {
                String id = messages.getJSONObject(i).getString("id");
                JSONObject message = new JSONObject(readUrl(messagesUrl + "/" + Uri.encode(id) + "?format=full", authorization));
                String text = plainText(message.optJSONObject("payload"));
                if (text != null) {
                    result.put(text);
                }
            }

            publishResults(result, true);
        } catch (Exception e) {
            publishResults(result, false);
            e.printStackTrace();
        }
    }

    /**
     * The first text/plain body in the message part or its sub-parts, decoded from base64url.
     */
    private static String plainText(JSONObject part) throws Exception {
        if (part == null) {
            return null;
        }
        JSONObject body = part.optJSONObject("body");
        if ("text/plain".equals(part.optString("mimeType")) && body != null && body.has("data")) {
            return new String(Base64.decode(body.getString("data"), Base64.URL_SAFE), StandardCharsets.UTF_8);
        }
        JSONArray parts = part.optJSONArray("parts");
        for (int i = 0; parts != null && i < parts.length(); i++) {
            String text = plainText(parts.getJSONObject(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

}
