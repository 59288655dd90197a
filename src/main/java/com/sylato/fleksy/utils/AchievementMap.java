/*
 * Maps statistic keys to the achievements that track them, and awardForKey passes a new statistic
 * value to every achievement on a key's list. The table is filled once in the static initializer
 * and only read afterwards. Callers look up a key, and each achievement on its list is notified in
 * list order.
 */
package com.sylato.fleksy.utils;

import static com.sylato.fleksy.utils.achievements.Achievement.*;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.sylato.fleksy.utils.achievements.Achievement;
import com.sylato.fleksy.utils.achievements.AchievementNotifier;

final class AchievementMap {

    /**
     * Lists are shared by reference: SR, SL, SU and SD all point to one list instance, so editing
     * one of those entries would affect all four.
     */
    private static final HashMap<String, List<Achievement>> achievementsByKey;

    static {
        achievementsByKey = new HashMap<String, List<Achievement>>();

        List<Achievement> tmpAchieves = new ArrayList<Achievement>();
        tmpAchieves.add(GESTURE_SENSEI);
        tmpAchieves.add(GESTURE_GURU);
        tmpAchieves.add(GESTURE_WIZARD);
        tmpAchieves.add(SWIPE_DASH);
        tmpAchieves.add(SWIPE_MARATHON);
        tmpAchieves.add(SWIPE_SPRINT);
        achievementsByKey.put("SR", tmpAchieves);
        achievementsByKey.put("SL", tmpAchieves);
        achievementsByKey.put("SU", tmpAchieves);
        achievementsByKey.put("SD", tmpAchieves);

        tmpAchieves = new ArrayList<Achievement>();
        tmpAchieves.add(EYES_FREE);
        tmpAchieves.add(BLURRED_LINES);
        tmpAchieves.add(FLUENT_IN_GIBBERISH);
        achievementsByKey.put("MC", tmpAchieves);

        tmpAchieves = new ArrayList<Achievement>();
        tmpAchieves.add(INVISIBLE);
        tmpAchieves.add(VANISH);
        tmpAchieves.add(GHOST);
        achievementsByKey.put("WTI", tmpAchieves);

        tmpAchieves = new ArrayList<Achievement>();
        tmpAchieves.add(LOYALTY);
        tmpAchieves.add(POWER_USER);
        tmpAchieves.add(KING_OF_KEYBOARDS);
        achievementsByKey.put("DR", tmpAchieves);

        tmpAchieves = new ArrayList<Achievement>();
        tmpAchieves.add(MINI_ME);
        achievementsByKey.put("WTM", tmpAchieves);

        tmpAchieves = new ArrayList<Achievement>();
        tmpAchieves.add(LEXICON);
        achievementsByKey.put("WA", tmpAchieves);

        tmpAchieves = new ArrayList<Achievement>();
        tmpAchieves.add(BRONZE_CARD);
        tmpAchieves.add(SILVER_CARD);
        tmpAchieves.add(GOLD_CARD);
        tmpAchieves.add(PLATINUM_CARD);
        achievementsByKey.put("WT", tmpAchieves);
    }

    /**
     * Example: awardForKey("SD", 50, c) makes six notifyAchievement calls, one per achievement in
     * the first list, each with 50 and a final argument of true. An unknown or null key finds no
     * list and notifies nothing.
     */
    public static void awardForKey(String key, int statVal, Context c) {
        List<Achievement> tmpAchieves = achievementsByKey.get(key);
        if (tmpAchieves!=null && tmpAchieves.size()>0) {
            for(Achievement ach: tmpAchieves) {
                AchievementNotifier.notifyAchievement(c, ach, statVal, true);
            }
        }
    }
}
