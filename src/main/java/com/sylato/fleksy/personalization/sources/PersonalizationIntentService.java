package com.sylato.fleksy.personalization.sources;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.amazonaws.util.json.JSONArray;
import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.personalization.PersonalizationStore;
import com.sylato.fleksy.settings.activities.PersonalizeActivity;
import com.sylato.fleksy.utils.notifications.NotificationHelper;
import com.sylato.fleksy.utils.notifications.NotificationIntents;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Base of the personalization sources. A subclass sets its raw file name, the preference key of
 * its row's summary, its title and its notification id in its constructor, reads the user's texts
 * in onHandleIntent and hands them to publishResults as a JSON array of strings.
 */
public abstract class PersonalizationIntentService extends IntentService {
    protected String fileName;
    protected int prefKeyRes;
    protected int titleRes;
    protected int notificationId;

    public PersonalizationIntentService(String name) {
        super(name);
    }

    /**
     * Writes the state as the row's summary and tells PersonalizeActivity to rebuild its rows.
     */
    protected final void updateStatus(SyncStatus status) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(getString(prefKeyRes), status.getSummary(this)).commit();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("update_personalization_ui_action"));
    }

    /**
     * On success the texts are saved as the source's raw file and turned into words for the
     * keyboard; either way the row shows the outcome and a notification tells it.
     */
    protected final void publishResults(JSONArray results, boolean ok) {
        if (ok) {
            try {
                FileOutputStream out = openFileOutput(fileName, MODE_PRIVATE);
                try {
                    out.write(results.toString().getBytes(StandardCharsets.UTF_8));
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            PersonalizationStore.getInstance(this).onSourceUpdate(fileName, results, System.currentTimeMillis());
        }

        SyncStatus status = ok ? SyncStatus.UPDATED : SyncStatus.FAILED;
        updateStatus(status);

        String title = getString(titleRes);
        NotificationHelper.notify(this, notificationId, NotificationHelper.buildNotification(this, title, status.getSummary(this), title,
                R.drawable.fleksy_icon, R.drawable.fleksy_tick, NotificationIntents.createLaunchIntent(this, PersonalizeActivity.class)));
    }

    /**
     * Publishes the non-null values of one text column of a content provider's rows; a provider
     * that answers nothing, or fails, is a failed update.
     */
    protected final void publishColumn(Uri uri, String column) {
        updateStatus(SyncStatus.WORKING);
        JSONArray result = new JSONArray();

        try {
            Cursor cursor = getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor == null) {
                publishResults(result, false);
                return;
            }
            try {
                while (cursor.moveToNext()) {
                    String text = cursor.getString(0);
                    if (text != null) {
                        result.put(text);
                    }
                }
            } finally {
                cursor.close();
            }

            publishResults(result, true);
        } catch (Exception e) {
            publishResults(result, false);
            e.printStackTrace();
        }
    }

    /**
     * GET of a URL whose answer is text; a status other than 200 throws.
     */
    protected static String readUrl(String url, String authorization) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        if (authorization != null) {
            connection.setRequestProperty("Authorization", authorization);
        }
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            StringBuilder body = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            char[] buffer = new char[8192];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                body.append(buffer, 0, read);
            }
            reader.close();
            return body.toString();
        } finally {
            connection.disconnect();
        }
    }
}
