/*
 * Writes each interpolated ARGB colour into the swipe renderer's bottom crack colour and redraws
 * the layout; createFadeColorAnimator attaches it.
 */
package com.sylato.fleksy.keyboardlayout;

import android.animation.ValueAnimator;

final class TrailColorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final KeyboardLayout layout;

    TrailColorUpdateListener(KeyboardLayout kbLayout) {
        this.layout = kbLayout;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        int color = (int) animation.getAnimatedValue();
        layout.swipeRenderer.setBottomCrackColor(color);
        layout.invalidate();
    }
}
