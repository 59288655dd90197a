/*
 * Preference row for Twitter personalization; a tap passes the owning PersonalizeActivity to
 * TwitterAuthHelper to begin a login.
 */
package com.sylato.fleksy.settings.activities;

import android.content.Context;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.personalization.views.PreferenceRow;
import com.sylato.fleksy.personalization.sources.twitter.TwitterAuthHelper;

final class TwitterPersonalizationItem extends PreferenceRow {
    final PersonalizeActivity activity;

    TwitterPersonalizationItem(PersonalizeActivity activity, Context context, int serviceName, int preferenceToDisable,
            int sourceIdentifier, boolean addBottomPadding, boolean supportsDirectConsent,
            int directConsentTextId, int colorResId) {
        // Only the context and the activity are used from the constructor arguments; the row gets
        // fixed Twitter title, key, color and icon resources, and both boolean flags are true.
        super(context,
                R.string.twitter_preference_title,
                R.string.personalization_prefs_twitter_key,
                true,
                true,
                R.color.blue_personalization2,
                R.string.icon_settings_twitter);
        this.activity = activity;
    }

    @Override
    public final void onTap() {
        // A tap starts a Twitter login for this activity.
        TwitterAuthHelper.startLogin(activity);
    }

}
