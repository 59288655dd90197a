/*
 * Sets the button renderer's icon alpha from each integer animation frame and redraws the layout.
 * pulseButtons uses it for the delayed fade-out step.
 */
package com.sylato.fleksy.keyboardlayout;

import android.animation.ValueAnimator;

final class ButtonFadeListener implements ValueAnimator.AnimatorUpdateListener {

    final KeyboardLayout layout;

    ButtonFadeListener(KeyboardLayout kbLayout) {
        this.layout = kbLayout;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        layout.buttonRenderer.setIconAlpha((int) animation.getAnimatedValue());
        layout.invalidate();
    }
}
