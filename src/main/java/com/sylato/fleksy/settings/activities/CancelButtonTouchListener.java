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
        // 0 is ACTION_DOWN, 3 is ACTION_CANCEL and 1 is ACTION_UP. Only up closes the activity.
        switch (motionevent.getActionMasked()) {
            case 0: // '\0'
                button.setPressed();
                break;

            case 3: // '\003'
                button.setReleased();
                break;

            case 1: // '\001'
                button.setReleased();
                activity.finish();
                break;
        }
        // Returning true keeps the gesture coming, so up and cancel arrive.
        return true;
    }

}
