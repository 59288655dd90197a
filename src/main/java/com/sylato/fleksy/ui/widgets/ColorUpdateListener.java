/*
 * Feeds each Integer color frame from KeyView.animateColor into the key's label color, then
 * redraws the key.
 */
package com.sylato.fleksy.ui.widgets;

import android.animation.ValueAnimator;

final class ColorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final KeyView keyView;

    ColorUpdateListener(KeyView keyView) {
        this.keyView = keyView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.keyView.applyTextColor(((Integer) valueAnimator.getAnimatedValue()).intValue());
        this.keyView.invalidate();
    }
}
