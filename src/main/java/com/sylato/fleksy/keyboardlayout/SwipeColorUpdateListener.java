/*
 * Writes each interpolated ARGB colour into the swipe renderer's top crack colour and redraws the
 * layout; createColorAnimator attaches it.
 */
package com.sylato.fleksy.keyboardlayout;

import android.animation.ValueAnimator;

final class SwipeColorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final KeyboardLayout layout;

    SwipeColorUpdateListener(KeyboardLayout kbLayout) {
        this.layout = kbLayout;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        int color = (int) animation.getAnimatedValue();
        layout.swipeRenderer.setTopCrackColor(color);
        layout.invalidate();
    }
}
