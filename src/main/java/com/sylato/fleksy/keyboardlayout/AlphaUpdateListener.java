/*
 * Writes each integer frame of an animator into the swipe renderer's gradient alpha and redraws
 * the layout; animateCrack uses it to fade that alpha down to zero.
 */
package com.sylato.fleksy.keyboardlayout;

import android.animation.ValueAnimator;

final class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final KeyboardLayout layout;

    AlphaUpdateListener(KeyboardLayout kbLayout) {
        this.layout = kbLayout;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values, as ValueAnimator.ofInt does, or this cast
        // throws.
        int progress = (int) animation.getAnimatedValue();
        layout.swipeRenderer.setGradientAlpha(progress);
        layout.invalidate();
    }
}
