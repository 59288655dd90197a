package com.sylato.fleksy.utils.notifications;

import android.view.View;

/**
 * Click listener for the more button. Clicking on the button shows all share targets and hides the button.
 */
final class MoreButtonClickListener implements View.OnClickListener {

    final ShareIntentChooser chooser;

    MoreButtonClickListener(ShareIntentChooser chooser) {
        this.chooser = chooser;
    }

    @Override
    public final void onClick(View v) {
        chooser.refreshTargets();
        // Hidden after one use, because the grid now holds every target.
        chooser.moreContainer.setVisibility(View.GONE);
    }
}
