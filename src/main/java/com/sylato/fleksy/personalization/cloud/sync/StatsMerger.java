/*
 * Compares and merges a local and a remote JSON snapshot of personalization data: the word list,
 * typing stats, per-file timestamps with their word lists, and achievement counts. The differ
 * methods report whether two snapshots disagree, counting any JSON error as a difference. The
 * merge methods build a new object that keeps the larger count or newer timestamp for each key.
 * statsDiffer and mergeCounters walk CloudFiles.fileNames and name keys with
 * PersonalizationStore's timestampKey and wordsKey. mergeAchievements names its keys from each
 * Achievement's string resource, which is why instances hold a Context.
 */
package com.sylato.fleksy.personalization.cloud.sync;

import android.content.Context;

import com.amazonaws.util.json.JSONArray;
import com.amazonaws.util.json.JSONException;
import com.amazonaws.util.json.JSONObject;
import com.sylato.fleksy.personalization.PersonalizationStore;
import com.sylato.fleksy.personalization.cloud.CloudFiles;
import com.sylato.fleksy.utils.achievements.Achievement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class StatsMerger {
    private Context context;

    public StatsMerger(Context context) {
        this.context = context;
    }

    /**
     * Compares the "words" arrays as unordered lists of equal length. ["a","b"] against ["b","a"]
     * is no difference, and ["a","a"] against ["a","b"] differs because "b" is missing from the
     * first. ["a","b"] against ["a","a"] is no difference, since only the second side's words are
     * looked up in the first. A missing "words" array on either side counts as a difference.
     */
    static boolean wordsDiffer(JSONObject s1Obj, JSONObject s2Obj) {
        try {
            JSONArray s1Words = s1Obj.getJSONArray("words");
            JSONArray s2Words = s2Obj.getJSONArray("words");
            boolean diff = s1Words.length() != s2Words.length();
            if (!diff) {
                List<String> fromS1 = new ArrayList<>();
                for (int i = 0; i < s1Words.length(); i++) {
                    fromS1.add(s1Words.getString(i));
                }
                for (int i2 = 0; i2 < s2Words.length(); i2++) {
                    if (!fromS1.contains(s2Words.getString(i2))) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        } catch (JSONException e) {
            return true;
        }
    }

    /**
     * Returns true at the first file whose timestamps differ. A missing timestamp reads as 0, so a
     * file absent from both sides matches, while one absent on one side and nonzero on the other
     * differs.
     */
    boolean statsDiffer(JSONObject a, JSONObject b) {
        long aStat;
        long bStat;
        PersonalizationStore.getInstance(this.context);
        for (String stat : CloudFiles.fileNames) {
            String timestampKey = PersonalizationStore.timestampKey(stat);
            try {
                long j;
                if (a.has(timestampKey)) {
                    j = a.getLong(timestampKey);
                } else {
                    j = 0;
                }
                aStat = j;
                if (b.has(timestampKey)) {
                    j = b.getLong(timestampKey);
                } else {
                    j = 0;
                }
                bStat = j;
                if (aStat != bStat) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return true;
            }
        }
        return false;
    }

    /**
     * Equal key counts plus every local key present remotely with the same int means the key sets
     * match. Any such mismatch, or a missing "achievements" object on either side, counts as a
     * difference.
     */
    static boolean achievementsDiffer(JSONObject a, JSONObject b) {
        try {
            JSONObject localAchievements = a.getJSONObject("achievements");
            JSONObject remoteAchievements = b.getJSONObject("achievements");
            if (localAchievements.length() == remoteAchievements.length()) {
                Iterator<String> keys = localAchievements.keys();
                while (keys.hasNext()) {
                    String achievementKey = keys.next();
                    if (!remoteAchievements.has(achievementKey) || remoteAchievements.getInt(achievementKey) != localAchievements.getInt(achievementKey)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Local "words" must exist; without it the JSONException is caught and an empty object is
     * returned. A JSONException later on returns what was merged so far, for example words without
     * stats.
     */
    static JSONObject mergeProgress(JSONObject local, JSONObject remote, boolean mergeStats) {
        JSONObject merged = new JSONObject();
        try {
            JSONArray localWords = local.getJSONArray("words");
            if (remote.has("words")) {
                JSONArray remoteWords = remote.getJSONArray("words");
                // The local list wins if it has at least 5 words or at least as many as the
                // remote. For example, local 3 against remote 7 takes the remote list, local 6
                // against remote 10 keeps local, and a 4-4 tie keeps local.
                if (localWords.length() >= 5 || localWords.length() >= remoteWords.length()) {
                    merged.put("words", localWords);
                } else {
                    merged.put("words", remoteWords);
                }
            } else {
                merged.put("words", localWords);
            }
            // Stats merge per key to the larger value, and a key on only one side keeps that
            // side's value. For example, local {a:3,b:1} and remote {a:5,c:2} give {a:5,b:1,c:2}.
            if (mergeStats) {
                JSONObject localStats = local.getJSONObject("stats");
                if (remote.has("stats")) {
                    JSONObject remoteStats = remote.getJSONObject("stats");
                    JSONObject mergedStats = new JSONObject();
                    Iterator<String> keys = localStats.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        mergedStats.put(key, Math.max(localStats.getInt(key), remoteStats.has(key) ? remoteStats.getInt(key) : 0));
                    }
                    Iterator<String> remoteKeys = remoteStats.keys();
                    while (remoteKeys.hasNext()) {
                        String key = remoteKeys.next();
                        if (!localStats.has(key)) {
                            mergedStats.put(key, remoteStats.getInt(key));
                        }
                    }
                    merged.put("stats", mergedStats);
                } else {
                    merged.put("stats", localStats);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return merged;
    }

    /**
     * For each file, keeps the newer timestamp and the word list from the same side. The remote
     * list is used only when its timestamp is strictly newer, so a tie keeps the local list. For
     * example, local 100 and remote 200 give timestamp 200 with the remote words. A chosen side
     * with no list contributes an empty array.
     */
    JSONObject mergeCounters(JSONObject local, JSONObject remote) {
        JSONObject merged = new JSONObject();
        long localStat;
        long remoteStat;
        PersonalizationStore.getInstance(this.context);
        for (String stat : CloudFiles.fileNames) {
            String timestampKey = PersonalizationStore.timestampKey(stat);
            try {
                long j;
                if (local.has(timestampKey)) {
                    j = local.getLong(timestampKey);
                } else {
                    j = 0;
                }
                localStat = j;
                if (remote.has(timestampKey)) {
                    j = remote.getLong(timestampKey);
                } else {
                    j = 0;
                }
                remoteStat = j;
                merged.put(timestampKey, Math.max(localStat, remoteStat));
                // The word list follows whichever side has the newer timestamp
                String wordsKey = PersonalizationStore.wordsKey(stat);
                if (remoteStat > localStat) {
                    Object jSONArray;
                    if (remote.has(wordsKey)) {
                        jSONArray = remote.get(wordsKey);
                    } else {
                        jSONArray = new JSONArray();
                    }
                    merged.put(wordsKey, jSONArray);
                } else {
                    Object jSONArray2;
                    if (local.has(wordsKey)) {
                        jSONArray2 = local.get(wordsKey);
                    } else {
                        jSONArray2 = new JSONArray();
                    }
                    merged.put(wordsKey, jSONArray2);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return merged;
    }

    /**
     * The result holds only "achievements", and only keys named by an Achievement enum value are
     * kept, so keys in either snapshot that no Achievement names are dropped. Each kept key takes
     * the larger count, with 0 for a side that lacks it. A missing "achievements" object on either
     * side returns null instead of an object.
     */
    JSONObject mergeAchievements(JSONObject local, JSONObject remote) {
        try {
            JSONObject localAchievements = local.getJSONObject("achievements");
            JSONObject remoteAchievements = remote.getJSONObject("achievements");
            JSONObject merged = new JSONObject();
            JSONObject achievements = new JSONObject();
            for (Achievement achievement : Achievement.values()) {
                int localTimes;
                String key = this.context.getString(achievement.getKeyResId());
                if (localAchievements.has(key)) {
                    localTimes = localAchievements.getInt(key);
                } else {
                    localTimes = 0;
                }
                achievements.put(key, Math.max(localTimes, remoteAchievements.has(key) ? remoteAchievements.getInt(key) : 0));
            }
            merged.put("achievements", achievements);
            return merged;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
