/*
 * Runs one posted gesture step: only while UIController reports gestures active, it gives haptic
 * feedback and has the tutorial's keyboard controller execute the stored action with 0.0 as its
 * second argument.
 */
package com.sylato.fleksy.candy;

import com.sylato.fleksy.controller.UIController;
import com.sylato.fleksy.utils.KeyAction;

final class GestureRunnable implements Runnable {
    final KeyPressTask task;
    final KeyAction action;

    GestureRunnable(KeyPressTask keyPressTask, KeyAction keyAction) {
        this.task = keyPressTask;
        this.action = keyAction;
    }

    @Override
    public final void run() {
        if (UIController.isGesturesActive()) {
            HapticFeedback.perform();
            this.task.owner.keyboardController.executeAction(this.action, 0.0d);
        }
    }
}
