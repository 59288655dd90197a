/*
 * Builds a map from each Achievement's resource-string key to its current progress, which is the
 * form achievements are sent in for restore and written back as ints.
 */
package com.sylato.fleksy.utils.onboarder;

import android.content.Context;

import com.sylato.fleksy.utils.achievements.Achievement;

import java.util.HashMap;

public final class AchievementMapBuilder {
    public static HashMap<String, Integer> getAchievementMap(Context context) {
        HashMap<String,Integer> map = new HashMap<>();
        for( Achievement achievement : Achievement.values()) {
            map.put( context.getString( achievement.getKeyResId() ), achievement.getProgress( context ) );
        }

        return map;
    }
}
