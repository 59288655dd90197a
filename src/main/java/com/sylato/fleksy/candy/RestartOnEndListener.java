/*
 * Restarts the owning TutorialManager's animatorSet each time the animation it is attached to
 * ends, which repeats it in a loop until a cancel arrives; cancel is reported before end, so the
 * flag stops the restart and stays set afterwards.
 */
package com.sylato.fleksy.candy;

import android.animation.Animator;

final class RestartOnEndListener implements Animator.AnimatorListener {
    boolean cancelled;
    final TutorialManager owner;

    RestartOnEndListener(TutorialManager tutorialManager) {
        this.owner = tutorialManager;
        this.cancelled = false;
    }

    /**
     * The byte argument is ignored; this constructor behaves exactly like the one-argument form.
     */
    RestartOnEndListener(TutorialManager tutorialManager, byte b) {
        this(tutorialManager);
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        if (!this.cancelled) {
            this.owner.animatorSet.start();
        }
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        this.cancelled = true;
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }
}
