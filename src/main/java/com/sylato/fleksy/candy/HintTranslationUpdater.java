/*
 * Applies each animated float as the hint view's horizontal translation and redraws it;
 * animateFocus moves the hint from its current offset to 0 and then to minus half its width.
 */
package com.sylato.fleksy.candy;

import android.animation.ValueAnimator;

final class HintTranslationUpdater implements ValueAnimator.AnimatorUpdateListener {
    final CandyBar candyBar;

    HintTranslationUpdater(CandyBar candyBar) {
        this.candyBar = candyBar;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        this.candyBar.hintView.setTranslationX(floatValue);
        this.candyBar.hintView.invalidate();
    }
}
