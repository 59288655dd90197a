/*
 * Drives the swipe renderer's vertical shift from an animateSwipeScale animator, holding the
 * horizontal shift at 0.5 on every frame, then redraws the layout.
 */
package com.sylato.fleksy.keyboardlayout;

import android.animation.ValueAnimator;

final class RadiusUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final KeyboardLayout layout;

    RadiusUpdateListener(KeyboardLayout kbLayout) {
        this.layout = kbLayout;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float progress = (float) animation.getAnimatedValue();
        layout.swipeRenderer.setShiftX(0.5f);
        layout.swipeRenderer.setShiftY(progress);
        layout.invalidate();
    }
}
