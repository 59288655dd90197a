package com.sylato.fleksy.personalization.sources.facebook;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.amazonaws.util.json.JSONArray;
import com.amazonaws.util.json.JSONObject;
import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.personalization.sources.PersonalizationIntentService;
import com.sylato.fleksy.personalization.sources.SyncStatus;

/**
 * Reads the messages of the user's Facebook posts through the Graph API, with the token of the
 * opened session, and publishes them as a JSON array of strings.
 */
public class FacebookIntentService extends PersonalizationIntentService {

    /** Preference naming the Graph API's base URL. */
    public static final String BASE_URL_KEY = "facebook_graph_base_url";
    private static final String BASE_URL = "https://graph.facebook.com/";

    public FacebookIntentService() {
        super("FacebookIntentService");
        fileName = "facebook_raw.json";
        prefKeyRes = R.string.personalization_prefs_facebook_key;
        titleRes = R.string.facebook_preference_title;
        notificationId = 10004;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        updateStatus(SyncStatus.WORKING);
        JSONArray result = new JSONArray();

        // The extra key must match the one FacebookStatusCallback writes.
        String token = intent.getStringExtra("facebookTokenKey");

        String url = PreferenceManager.getDefaultSharedPreferences(this).getString(BASE_URL_KEY, BASE_URL)
                + "me/posts?limit=100&access_token=" + Uri.encode(token);

        try {
            // Pages are followed through paging.next, fewer than 1000 posts in total. A page
            // without posts ends the reading.
            while (url != null && result.length() < 1000) {
                JSONObject page = new JSONObject(readUrl(url, null));
                JSONArray posts = page.optJSONArray("data");
                if (posts == null || posts.length() == 0) {
                    break;
                }
                for (int i = 0; i < posts.length(); i++) {
                    // Posts without text (photos, links) have no message.
                    String message = posts.getJSONObject(i).optString("message", null);
                    if (message != null) {
                        result.put(message);
                    }
                }
                JSONObject paging = page.optJSONObject("paging");
                url = paging == null ? null : paging.optString("next", null);
            }

            publishResults(result, true);
        } catch (Exception e) {
            publishResults(result, false);
            e.printStackTrace();
        }
    }

}
