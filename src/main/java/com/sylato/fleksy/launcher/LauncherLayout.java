/*
 * Root layout of the launcher screen that turns the whole screen into a button while the myFleksy
 * preference is unset. A press darkens the background, and a release restores it and acts on the
 * launcher's currentState: the input method picker when enabled, the system input method settings
 * when inactive, or a replayed animated status update at the top state.
 */
package com.sylato.fleksy.launcher;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.sylato.fleksy.amazon.keyboard.R;

final class LauncherLayout extends LinearLayout {

    final FLLauncherActivity launcher;

    LauncherLayout(FLLauncherActivity fLLauncherActivity, Context context) {
        super(context);
        launcher = fLLauncherActivity;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionevent) {
        // Once the myFleksy preference is set, touches get the normal LinearLayout handling and
        // the screen no longer acts as a button.
        if (launcher.prefs.getBoolean(launcher.getString(R.string.myFleksy), false)) {
            return super.onTouchEvent(motionevent);
        }
        // DOWN darkens the background and UP or CANCEL restores it.
        switch (motionevent.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
        default:
            break;

        case MotionEvent.ACTION_DOWN:
            setBackgroundColor(launcher.context.getResources().getColor(R.color.flwhite_dark));
            break;

        case MotionEvent.ACTION_UP:
            setBackgroundColor(launcher.context.getResources().getColor(R.color.flwhite));
            // Cases use the launcher's state numbers: 1 inactive, 2 enabled, 3 default.
            switch (launcher.currentState) {
            case 2:
                if (launcher.inputMethodManager != null) {
                    launcher.inputMethodManager.showInputMethodPicker();
                }
                break;

            case 1:
                try {
                    Intent intent = new Intent("android.settings.INPUT_METHOD_SETTINGS");
                    launcher.startActivity(intent);
                } catch (Exception exception) {
                    // A settings screen that cannot be started is logged, and the touch handling
                    // carries on.
                    Log.e("LauncherLayout", new StringBuilder("Can't start language and settings activity: ").append(exception.getMessage()).toString(), exception);
                }
                break;

            case 3:
                launcher.updateStatus(true);
                break;
            }
            break;

        case MotionEvent.ACTION_CANCEL:
            setBackgroundColor(launcher.context.getResources().getColor(R.color.flwhite));
            break;
        }
        // Returning true for ACTION_DOWN is what makes this view receive the later UP and CANCEL
        // events.
        return true;
    }
}
