/*
 * Writes each interpolated ARGB colour into the swipe renderer's top crack colour and redraws the
 * layout. animateCrack attaches it to the animator that starts from the current top colour.
 */
package com.sylato.fleksy.keyboardlayout;

import android.animation.ValueAnimator;

final class CrackAlphaListener implements ValueAnimator.AnimatorUpdateListener {

    final KeyboardLayout layout;

    CrackAlphaListener(KeyboardLayout kbLayout) {
        this.layout = kbLayout;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        int progress = (int) animation.getAnimatedValue();
        layout.swipeRenderer.setTopCrackColor(progress);
        layout.invalidate();
    }
}
