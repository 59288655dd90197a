/*
 * Holds one int counter per badge and checks it against that badge's AchievementInfo. Each counter
 * is stored under the text of its key resource. getProgress reads a counter. isReached and
 * resetAchievement both read it through getProgress and write it back with a synchronous commit.
 * isReached first asks AchievementInfo.getState whether the current value already unlocks the
 * badge, and only resetAchievement asks AchievementNotifier to refresh the UI. getLinkRes and
 * needsDownloadLink are read back by AchievementInfo.getShareText when it builds the link and
 * download message for a share.
 */
package com.sylato.fleksy.utils.achievements;

import android.content.Context;
import android.content.SharedPreferences;

import com.sylato.fleksy.amazon.keyboard.R;

/**
 * Every badge: the key of its counter in the "achievement_prefs" preferences and its definition.
 * The counter grows by each reported value until the definition unlocks, then stays.
 */
public enum Achievement {
    /**
     * The fourth constructor argument is the threshold, so this badge unlocks once 15 has been
     * added to its counter. Every entry passes false for isDebugOnly, so each badge starts
     * REVEALED rather than HIDDEN.
     */
    FLEKSY_MASTER(R.string.fleksy_master_achievement_key, new AchievementInfo(R.string.fleksy_master_achievement_title, R.string.fleksy_master_achievement_desc, R.drawable.mt_fleksymaster, 15, false, R.string.default_achievement_share_text, 567582)),
    /**
     * Its own share text sends AchievementInfo.getShareText down the expert branch, which adds the
     * endpoint link but returns before the download message is appended.
     */
    FLEKSY_EXPERT(R.string.fleksy_expert_achievement_key, new AchievementInfo(R.string.fleksy_expert_achievement_title, R.string.fleksy_expert_achievement_desc, R.drawable.mt_fleksyexpert, 1, false, R.string.fleksy_expert_achievement_share_text, 567582)),
    /**
     * Entries built from a subclass pass 0 for every argument. With a threshold of 0, the base
     * getState returns UNLOCKED for any counter of 0 or more while isEnabled is true, so isReached
     * adds nothing to them as constructed.
     */
    FLEKSY_BIRD(R.string.fleksy_bird_achievement_key, new FleksyBirdAchievement(0, 0, 0, 0, false, 0, 0)),
    SOCIAL_BUTTERFLY(R.string.social_butterfly_achievement_key, new SocialButterflyAchievement(0, 0, 0, 0, false, 0, 0)),
    EVANGELIST(R.string.evangelist_achievement_key, new AchievementInfo(R.string.evangelist_achievement_title, R.string.evangelist_achievement_desc, R.drawable.mt_evangelist, 1, false, R.string.default_achievement_share_text, 567582)),
    TWITTASTIC(R.string.twittastic_achievement_key, new AchievementInfo(R.string.twittastic_achievement_title, R.string.twittastic_achievement_desc, R.drawable.mt_twittastic, 1, false, R.string.default_achievement_share_text, 567582)),
    TASTE_THE_RAINBOW(R.string.taste_the_rainbow_achievement_key, new AchievementInfo(R.string.taste_the_rainbow_achievement_title, R.string.taste_the_rainbow_achievement_desc, R.drawable.mt_tastetherainbow, 1, false, R.string.default_achievement_share_text, 567582)),
    TASTE_MORE_RAINBOW(R.string.taste_more_rainbow_achievement_key, new AchievementInfo(R.string.taste_more_rainbow_achievement_title, R.string.taste_more_rainbow_achievement_desc, R.drawable.mt_tastemorerainbow, 1, false, R.string.default_achievement_share_text, 567582)),
    MIDAS_TYPE(R.string.midas_type_achievement_key, new MidasTypeAchievement(0, 0, 0, 0, false, 0, 0)),
    HIGH_ROLLER(R.string.high_roller_achievement_key, new HighRollerAchievement(0, 0, 0, 0, false, 0, 0)),
    PRIVATE_CLUB(R.string.private_club_achievement_key, new PrivateClubAchievement(0, 0, 0, 0, false, 0, 0)),
    CLOUD_LIFE(R.string.cloud_life_achievement_key, new AchievementInfo(R.string.cloud_life_achievement_title, R.string.cloud_life_achievement_desc, R.drawable.mt_cloudlife, 1, false, R.string.default_achievement_share_text, 567582)),
    ANNIVERSARY(R.string.anniversary_achievement_key, new AchievementInfo(R.string.anniversary_achievement_title, R.string.anniversary_achievement_desc, R.drawable.mt_anniversary, 1, false, R.string.default_achievement_share_text, 567582)),
    META(R.string.meta_achievement_key, new MetaAchievement(0, 0, 0, 0, false, 0, 0)),
    BILINGUAL(R.string.bilingual_achievement_key, new BilingualAchievement(0, 0, 0, 0, false, 0, 0)),
    EMOJI_FANATIC(R.string.emoji_fanatic_achievement_key, new AchievementInfo(R.string.emoji_fanatic_achievement_title, R.string.emoji_fanatic_achievement_desc, R.drawable.mt_emojifanatic, 1, false, R.string.default_achievement_share_text, 567582)),
    GOAT(R.string.goat_achievement_key, new AchievementInfo(R.string.goat_achievement_title, R.string.goat_achievement_desc, R.drawable.mt_goat, 1, false, R.string.default_achievement_share_text, 567582)),
    /**
     * The three gesture entries pass the same notificationId but keep separate counters under
     * separate keys. A value reported to one of them does not advance the others; their thresholds
     * are 100, 1000 and 10000.
     */
    GESTURE_SENSEI(R.string.gesture_sensei_achievement_key, new AchievementInfo(R.string.gesture_sensei_achievement_title, R.string.gesture_sensei_achievement_desc, R.drawable.mt_gesturesensei, 100, false, R.string.default_achievement_share_text, 567571)),
    GESTURE_GURU(R.string.gesture_guru_achievement_key, new AchievementInfo(R.string.gesture_guru_achievement_title, R.string.gesture_guru_achievement_desc, R.drawable.mt_gestureguru, 1000, false, R.string.default_achievement_share_text, 567571)),
    GESTURE_WIZARD(R.string.gesture_wizard_achievement_key, new AchievementInfo(R.string.gesture_wizard_achievement_title, R.string.gesture_wizard_achievement_desc, R.drawable.mt_gesturewizard, 10000, false, R.string.default_achievement_share_text, 567571)),
    /**
     * Same ladder pattern, with thresholds of 50, 500 and 5000.
     */
    SWIPE_DASH(R.string.swipe_dash_achievement_key, new AchievementInfo(R.string.swipe_dash_achievement_title, R.string.swipe_dash_achievement_desc, R.drawable.mt_swipedash, 50, false, R.string.default_achievement_share_text, 567572)),
    SWIPE_SPRINT(R.string.swipe_sprint_achievement_key, new AchievementInfo(R.string.swipe_sprint_achievement_title, R.string.swipe_sprint_achievement_desc, R.drawable.mt_swipesprint, 500, false, R.string.default_achievement_share_text, 567572)),
    SWIPE_MARATHON(R.string.swipe_marathon_achievement_key, new AchievementInfo(R.string.swipe_marathon_achievement_title, R.string.swipe_marathon_achievement_desc, R.drawable.mt_swipemarathon, 5000, false, R.string.default_achievement_share_text, 567572)),
    /**
     * Thresholds of 10, 100 and 1000, with a shared notificationId.
     */
    EYES_FREE(R.string.eyes_free_achievement_key, new AchievementInfo(R.string.eyes_free_achievement_title, R.string.eyes_free_achievement_desc, R.drawable.mt_eyesfree, 10, false, R.string.default_achievement_share_text, 567577)),
    BLURRED_LINES(R.string.blurred_lines_achievement_key, new AchievementInfo(R.string.blurred_lines_achievement_title, R.string.blurred_lines_achievement_desc, R.drawable.mt_blurredlines, 100, false, R.string.default_achievement_share_text, 567577)),
    FLUENT_IN_GIBBERISH(R.string.fluent_in_gibberish_achievement_key, new AchievementInfo(R.string.fluent_in_gibberish_achievement_title, R.string.fluent_in_gibberish_achievement_desc, R.drawable.mt_fluentingibberish, 1000, false, R.string.default_achievement_share_text, 567577)),
    INVISIBLE(R.string.invisible_achievement_key, new InvisibleAchievement(0, 0, 0, 0, false, 0, 0)),
    VANISH(R.string.vanish_achievement_key, new VanishAchievement(0, 0, 0, 0, false, 0, 0)),
    GHOST(R.string.ghost_achievement_key, new GhostAchievement(0, 0, 0, 0, false, 0, 0)),
    /**
     * Thresholds of 7, 30 and 100, with a shared notificationId.
     */
    LOYALTY(R.string.loyalty_achievement_key, new AchievementInfo(R.string.loyalty_achievement_title, R.string.loyalty_achievement_desc, R.drawable.mt_loyalty, 7, false, R.string.default_achievement_share_text, 567578)),
    POWER_USER(R.string.power_user_achievement_key, new AchievementInfo(R.string.power_user_achievement_title, R.string.power_user_achievement_desc, R.drawable.mt_poweruser, 30, false, R.string.default_achievement_share_text, 567578)),
    KING_OF_KEYBOARDS(R.string.king_of_keyboards_achievement_key, new AchievementInfo(R.string.king_of_keyboards_achievement_title, R.string.king_of_keyboards_achievement_desc, R.drawable.mt_kingofkeyboards, 100, false, R.string.default_achievement_share_text, 567578)),
    MINI_ME(R.string.mini_me_achievement_key, new AchievementInfo(R.string.mini_me_achievement_title, R.string.mini_me_achievement_desc, R.drawable.mt_minime, 100, false, R.string.default_achievement_share_text, 567579)),
    LEXICON(R.string.lexicon_achievement_key, new AchievementInfo(R.string.lexicon_achievement_title, R.string.lexicon_achievement_desc, R.drawable.mt_lexicon, 100, false, R.string.default_achievement_share_text, 567580)),
    /**
     * The card thresholds run from 1000 to 1000000, all within int range.
     */
    BRONZE_CARD(R.string.bronze_card_achievement_key, new AchievementInfo(R.string.bronze_card_achievement_title, R.string.bronze_card_achievement_desc, R.drawable.mt_bronzecard, 1000, false, R.string.default_achievement_share_text, 567581)),
    SILVER_CARD(R.string.silver_card_achievement_key, new AchievementInfo(R.string.silver_card_achievement_title, R.string.silver_card_achievement_desc, R.drawable.mt_silvercard, 10000, false, R.string.default_achievement_share_text, 567581)),
    GOLD_CARD(R.string.gold_card_achievement_key, new AchievementInfo(R.string.gold_card_achievement_title, R.string.gold_card_achievement_desc, R.drawable.mt_goldcard, 100000, false, R.string.default_achievement_share_text, 567581)),
    PLATINUM_CARD(R.string.platinum_card_achievement_key, new AchievementInfo(R.string.platinum_card_achievement_title, R.string.platinum_card_achievement_desc, R.drawable.mt_platinumcard, 1000000, false, R.string.default_achievement_share_text, 567581)),
    SNAPSHOT(R.string.snapshot_achievement_key, new SnapshotAchievement(0, 0, 0, 0, false, 0, 0)),
    INTEGRATION(R.string.integration_achievement_key, new IntegrationAchievement(0, 0, 0, 0, false, 0, 0)),
    WORLDS_FASTEST(R.string.worlds_fastest_achievement_key, new WorldsFastestAchievement(0, 0, 0, 0, false, 0, 0));

    /**
     * A value of 0 marks an entry without a counter, as hasCounter tests.
     */
    private final int keyResId;
    /**
     * One instance per constant, so any state a subclass keeps is shared by every caller for the
     * life of the process.
     */
    private final AchievementInfo info;

    Achievement(int keyResId, AchievementInfo info) {
        this.keyResId = keyResId;
        this.info = info;
    }

    /**
     * Callers pass this to getState and getActionIntent together with the value from getProgress.
     */
    public final AchievementInfo getInfo() {
        return this.info;
    }

    /**
     * The string resource holding the counter's preference key.
     */
    public final int getKeyResId() {
        return this.keyResId;
    }

    /**
     * getProgress, isReached and resetAchievement all resolve this resource as the preference key,
     * so they need it to be set.
     */
    public final boolean hasCounter() {
        return this.keyResId != 0;
    }

    /**
     * Each call fetches the preferences again. Android caches the instance by file name, so
     * repeated calls return the same object.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("achievement_prefs", Context.MODE_PRIVATE);
    }

    /**
     * The counter's stored value; 0 until something is reported.
     */
    public final int getProgress(Context context) {
        // The key is the resource's current text, so editing that string's value orphans counters
        // already stored under the old text.
        return prefs(context).getInt(context.getString(this.keyResId), 0);
    }

    /**
     * Adds value to the counter unless the badge is already unlocked. True when the counter
     * took it.
     */
    public final boolean isReached(Context context, int value) {
        // With a threshold of 15: a counter of 14 plus a report of 1 is stored as 15 and returns
        // true. The next report sees 15, gets UNLOCKED and returns false without writing.
        int counter = getProgress(context);
        // A badge HIDDEN because it is disabled is not UNLOCKED, so its counter still grows.
        if (this.info.getState(context, counter) == AchievementState.UNLOCKED) {
            return false;
        }
        // The sum is written without clamping to the threshold, so a counter of 14 plus a report
        // of 5 is stored as 19.
        prefs(context).edit().putInt(context.getString(this.keyResId), counter + value).commit();
        return true;
    }

    /**
     * Takes value back off the counter, never below 0.
     */
    public final void resetAchievement(Context context, int value) {
        // A progress of 3 with a value of 5 is stored as 0, not -2.
        int counter = Math.max(0, getProgress(context) - value);
        prefs(context).edit().putInt(context.getString(this.keyResId), counter).commit();
        AchievementNotifier.broadcastUiUpdate(context);
    }

    /**
     * The link shared with the badge.
     */
    public final int getLinkRes() {
        // Every constant returns this same resource, so every share uses one link.
        return R.string.link_share_fleksy_a;
    }

    /**
     * Shares invite the reader to download the app.
     */
    public final boolean needsDownloadLink() {
        // Always true, so getShareText appends the download message on its default and generic
        // paths.
        return true;
    }
}
