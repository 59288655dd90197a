/*
 * Keeps, for each cloud source file, the set of frequent words taken from that file and the time
 * of its last update, all in one private preferences file. onSourceUpdate filters raw JSON text
 * with per-source length and frequency limits. updateWords stores the result and broadcasts
 * locally which words were added and which should leave the dictionary. getAllWords merges the
 * stored words of every source in CloudFiles.fileNames, and one shared instance holds the
 * application context.
 */
package com.sylato.fleksy.personalization;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.amazonaws.util.json.JSONArray;
import com.sylato.fleksy.keyboard.UserWordDictionary;
import com.sylato.fleksy.personalization.cloud.CloudFiles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class PersonalizationStore {
    private static PersonalizationStore instance = null;
    private Context context;
    private final String prefsName = "personalizationList";
    private SharedPreferences prefs;


    private PersonalizationStore(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }


    /**
     * Lazily creates the single instance under a class lock, keeping the application context so
     * that a passed activity is not held. Later calls ignore their context argument.
     */
    public static PersonalizationStore getInstance(Context context) {
        PersonalizationStore personalizationStore;
        synchronized (PersonalizationStore.class) {
            if (instance == null) {
                instance = new PersonalizationStore(context.getApplicationContext());
            }

            personalizationStore = instance;
        }
        return personalizationStore;
    }


    public final SharedPreferences getPrefs() {
        return prefs;
    }


    /**
     * Words keep the order in which they are first met across sources, and a word stored by
     * several sources appears once.
     */
    public final ArrayList<String> getAllWords() {
        ArrayList<String> keysList = new ArrayList<>();
        for (String sourceKey : CloudFiles.fileNames) {
            for (String key : getWords(sourceKey)) {
                if (!keysList.contains(key)) {
                    keysList.add(key);
                }
            }
        }
        return keysList;
    }


    public static String timestampKey(String fileName) {
        return fileName + "_timestamp";
    }


    public static String wordsKey(String fileName) {
        return fileName + "_words";
    }


    private ArrayList<String> getWords(String fileName) {
        // The stored set is copied into a new list, so callers can change the result without
        // touching the set held by SharedPreferences; a missing key gives an empty list.
        return new ArrayList<>(prefs.getStringSet(wordsKey(fileName), new HashSet<>()));
    }


    /**
     * A word must be longer than the first number and occur at least the second number of times;
     * e.g. SMS words need five or more letters and three occurrences, and Gmail words need five
     * letters and four occurrences. Names match ignoring case, and any other file name is ignored,
     * so nothing is stored.
     */
    public final void onSourceUpdate(String fileName, JSONArray json, long timestamp) {
        if (fileName.equalsIgnoreCase("sms_raw.json")) {
            updateWords(fileName, extractWords(json, 4, 3), timestamp);
        } else if (fileName.equalsIgnoreCase("dictionary_raw.json")) {
            updateWords(fileName, extractWords(json, 2, 1), timestamp);
        } else if (fileName.equalsIgnoreCase("twitter_raw.json")) {
            updateWords(fileName, extractWords(json, 4, 3), timestamp);
        } else if (fileName.equalsIgnoreCase("facebook_raw.json")) {
            updateWords(fileName, extractWords(json, 4, 3), timestamp);
        } else if (fileName.equalsIgnoreCase("gmail_raw.json")) {
            updateWords(fileName, extractWords(json, 4, 4), timestamp);
        }
    }


    public final void updateWords(String fileName, ArrayList<String> newWords, long timestamp) {
        // The copy is taken because oldWords is cut down below, while the added list must be
        // computed against the full old set.
        ArrayList<String> oldWords = getWords(fileName);
        ArrayList<String> oldWordsClone = new ArrayList<>();
        oldWordsClone.addAll(oldWords);
        UserWordDictionary userDict = UserWordDictionary.getInstance(context);
        // Deleted words are those this source dropped, minus user and auto-learned words, which
        // stay; e.g. old {apple, berry, cherry}, new {berry, dates}, user word cherry gives
        // deleted [apple] and added [dates].
        oldWords.removeAll(newWords);
        oldWords.removeAll(userDict.getUserWords());
        oldWords.removeAll(userDict.getAutoLearnedWords());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(timestampKey(fileName), timestamp);
        editor.putStringSet(wordsKey(fileName), new HashSet<>(newWords));
        // commit writes synchronously before the broadcast goes out.
        editor.commit();
        // Changes the caller's list in place; the stored set was already written from it, and it
        // is now cut down to words not in the old set.
        newWords.removeAll(oldWordsClone);
        Intent modifyDict = new Intent("update_dictionary_broadcast");
        modifyDict.putStringArrayListExtra("deleted_words_key", oldWords);
        modifyDict.putStringArrayListExtra("added_words_key", newWords);
        LocalBroadcastManager.getInstance(context).sendBroadcast(modifyDict);
    }


    public final void clear() {
        prefs.edit().clear().commit();
    }


    // Extract valid words
    private ArrayList<String> extractWords(JSONArray json, int minWordSize, int occurenceThreshold) {
        String[] words;
        HashMap<String, Integer> allWords = new HashMap<>();
        for (int i = 0; i < json.length(); i++) {
            try {
                words = json.getString(i).split("\\s+");

                for (String item : words) {
                    if (item.length() > minWordSize && isLowercaseWord(item)) {

                        if (allWords.containsKey(item)) {
                            allWords.put(item, allWords.get(item) + 1);
                        } else {
                            allWords.put(item, 1);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Remove words that occur fewer than occurenceThreshold times
        Iterator<Map.Entry<String, Integer>> iter = allWords.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Integer> entry = iter.next();
            if (entry.getValue() < occurenceThreshold) {
                iter.remove();
            }
        }

        return new ArrayList<>(allWords.keySet());
    }

    /**
     * True only if every character is a letter and at least one is lowercase: "Hello" passes,
     * while "HELLO", "don't" and "" fail.
     */
    private static boolean isLowercaseWord(String s) {
        boolean res = true;
        boolean containLowercase = false;
        for (Character c : s.toCharArray()) {
            if (!Character.isLetter(c)) {
                res = false;
                break;
            } else if (Character.isLowerCase(c)) {
                containLowercase = true;
            }
        }
        return res && containLowercase;
    }

}
