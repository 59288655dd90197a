/*
 * Copies each value of showHint's 1-to-0 fade into CandyBar.alpha and redraws the hint view, which
 * turns it into the hint text's alpha.
 */
package com.sylato.fleksy.candy;

import android.animation.ValueAnimator;

final class CandyFadeUpdater implements ValueAnimator.AnimatorUpdateListener {
    final CandyBar candyBar;

    CandyFadeUpdater(CandyBar candyBar) {
        this.candyBar = candyBar;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.candyBar.alpha = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        this.candyBar.hintView.invalidate();
    }
}
