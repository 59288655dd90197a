/*
 * Keeps the layout's resting palette in step with a theme colour transition built by applyTheme.
 * At start, currentColors becomes the new palette, so onDraw shows it once the set stops running.
 * On cancel, currentColors takes the partly blended targetColors, so the view keeps the colours
 * shown at that moment.
 */
package com.sylato.fleksy.keyboardlayout;

import android.animation.Animator;

final class GradientAnimatorListener implements Animator.AnimatorListener {

    final KeyboardLayout layout;
    final int[] colors;

    GradientAnimatorListener(KeyboardLayout kbLayout, int[] themeColors) {
        layout = kbLayout;
        colors = themeColors;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        layout.currentColors = layout.targetColors;
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {

    }

    @Override
    public final void onAnimationStart(Animator animation) {
        layout.currentColors = colors;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {

    }
}
