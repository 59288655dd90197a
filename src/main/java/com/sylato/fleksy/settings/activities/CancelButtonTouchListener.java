/*
 * Touch handler for an UpgradeActionButton on the upgrade screen: a press shows the pressed color,
 * cancel restores the released color, and a lift restores it and finishes UpgradeActivity.
 */
package com.sylato.fleksy.settings.activities;

import android.view.MotionEvent;
import android.view.View;

final class CancelButtonTouchListener implements View.OnTouchListener {

    final UpgradeActionButton button;
    final UpgradeActivity activity;

    CancelButtonTouchListener(UpgradeActivity activity, UpgradeActionButton button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        // Only up closes the activity.
        switch (motionevent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                button.setPressed();
                break;

            case MotionEvent.ACTION_CANCEL:
                button.setReleased();
                break;

            case MotionEvent.ACTION_UP:
                button.setReleased();
                activity.finish();
                break;
        }
        // Returning true for every action consumes the gesture, so the view keeps receiving later
        // events up to the lift.
        return true;
    }

}
