/*
 * Clears the swipe renderer's active key when the fade animator from fadeOutBitmap finishes. The
 * end callback also fires when setSwipeState calls end() on a running fade. Cancel, repeat and
 * start do nothing.
 */
package com.sylato.fleksy.keyboardlayout;

import android.animation.Animator;

final class FadeEndListener implements Animator.AnimatorListener {

    final KeyboardLayout layout;

    FadeEndListener(KeyboardLayout kbLayout) {
        this.layout = kbLayout;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {

    }

    @Override
    public final void onAnimationRepeat(Animator animation) {

    }

    @Override
    public final void onAnimationStart(Animator animation) {

    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        layout.clearSwipe();
    }
}
