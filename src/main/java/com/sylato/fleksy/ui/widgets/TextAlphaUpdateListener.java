/*
 * Applies each float frame of a text alpha animation to the key's label alpha. It passes on the
 * flag that decides whether the alpha ratio is updated too, then redraws the key.
 */
package com.sylato.fleksy.ui.widgets;

import android.animation.ValueAnimator;

final class TextAlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final KeyView keyView;
    final boolean shouldUpdateAlphaRatio;

    TextAlphaUpdateListener(KeyView keyView, boolean shouldUpdateAlphaRatio) {
        this.keyView = keyView;
        this.shouldUpdateAlphaRatio = shouldUpdateAlphaRatio;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        keyView.setTextAlpha(((Float) valueAnimator.getAnimatedValue()).floatValue(), shouldUpdateAlphaRatio);
        keyView.invalidate();
    }
}
