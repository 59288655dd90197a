/*
 * Copies each animated ARGB value of a ValueAnimator into a FloatingActionButton's currentColor
 * and invalidates the button, so its next onDraw fills the circle in that in-between color.
 */
package com.sylato.fleksy.settings.ui;

import android.animation.ValueAnimator;

final class ColorAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final FloatingActionButton button;

    ColorAnimatorListener(FloatingActionButton floatingActionButton) {
        this.button = floatingActionButton;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        int intValue = ((Integer) animator.getAnimatedValue()).intValue();
        this.button.currentColor = intValue;
        this.button.invalidate();
    }
}
