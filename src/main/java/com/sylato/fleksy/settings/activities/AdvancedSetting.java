package com.sylato.fleksy.settings.activities;

import com.sylato.fleksy.amazon.keyboard.R;

/**
 * Preference key plus defaults for one advanced setting. Only the boolean constructor sets
 * boolDefault. The others leave it false, so isEnabled then returns the stored flag or false.
 */
final class AdvancedSetting {
    final AdvancedActivity activity;

    /**
     * Constructor for boolean setting
     *
     * @param stringId
     *            String resource id of the preference key
     * @param def
     *            Default value for boolean setting
     */
    public AdvancedSetting(AdvancedActivity activity, int stringId, boolean def) {
        this.activity = activity;
        key = activity.getString(stringId);
        boolDefault = def;
    }

    /**
     * Constructor for the held tap delay setting; the passed id and values are not used.
     */
    public AdvancedSetting(AdvancedActivity activity, int stringId, int def, int min, int max) {
        this.activity = activity;
        key = activity.getString(R.string.heldTapDelay);
        intDefault = 400;
        intMin = 0;
        intMax = 200;
    }

    /**
     * Constructor for the swipe factor setting; the passed id and values are not used.
     */
    public AdvancedSetting(AdvancedActivity activity, int stringId, float def, float min, float max) {
        this.activity = activity;
        key = activity.getString(R.string.swipeFactor);
        floatDefault = 1.9f;
        floatMin = 0.1f;
        floatMax = 1.0f;
    }

    String key;

    boolean boolDefault;

    int intDefault, intMin, intMax;

    float floatDefault, floatMin, floatMax;


    /**
     * Reads the boolean preference under key, falling back to boolDefault.
     */
    public final boolean isEnabled() {
        return activity.prefs.getBoolean(key, boolDefault);
    }

}
