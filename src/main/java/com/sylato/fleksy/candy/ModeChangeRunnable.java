/*
 * Locks the given KeyType button on the tutorial's keyboard controller when run, only while
 * UIController reports gestures active; KeyPressTask posts it ahead of the matching
 * GestureRunnable.
 */
package com.sylato.fleksy.candy;

import com.sylato.fleksy.controller.UIController;
import com.sylato.fleksy.utils.KeyType;

final class ModeChangeRunnable implements Runnable {
    final KeyPressTask task;
    final KeyType mode;

    ModeChangeRunnable(KeyPressTask keyPressTask, KeyType keyType) {
        this.task = keyPressTask;
        this.mode = keyType;
    }

    @Override
    public final void run() {
        if (UIController.isGesturesActive()) {
            this.task.owner.keyboardController.lockButton(this.mode);
        }
    }
}
