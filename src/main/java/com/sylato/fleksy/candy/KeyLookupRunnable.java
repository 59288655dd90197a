/*
 * Shows the press of one tutorial key: while gestures are active it shows the key popup, triggers
 * haptics, then shows the lower popup for the key KeyPressTask looked up. Nothing happens when
 * gestures are inactive.
 */
package com.sylato.fleksy.candy;

import com.sylato.fleksy.SDKImpl.KeyImpl;
import com.sylato.fleksy.controller.UIController;

final class KeyLookupRunnable implements Runnable {
    final KeyPressTask task;
    final KeyImpl key;

    KeyLookupRunnable(KeyPressTask keyPressTask, KeyImpl keyImpl) {
        this.task = keyPressTask;
        this.key = keyImpl;
    }

    @Override
    public final void run() {
        if (UIController.isGesturesActive()) {
            this.task.owner.keyboardController.showKeyPopup(this.key);
            this.task.owner.keyboardController.handleHaptics(true, true);
            this.task.owner.keyboardController.showKeyPopupLower(this.key);
        }
    }
}
