/*
 * Preference row for Facebook personalization; a tap passes the owning PersonalizeActivity to
 * FacebookSessions to start a session.
 */
package com.sylato.fleksy.settings.activities;

import android.content.Context;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.personalization.views.PreferenceRow;
import com.sylato.fleksy.personalization.sources.facebook.FacebookSessions;

final class FacebookPersonalizationItem extends PreferenceRow {
    final PersonalizeActivity activity;

    FacebookPersonalizationItem(PersonalizeActivity activity, Context context, int serviceName, int preferenceToDisable,
            int sourceIdentifier, boolean addBottomPadding, boolean supportsDirectConsent,
            int directConsentTextId, int colorResId) {
        // Only the context and the activity are used from the constructor arguments; the title,
        // key, color and icon are fixed Facebook resources, and both boolean flags are passed as
        // true.
        super(context,
                R.string.facebook_preference_title,
                R.string.personalization_prefs_facebook_key,
                true,
                true,
                R.color.blue_personalization1,
                R.string.icon_personalization_facebook);
        this.activity = activity;
    }

    @Override
    public final void onTap() {
        // A tap starts a Facebook session for this activity.
        FacebookSessions.startSession(activity);
    }

}
