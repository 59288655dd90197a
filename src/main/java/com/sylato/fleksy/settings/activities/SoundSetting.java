/*
 * Holds the preference keys and defaults for one sound or vibration option, read from the owning
 * activity's preferences: a boolean enabled flag and, optionally, an integer level with a range.
 */
package com.sylato.fleksy.settings.activities;

import com.sylato.fleksy.utils.MathUtils;

final class SoundSetting {
    public SoundSetting(SoundVibrationActivity activity, int stringId, boolean def, int stringIdInt, int max, int min, int defInt) {
        // Passes true as the boolean default whatever def is, and stores 0 as the minimum whatever
        // min is.
        this(activity, stringId, true);
        intKey = activity.getString(stringIdInt);
        maxValue = max;
        minValue = 0;
        defaultInt = defInt;
    }

    public SoundSetting(SoundVibrationActivity activity, int stringId, boolean def) {
        this.activity = activity;
        key = activity.getString(stringId);
        defaultEnabled = def;
    }

    public final boolean isEnabled() {
        return activity.prefs.getBoolean(key, defaultEnabled);
    }

    /**
     * Converts the stored level into a slider percentage by passing the max before the min; only
     * the long constructor sets intKey and the range used here.
     */
    public final int getStoredValue() {
        return MathUtils.percentBetween(
            (float)activity.prefs.getInt(intKey, defaultInt),
            (float)maxValue,
            (float)minValue);
    }

    final SoundVibrationActivity activity;

    String key;

    boolean defaultEnabled;

    String intKey;

    int defaultInt;

    int minValue;

    int maxValue;
}
