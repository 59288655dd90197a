/*
 * Listener that calls setActive(false) on its TileLayout when the attached animation ends, which
 * makes that layout visible again. animateSwap attaches it to the incoming layout's fade-in set.
 */
package com.sylato.fleksy.gifs;

import android.animation.Animator;

final class HideEndListener implements Animator.AnimatorListener {
    final TileLayout tileLayout;

    HideEndListener(TileLayout tileLayout) {
        this.tileLayout = tileLayout;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        tileLayout.setActive(false);
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }
}
