/*
 * Sets the button renderer's icon alpha from each integer animation frame and redraws the layout.
 * pulseButtons uses it for the 200 ms fade-in step.
 */
package com.sylato.fleksy.keyboardlayout;

import android.animation.ValueAnimator;

final class ButtonAlphaListener implements ValueAnimator.AnimatorUpdateListener {

    final KeyboardLayout layout;

    ButtonAlphaListener(KeyboardLayout kbLayout) {
        this.layout = kbLayout;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        layout.buttonRenderer.setIconAlpha((int) animation.getAnimatedValue());
        layout.invalidate();
    }
}
