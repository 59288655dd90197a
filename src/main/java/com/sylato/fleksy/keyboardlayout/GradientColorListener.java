/*
 * applyTheme creates one of these for each palette slot. Each frame stores the interpolated colour
 * in targetColors[index] and redraws, and onDraw reads that array while the transition runs.
 */
package com.sylato.fleksy.keyboardlayout;

import android.animation.ValueAnimator;

final class GradientColorListener implements ValueAnimator.AnimatorUpdateListener {

    final KeyboardLayout layout;
    final int index;

    GradientColorListener(KeyboardLayout kbLayout, int i) {
        layout = kbLayout;
        index = i;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        int color = (int) animation.getAnimatedValue();
        // index is always below targetColors.length, because applyTheme sizes that array to the
        // number of animators it creates.
        layout.targetColors[index] = color;
        layout.invalidate();
    }
}
