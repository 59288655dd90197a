/*
 * Hides the CandyBar when the hint fade animator ends, unless that animator was cancelled first;
 * since cancel is reported before end, the flag stops a cancelled fade from hiding the bar.
 * showHint attaches a new instance each time.
 */
package com.sylato.fleksy.candy;

import android.animation.Animator;

final class HideOnEndListener implements Animator.AnimatorListener {
    boolean cancelled = false;
    final CandyBar candyBar;

    HideOnEndListener(CandyBar candyBar) {
        this.candyBar = candyBar;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        if (!this.cancelled) {
            this.candyBar.hide();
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
