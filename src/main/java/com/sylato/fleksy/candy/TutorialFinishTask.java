/*
 * Runnable posted last by setCandidates: it ends the tutorial run, passes UNDEFINED to lockButton,
 * puts the corrected word in place when the last word pair changed, and plays the next gesture.
 */
package com.sylato.fleksy.candy;

import com.sylato.fleksy.utils.KeyAction;
import com.sylato.fleksy.utils.KeyType;

final class TutorialFinishTask implements Runnable {

    final TutorialManager tutorial;
    final KeyAction gesture;

    TutorialFinishTask(TutorialManager tutorial, KeyAction gesture) {
        this.tutorial = tutorial;
        this.gesture = gesture;
    }

    @Override
    public final void run() {
        tutorial.isRunning = false;
        tutorial.keyboardController.lockButton(KeyType.UNDEFINED);
        if (tutorial.hasCorrection && TutorialManager.host != null) {
            // setLayoutMode moves the index to 1, so getCurrentLayout returns the corrected word.
            tutorial.setLayoutMode(1);
            TutorialManager.host.replaceLastWord(tutorial.getCurrentLayout());
        }
        tutorial.onKeyAction(gesture);
    }
}
