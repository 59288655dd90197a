/*
 * Applies each animated float as the candy pager's horizontal translation and redraws it;
 * animateFocus uses it to slide the pager to half the hint view's width and back to 0.
 */
package com.sylato.fleksy.candy;

import android.animation.ValueAnimator;

final class CandyTranslationUpdater implements ValueAnimator.AnimatorUpdateListener {
    final CandyBar candyBar;

    CandyTranslationUpdater(CandyBar candyBar) {
        this.candyBar = candyBar;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        this.candyBar.candyPager.setTranslationX(floatValue);
        this.candyBar.candyPager.invalidate();
    }
}
