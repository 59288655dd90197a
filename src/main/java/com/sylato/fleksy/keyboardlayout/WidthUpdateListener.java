/*
 * Writes each float frame of an animateSwipeProgress animator into the swipe renderer's horizontal
 * shift and redraws the layout, leaving the vertical shift untouched.
 */
package com.sylato.fleksy.keyboardlayout;

import android.animation.ValueAnimator;

final class WidthUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final KeyboardLayout layout;

    WidthUpdateListener(KeyboardLayout kbLayout) {
        this.layout = kbLayout;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float progress = (float) animation.getAnimatedValue();
        layout.swipeRenderer.setShiftX(progress);
        layout.invalidate();
    }
}
