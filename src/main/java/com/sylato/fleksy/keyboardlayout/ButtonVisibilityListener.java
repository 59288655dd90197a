/*
 * Sets the button renderer's overlay alpha from each integer frame and redraws the layout.
 * setButtonsVisible drives it toward 255 to show the buttons or 0 to hide them.
 */
package com.sylato.fleksy.keyboardlayout;

import android.animation.ValueAnimator;

final class ButtonVisibilityListener implements ValueAnimator.AnimatorUpdateListener {

    final KeyboardLayout layout;

    ButtonVisibilityListener(KeyboardLayout kbLayout) {
        this.layout = kbLayout;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        layout.buttonRenderer.setOverlayAlpha((int) animation.getAnimatedValue());
        layout.invalidate();
    }
}
