/*
 * Repeat tick. It marks the gesture long-pressed and clears the target even when the repeat stroke
 * has ended. For a live stroke it counts the repeat, flags the stroke as a long press, reports it
 * through onRepeat and reposts itself after getTickDelay while canRepeat holds.
 */
package com.sylato.fleksy.gesture;

import com.sylato.fleksy.utils.TouchTrack;

final class RepeatTickTask implements Runnable {
    final TouchGestureHandler owner;

    RepeatTickTask(TouchGestureHandler owner) {
        this.owner = owner;
    }

    public final void run() {
        this.owner.longPressed = true;
        this.owner.setTarget(null);
        TouchTrack ts = this.owner.getStroke(this.owner.repeatStrokeId);
        if (ts != null) {
            this.owner.repeatCount++;
            ts.isLongPress = true;
            this.owner.onRepeat(ts);
            if (this.owner.canRepeat(ts)) {
                this.owner.repeatHandler.postDelayed(this.owner.repeatTickTask, this.owner.getTickDelay(ts));
            }
        }
    }
}
