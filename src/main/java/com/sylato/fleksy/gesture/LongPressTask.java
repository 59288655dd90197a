/*
 * Posted 200 ms after a down that has a long-press key, and calls setTarget(null).
 */
package com.sylato.fleksy.gesture;

final class LongPressTask implements Runnable {
    final TouchGestureHandler owner;

    LongPressTask(TouchGestureHandler owner) {
        this.owner = owner;
    }

    public final void run() {
        this.owner.setTarget(null);
    }
}
