/*
 * Preference row for Gmail personalization; a tap asks the owning PersonalizeActivity to refresh
 * its sources instead of starting a login.
 */
package com.sylato.fleksy.settings.activities;

import android.content.Context;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.personalization.views.PreferenceRow;

final class GmailPersonalizationItem extends PreferenceRow {
    final PersonalizeActivity activity;

    GmailPersonalizationItem(PersonalizeActivity activity, Context context, int serviceName, int preferenceToDisable,
                             int sourceIdentifier, boolean addBottomPadding, boolean supportsDirectConsent, int directConsentTextId, int colorResId) {
        // Uses fixed Gmail title, key, color and icon resources and passes false as the second
        // flag, where the Facebook and Twitter rows pass true; the remaining constructor arguments
        // are not used.
        super(context,
                R.string.gmail_preference_title,
                R.string.personalization_prefs_gmail_key,
                true,
                false,
                R.color.red_personalization,
                R.string.icon_personalization_gmail);
        this.activity = activity;
    }

    @Override
    public final void onTap() {
        activity.refreshSources();
    }
}
