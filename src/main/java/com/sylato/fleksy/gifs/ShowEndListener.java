/*
 * Listener that calls setActive(true) on its TileLayout when the attached animation ends, which
 * hides that layout. animateSwap attaches it to the outgoing layout's outer set.
 */
package com.sylato.fleksy.gifs;

import android.animation.Animator;

final class ShowEndListener implements Animator.AnimatorListener {
    final TileLayout tileLayout;

    ShowEndListener(TileLayout tileLayout) {
        this.tileLayout = tileLayout;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        tileLayout.setActive(true);
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }
}
