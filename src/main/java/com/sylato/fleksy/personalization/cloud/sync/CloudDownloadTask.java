/*
 * Downloads one named JSON file for a user from S3 on a background thread, then on the UI thread
 * reconciles it with the matching local data. doInBackground only fetches the file and parses it
 * into remoteJson. onPostExecute builds the local JSON for the same file, merges the two sides
 * when they differ, restores the result into local storage and starts a CloudUploadTask with it.
 * The store file is handled apart: its remote value is only read and saved, never merged or
 * uploaded. remoteJson and userId are set in the background step and read afterwards, so this
 * relies on AsyncTask running doInBackground before onPostExecute.
 */
package com.sylato.fleksy.personalization.cloud.sync;

import android.content.Context;
import android.os.AsyncTask;

import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.util.json.JSONArray;
import com.amazonaws.util.json.JSONException;
import com.amazonaws.util.json.JSONObject;
import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.personalization.PersonalizationStore;
import com.sylato.fleksy.personalization.cloud.CloudFiles;
import com.sylato.fleksy.utils.achievements.Achievement;
import com.sylato.fleksy.utils.achievements.AchievementNotifier;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

final class CloudDownloadTask extends AsyncTask<String, Void, Boolean>
{
    /**
     * Chooses which local data source and merge rule apply; every comparison against it ignores
     * case.
     */
    protected String fileName;
    final CloudSyncManager manager;
    /**
     * Stays null when the download or parsing fails, and onPostExecute then treats the remote side
     * as missing.
     */
    private JSONObject remoteJson = null;
    /**
     * Kept from the execute argument so the follow-up upload writes to the same key that was read.
     */
    private String userId;

    protected CloudDownloadTask(CloudSyncManager manager, String fileName)
    {
        this.manager = manager;
        this.fileName = fileName;
    }

    /**
     * objects[0] must be the user id; this returns true only when the whole object was read and
     * parsed as a JSON object.
     */
    private Boolean downloadJson(String... objects)
    {
        this.userId = objects[0];
        String key = CloudSyncManager.buildKey(this.userId, this.fileName);

        try
        {
            InputStream objectContent = this.manager.cloudStorage.s3Client.getObject("myfleksy", key).getObjectContent();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(8196);
            byte[] bArr = new byte[32768];
            try
            {
            while (true)
            {
                // read returns -1 at the end of the stream; the check below also stops on 0.
                int read = objectContent.read(bArr);
                if (read <= 0)
                {
                    break;
                }
                byteArrayOutputStream.write(bArr, 0, read);
            }
            }
            finally
            {
                // Closing in finally releases the connection even when a read throws.
                objectContent.close();
            }
            // The bytes are decoded with the platform default charset; text that is not a JSON
            // object throws and is caught below.
            this.remoteJson = new JSONObject(byteArrayOutputStream.toString());
            return true;
        }
        catch (AmazonS3Exception e)
        {
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // An S3 service error returns false without a trace; any other exception prints its stack
        // trace first.
        return false;
    }

    @Override
    protected final Boolean doInBackground(String... objects)
    {
        // Runs off the UI thread; the result is handed to onPostExecute.
        return downloadJson(objects);
    }

    @Override
    protected final void onPostExecute(Boolean bool)
    {
        Boolean success = bool;
        CloudSyncData cloudSyncData = manager.syncData;
        String fileName = this.fileName;
        Context context = manager.context;
        JSONObject localJson;
        // Only the four synced data files have a local builder; any other name, store.json
        // included, leaves localJson null.
        if (fileName.equalsIgnoreCase("user_dictionary.json"))
        {
            localJson = CloudSyncData.buildWordsJson(context, true);
        }
        else if (fileName.equalsIgnoreCase("auto_learned.json"))
        {
            localJson = CloudSyncData.buildWordsJson(context, false);
        }
        else if (fileName.equalsIgnoreCase("personalization_dictionary.json"))
        {
            localJson = CloudSyncData.buildPersonalizationJson(context);
        }
        else if (fileName.equalsIgnoreCase("achievements.json"))
        {
            localJson = CloudSyncData.buildAchievementsJson(context);
        }
        else
        {
            localJson = null;
        }
        if (fileName.equalsIgnoreCase("store.json"))
        {
            // A failed download of the store file changes nothing.
            if (success.booleanValue())
            {
                try
                {
                    // A missing key throws JSONException, which is caught below and ends the
                    // method.
                    String string = remoteJson.getString("free_theme_key");
                    // An empty value means no free theme is granted, so nothing is stored or
                    // announced.
                    if (!string.isEmpty())
                    {
                        // The value is stored under a key read from resources; apply writes to
                        // disk asynchronously.
                        manager.context.getSharedPreferences("storePreferences", Context.MODE_PRIVATE).edit().putString(manager.context.getString(R.string.free_theme_key), string).apply();
                        AchievementNotifier.notifyAchievement(manager.context, Achievement.ANNIVERSARY, 1, true);
                        return;
                    }
                    return;
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    return;
                }
            }
            return;
        }
        StatsMerger statsMerger = manager.dataMerger;
        JSONObject jSONObject = remoteJson;
        // Only sync when one side is missing or local and remote data differ
        boolean diff = localJson == null || jSONObject == null || (fileName.equalsIgnoreCase("user_dictionary.json") ? StatsMerger.wordsDiffer(localJson, jSONObject) : fileName.equalsIgnoreCase("auto_learned.json") ? StatsMerger.wordsDiffer(localJson, jSONObject) : fileName.equalsIgnoreCase("personalization_dictionary.json") ? statsMerger.statsDiffer(localJson, jSONObject) : fileName.equalsIgnoreCase("achievements.json") ? StatsMerger.achievementsDiffer(localJson, jSONObject) : true);
        // Example: user_dictionary.json with no remote copy gives diff true, so the local words
        // are restored unchanged and uploaded, which seeds the cloud copy. Equal data gives diff
        // false and nothing is written on either side. A file name outside the four known ones
        // also yields true.
        if (diff)
        {
            if (localJson == null)
            {
                // With no local builder the remote data is used as it is.
                localJson = remoteJson;
            }
            else if (remoteJson != null)
            {
                if (fileName.equalsIgnoreCase("user_dictionary.json"))
                {
                    localJson = StatsMerger.mergeProgress(localJson, remoteJson, true);
                }
                else if (fileName.equalsIgnoreCase("auto_learned.json"))
                {
                    localJson = StatsMerger.mergeProgress(localJson, remoteJson, false);
                }
                else if (fileName.equalsIgnoreCase("personalization_dictionary.json"))
                {
                    localJson = manager.dataMerger.mergeCounters(localJson, remoteJson);
                }
                else if (fileName.equalsIgnoreCase("achievements.json"))
                {
                    localJson = manager.dataMerger.mergeAchievements(localJson, remoteJson);
                }
            }
            // The merged result is applied locally before it is uploaded, so both sides end with
            // the same content.
            if (fileName.equalsIgnoreCase("user_dictionary.json"))
            {
                CloudSyncData.restoreWords(context, localJson, true);
            }
            else if (fileName.equalsIgnoreCase("auto_learned.json"))
            {
                CloudSyncData.restoreWords(context, localJson, false);
            }
            else if (fileName.equalsIgnoreCase("personalization_dictionary.json"))
            {
                PersonalizationStore instance = PersonalizationStore.getInstance(context);
                // Each personalization source is restored only when both its timestamp key and its
                // words key are present.
                for (String str : CloudFiles.fileNames)
                {
                    String timestampKey = PersonalizationStore.timestampKey(str);
                    String wordsKey = PersonalizationStore.wordsKey(str);
                    int intValue;
                    if (localJson.has(timestampKey) && localJson.has(wordsKey))
                    {
                        try
                        {
                            String string;
                            // A words value that is not an array is skipped for that source.
                            if (localJson.get(wordsKey) instanceof JSONArray)
                            {
                                ArrayList<String> arrayList = new ArrayList<>();
                                JSONArray jSONArray = localJson.getJSONArray(wordsKey);
                                for (int i = 0; i < jSONArray.length(); i++)
                                {
                                    arrayList.add(jSONArray.getString(i));
                                }
                                instance.updateWords(str, arrayList, localJson.getLong(timestampKey));
                                string = context.getString(R.string.preference_updated_summary);
                                // -1 marks a source with no preference key; no summary is written
                                // for it.
                                intValue = -1;
                                if (str.equalsIgnoreCase("sms_raw.json"))
                                {
                                    intValue = R.string.personalization_prefs_sms_key;
                                }
                                else if (str.equalsIgnoreCase("dictionary_raw.json"))
                                {
                                    intValue = R.string.personalization_prefs_dictionary_key;
                                }
                                else if (str.equalsIgnoreCase("twitter_raw.json"))
                                {
                                    intValue = R.string.personalization_prefs_twitter_key;
                                }
                                else if (str.equalsIgnoreCase("facebook_raw.json"))
                                {
                                    intValue = R.string.personalization_prefs_facebook_key;
                                }
                                else if (str.equalsIgnoreCase("gmail_raw.json"))
                                {
                                    intValue = R.string.personalization_prefs_gmail_key;
                                }
                                // The summary is written only for a known source whose restored
                                // list is not empty.
                                if (intValue != -1 && !arrayList.isEmpty())
                                {
                                    cloudSyncData.defaultPreferences.edit().putString(context.getString(intValue), string).apply();
                                }
                            }
                        }
                        catch (JSONException jSONException)
                        {
                            // A malformed entry skips only its own source; the loop goes on with
                            // the next one.
                            jSONException.printStackTrace();
                        }
                    }
                }
            }
            else if (fileName.equalsIgnoreCase("achievements.json"))
            {
                cloudSyncData.restoreAchievements(context, localJson);
            }
            // Uploads the merged result with the same user id, replacing the object that was just
            // downloaded.
            new CloudUploadTask(manager, fileName, localJson).execute(new String[]{userId});
            return;
        }
    }


}
