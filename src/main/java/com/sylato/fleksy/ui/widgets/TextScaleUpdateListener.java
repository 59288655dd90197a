/*
 * Applies each float frame of a label scale animation through setTextScale and redraws the key;
 * KeyView uses it for every scale animator.
 */
package com.sylato.fleksy.ui.widgets;

import android.animation.ValueAnimator;

final class TextScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final KeyView keyView;

    TextScaleUpdateListener(KeyView keyView) {
        this.keyView = keyView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        keyView.setTextScale(((Float) valueAnimator.getAnimatedValue()).floatValue());
        keyView.invalidate();
    }
}
