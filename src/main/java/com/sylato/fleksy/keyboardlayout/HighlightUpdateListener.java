/*
 * Writes each interpolated ARGB colour into the swipe renderer's bottom crack colour and redraws
 * the layout. startCrack attaches it to the animator that starts from the current bottom colour.
 */
package com.sylato.fleksy.keyboardlayout;

import android.animation.ValueAnimator;

final class HighlightUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final KeyboardLayout layout;

    HighlightUpdateListener(KeyboardLayout kbLayout) {
        this.layout = kbLayout;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        int progress = (int) animation.getAnimatedValue();
        layout.swipeRenderer.setBottomCrackColor(progress);
        layout.invalidate();
    }
}
