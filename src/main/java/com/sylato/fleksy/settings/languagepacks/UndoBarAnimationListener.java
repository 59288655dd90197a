/*
 * Clears the UndoBar's message and token when the hide animation that hideBar attaches finishes.
 * Android also calls onAnimationEnd after cancel, which is why showBar cancels before setting new
 * values.
 */
package com.sylato.fleksy.settings.languagepacks;

import android.animation.Animator;

final class UndoBarAnimationListener implements Animator.AnimatorListener {
    final UndoBar undoBar;

    UndoBarAnimationListener(UndoBar undoBar) {
        this.undoBar = undoBar;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.undoBar.undoMessage = null;
        this.undoBar.undoToken = null;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }
}
