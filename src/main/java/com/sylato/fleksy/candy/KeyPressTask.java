/*
 * Replays one tutorial input step on the owning TutorialManager's keyboard: it clears input state,
 * locks KeyType.UNDEFINED and, when a host is set, posts follow-up runnables to delayHandler. A
 * single character presses that key, or shift for "*"; longer text posts a SPACE mode and a
 * SWIPE_RIGHT action. replaceText on the host is called directly, while the posted runnables run
 * later through the handler.
 */
package com.sylato.fleksy.candy;

import com.sylato.fleksy.utils.KeyAction;
import com.sylato.fleksy.utils.KeyType;

final class KeyPressTask implements Runnable {
    private String keyExtra;
    private String keyText;
    final TutorialManager owner;

    public KeyPressTask(TutorialManager tutorialManager, String keyText, String keyExtra) {
        this.owner = tutorialManager;
        this.keyText = null;
        this.keyExtra = null;
        this.keyText = keyText;
        this.keyExtra = keyExtra;
    }

    @Override
    public final void run() {
        this.owner.keyboardController.clearInputState();
        this.owner.keyboardController.lockButton(KeyType.UNDEFINED);
        if (TutorialManager.host != null) {
            // keyText must be non-null here; empty text has length 0 and so takes the word branch
            // below.
            if (this.keyText.length() == 1) {
                // "*" becomes shift instead of a typed letter, and replaceText is not called for
                // it.
                if (this.keyText.equals("*")) {
                    postMode(KeyType.SHIFT);
                    postAction(KeyAction.SHIFT);
                } else {
                    // The label is upper-cased before lookup, so "a" looks up "A".
                    this.owner.delayHandler.post(new KeyLookupRunnable(this, this.owner.keyboardController.findKeyByLabel(this.keyText.toUpperCase())));
                    TutorialManager.host.replaceText(this.keyText, this.keyExtra);
                }
            } else {
                // The mode is posted before the action, so the handler runs the SPACE lock ahead
                // of the swipe.
                postMode(KeyType.SPACE);
                postAction(KeyAction.SWIPE_RIGHT);
                TutorialManager.host.replaceText(this.keyText, this.keyExtra);
            }
        }
    }

    private void postMode(KeyType keyType) {
        this.owner.delayHandler.post(new ModeChangeRunnable(this, keyType));
    }

    private void postAction(KeyAction keyAction) {
        this.owner.delayHandler.post(new GestureRunnable(this, keyAction));
    }
}
