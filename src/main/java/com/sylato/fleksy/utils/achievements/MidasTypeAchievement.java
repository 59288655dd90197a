/*
 * Debug-only achievement, hidden until its counter reaches 1. It uses the default share text and
 * has no launch target, so its action is to share.
 */
package com.sylato.fleksy.utils.achievements;

import com.sylato.fleksy.amazon.keyboard.R;

final class MidasTypeAchievement extends AchievementInfo {
    MidasTypeAchievement(int title, int description, int iconRes, int progress, boolean unlocked, int shareRes, int notifId) {
        super(R.string.midas_type_achivement_title, R.string.midas_type_achivement_desc, R.drawable.mt_midastype, 1, true, R.string.default_achievement_share_text, 567575);
    }
}
