/*
 * Touch handler for PersonalizeActivity that reacts only to a finger lift, choosing between
 * opening the tutorial and closing the screen by whether an achievement is unlocked.
 */
package com.sylato.fleksy.settings.activities;

import android.view.MotionEvent;
import android.view.View;

import com.sylato.fleksy.tutorial.activities.TutorActivity;
import com.sylato.fleksy.utils.achievements.Achievement;
import com.sylato.fleksy.utils.achievements.AchievementNotifier;
import com.sylato.fleksy.utils.notifications.NotificationIntents;

final class PersonalizeTouchListener implements View.OnTouchListener {
    final PersonalizeActivity activity;

    PersonalizeTouchListener(PersonalizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        switch (motionevent.getActionMasked()) {
        // Without the FLEKSY_EXPERT achievement the tutorial opens and this screen stays open;
        // otherwise this screen closes.
        case MotionEvent.ACTION_UP:
            if (!(AchievementNotifier.isUnlocked(activity.context, Achievement.FLEKSY_EXPERT)))
                activity.startActivity(NotificationIntents.createIntent(activity.context, TutorActivity.class));
            else
                activity.finish();
            break;
        }
        // Down, move and cancel are consumed as well, so the gesture's lift is delivered here.
        return true;
    }
}
