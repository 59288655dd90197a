/*
 * Writes each float frame into the swipe renderer's active alpha and redraws the layout.
 * fadeOutBitmap drives it from 1.0 down to 0.0 over 300 ms.
 */
package com.sylato.fleksy.keyboardlayout;

import android.animation.ValueAnimator;

final class BlurUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final KeyboardLayout layout;

    BlurUpdateListener(KeyboardLayout kbLayout) {
        this.layout = kbLayout;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values, as ofFloat does, or this cast throws.
        layout.swipeRenderer.setActiveAlpha((float) animation.getAnimatedValue());
        layout.invalidate();
    }
}
