/*
 * Achievement revealed from the start and unlocked when its counter reaches 5. It has no launch
 * target, so its action shares the default text.
 */
package com.sylato.fleksy.utils.achievements;

import com.sylato.fleksy.amazon.keyboard.R;

final class SocialButterflyAchievement extends AchievementInfo {
    SocialButterflyAchievement(int title, int description, int iconRes, int progress, boolean unlocked, int shareRes, int notifId) {
        super(R.string.social_butterfly_achivement_title, R.string.social_butterfly_achivement_desc, R.drawable.mt_socialbutterfly, 5, false, R.string.default_achievement_share_text, 567574);
    }
}
