/*
 * Writes each interpolated ARGB colour into the swipe renderer's top crack colour and redraws the
 * layout. startCrack attaches it to one of its two 200 ms colour animators.
 */
package com.sylato.fleksy.keyboardlayout;

import android.animation.ValueAnimator;

final class ColorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final KeyboardLayout layout;

    ColorUpdateListener(KeyboardLayout kbLayout) {
        this.layout = kbLayout;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        int progress = (int) animation.getAnimatedValue();
        layout.swipeRenderer.setTopCrackColor(progress);
        layout.invalidate();
    }
}
