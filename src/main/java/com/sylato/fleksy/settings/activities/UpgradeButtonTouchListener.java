/*
 * Touch handler for the upgrade screen's yes button. A press and a cancel switch the button
 * between its pressed and released colors; a lift restores the released color, opens the app store
 * with a referrer query, and finishes UpgradeActivity.
 */
package com.sylato.fleksy.settings.activities;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.sylato.fleksy.utils.FleksyUtils;

final class UpgradeButtonTouchListener implements View.OnTouchListener {

    final Context context;
    final UpgradeActionButton button;
    final UpgradeActivity activity;

    UpgradeButtonTouchListener(UpgradeActivity activity, UpgradeActionButton button,
                               Context context) {
        this.activity = activity;
        this.button = button;
        this.context = context;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        // Cancel only restores the color; the store opens only on up.
        switch (motionevent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                button.setPressed();
                break;

            case MotionEvent.ACTION_CANCEL:
                button.setReleased();
                break;

            case MotionEvent.ACTION_UP:
                button.setReleased();
                // The referrer argument is already URL-encoded: %3D stands for = and %26 for &, so
                // it carries utm_source and utm_medium values.
                FleksyUtils.openAppStore(context, "&referrer=utm_source%3Dinapp%26utm_medium%3Dupgradeactivity");
                activity.finish();
                break;
        }
        // Returning true for every action keeps the rest of the gesture, including the lift,
        // coming to this listener.
        return true;
    }

}
