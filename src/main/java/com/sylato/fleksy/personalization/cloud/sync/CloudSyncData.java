/*
 * Converts local keyboard data into JSON for cloud sync and writes synced JSON back into local
 * storage. Builders cover achievements, word lists with usage stats, and personalization sources.
 * Restore methods cover achievements and words; personalization is restored by CloudDownloadTask.
 * Achievements sit in an "achievements" object keyed by resource strings. Words sit in a "words"
 * array, and a "stats" object is added only for the user dictionary. Personalization is a flat
 * object with one timestamp key and one words key per source.
 */
package com.sylato.fleksy.personalization.cloud.sync;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.amazonaws.util.json.JSONArray;
import com.amazonaws.util.json.JSONException;
import com.amazonaws.util.json.JSONObject;
import com.sylato.fleksy.keyboard.UserWordDictionary;
import com.sylato.fleksy.personalization.PersonalizationStore;
import com.sylato.fleksy.personalization.cloud.CloudFiles;
import com.sylato.fleksy.utils.UserStatsManager;
import com.sylato.fleksy.utils.achievements.Achievement;
import com.sylato.fleksy.utils.achievements.AchievementNotifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class CloudSyncData
{
    /**
     * Holds integer achievement progress that restoreAchievements reads and raises.
     */
    private SharedPreferences achievementPreferences;
    /**
     * Package-visible so CloudDownloadTask can write personalization summaries through it.
     */
    SharedPreferences defaultPreferences;

    public CloudSyncData(Context context)
    {
        this.defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.achievementPreferences = context.getSharedPreferences("achievement_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Result shape is {"achievements": {key: progress}}, with one entry for each Achievement
     * value.
     */
    static JSONObject buildAchievementsJson(Context context)
    {
        JSONObject jsonObject = new JSONObject();
        JSONObject jSONObject;
        try
        {
            jSONObject = new JSONObject();
            for (Achievement achievement : Achievement.values())
            {
                jSONObject.put(context.getString(achievement.getKeyResId()), achievement.getProgress(context));
            }
            jsonObject.put("achievements", jSONObject);
            jSONObject = jsonObject;
        }
        catch (JSONException jSONException)
        {
            jSONException.printStackTrace();
            // A null result makes the download treat the local side as missing and use the remote
            // copy as it is.
            jSONObject = null;
        }
        return jSONObject;
    }

    final void restoreAchievements(Context context, JSONObject jSONObject)
    {
        try
        {
            // A synced object without "achievements" throws, and the whole restore is skipped.
            JSONObject syncedAchievements = jSONObject.getJSONObject("achievements");
            for (Achievement achievement : Achievement.values())
            {
                String key = context.getString(achievement.getKeyResId());
                // Achievements absent from the synced data keep their local value.
                if (syncedAchievements.has(key))
                {
                    // Keep the higher of the local and the synced value
                    int i = this.achievementPreferences.getInt(key, 0);
                    // Example: local 3 and synced 5 store 5; local 7 and synced 5 keep 7.
                    this.achievementPreferences.edit().putInt(key, Math.max(i, syncedAchievements.getInt(key))).apply();
                }
                // The UI update broadcast is sent on each pass of the loop.
                AchievementNotifier.broadcastUiUpdate(context);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * userWords true selects the user dictionary plus five usage stats; false selects the
     * auto-learned list with no stats.
     */
    static JSONObject buildWordsJson(Context context, boolean userWords)
    {
        UserWordDictionary userWordDictionary = UserWordDictionary.getInstance(context);
        List<String> list = userWords ? userWordDictionary.getUserWords() : userWordDictionary.getAutoLearnedWords();
        JSONObject jsonObject = new JSONObject();
        JSONArray jSONArray = new JSONArray(list);
        try
        {
            jsonObject.put("words", jSONArray);
            if (userWords)
            {
                UserStatsManager userStatsManager = UserStatsManager.getInstance(context);
                JSONObject stats = new JSONObject();
                stats.put("numOfSR", userStatsManager.getStat("numOfSR"));
                stats.put("numOfSB", userStatsManager.getStat("numOfSB"));
                stats.put("numOfWCINTERNAL", userStatsManager.getStat("numOfWCINTERNAL"));
                stats.put("numOfCC", userStatsManager.getStat("numOfCC"));
                stats.put("totalNumberOfSwipes", userStatsManager.getStat("totalNumberOfSwipes"));
                jsonObject.put("stats", stats);
            }
        }
        catch (JSONException jSONException)
        {
            jSONException.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Makes the local list match the synced list by removing and adding only the words that
     * differ.
     */
    static void restoreWords(Context context, JSONObject jSONObject, boolean isUserDictionary)
    {
        try
        {
            JSONArray jSONArray = jSONObject.getJSONArray("words");
            ArrayList<String> arrayList = new ArrayList<>();
            for (int i2 = 0; i2 < jSONArray.length(); i2++)
            {
                arrayList.add(jSONArray.getString(i2));
            }
            UserWordDictionary userWordDictionary = UserWordDictionary.getInstance(context);
            List<String> userWords = isUserDictionary ? userWordDictionary.getUserWords() : userWordDictionary.getAutoLearnedWords();
            // exp keeps the local words before userWords is reduced, so the added words can still
            // be found afterwards.
            List exp = new ArrayList();
            exp.addAll(userWords);
            // Words present locally but missing from the synced list are removed
            userWords.removeAll(arrayList);
            // Example: local [a, b] and synced [b, c] remove a here and add c below.
            for (String str : userWords)
            {
                if (isUserDictionary)
                {
                    userWordDictionary.removeUserWord(str);
                }
                else
                {
                    userWordDictionary.removeAutoLearnedWord(str);
                }
            }
            // Words present in the synced list but missing locally are added
            arrayList.removeAll(exp);
            for (String str : arrayList)
            {
                if (isUserDictionary)
                {
                    userWordDictionary.addUserWord(str);
                }
                else
                {
                    userWordDictionary.addAutoLearnedWord(str);
                }
            }
            // Listeners receive the removed and the added words in one broadcast.
            Intent intent = new Intent("update_dictionary_broadcast");
            intent.putStringArrayListExtra("deleted_words_key", (ArrayList)userWords);
            intent.putStringArrayListExtra("added_words_key", arrayList);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            if (isUserDictionary)
            {
                UserStatsManager userStatsManager = UserStatsManager.getInstance(context);
                // A missing "stats" object throws after the words are already applied; the stats
                // then stay unchanged.
                jSONObject = jSONObject.getJSONObject("stats");
                Iterator iterator = jSONObject.keys();
                while (iterator.hasNext())
                {
                    String statKey = (String)iterator.next();
                    // Each synced stat overwrites the local one rather than keeping the larger
                    // value.
                    userStatsManager.setStat(statKey, jSONObject.getInt(statKey));
                }
                return;
            }
            return;
        }
        catch (JSONException jSONException)
        {
            jSONException.printStackTrace();
            return;
        }
    }

    /**
     * Only keys present in the preferences are written, so a source with no stored data
     * contributes nothing.
     */
    static JSONObject buildPersonalizationJson(Context context)
    {
        SharedPreferences prefs = PersonalizationStore.getInstance(context).getPrefs();
        JSONObject jSONObject = new JSONObject();
        String[] strArr = CloudFiles.fileNames;
        int length = strArr.length;
        int index = 0;
        while (index < length)
        {
            try
            {
                String ts = PersonalizationStore.timestampKey(strArr[index]);
                if (prefs.contains(ts))
                {
                    jSONObject.put(ts, prefs.getLong(ts, 0L));
                }
                ts = PersonalizationStore.wordsKey(strArr[index]);
                if (prefs.contains(ts))
                {
                    // The string set becomes a JSON array in whatever order the set returns.
                    jSONObject.put(ts, new JSONArray(prefs.getStringSet(ts, new HashSet<>())));
                }
            }
            catch (JSONException jSONException)
            {
                // A failure skips only the rest of this source.
                jSONException.printStackTrace();
            }
            index++;
        }
        return jSONObject;
    }
}
