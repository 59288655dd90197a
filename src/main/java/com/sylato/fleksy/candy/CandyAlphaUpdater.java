/*
 * Forwards each frame of a float animator to the CandyBar's pager as its candy alpha ratio;
 * animateFocus attaches it to the ratio animator.
 */
package com.sylato.fleksy.candy;

import android.animation.ValueAnimator;

final class CandyAlphaUpdater implements ValueAnimator.AnimatorUpdateListener {
    final CandyBar candyBar;

    CandyAlphaUpdater(CandyBar candyBar) {
        this.candyBar = candyBar;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.candyBar.candyPager.setCandyAlphaRatio(((Float) valueAnimator.getAnimatedValue()).floatValue());
    }
}
