/*
 * Starts key repeat after getInitialDelay. It resets repeatCount, and if the repeat stroke is
 * still live it advances that stroke and schedules the tick task after getRepeatDelay.
 */
package com.sylato.fleksy.gesture;

import com.sylato.fleksy.utils.TouchTrack;

final class RepeatStartTask implements Runnable {
    final TouchGestureHandler owner;

    RepeatStartTask(TouchGestureHandler owner) {
        this.owner = owner;
    }

    public final void run() {
        this.owner.repeatCount = 0;
        TouchTrack ts = this.owner.getStroke(this.owner.repeatStrokeId);
        if (ts != null) {
            this.owner.advanceStroke(ts);
            this.owner.repeatHandler.postDelayed(this.owner.repeatTickTask, this.owner.getRepeatDelay(ts));
        }
    }
}
