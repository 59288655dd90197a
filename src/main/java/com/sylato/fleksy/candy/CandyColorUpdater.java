/*
 * Copies each animated ARGB value into CandyBar.currentColor and redraws the hint view, which
 * paints its feedback labels in that color; animateFocus attaches it.
 */
package com.sylato.fleksy.candy;

import android.animation.ValueAnimator;

final class CandyColorUpdater implements ValueAnimator.AnimatorUpdateListener {
    final CandyBar candyBar;

    CandyColorUpdater(CandyBar candyBar) {
        this.candyBar = candyBar;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.candyBar.currentColor = ((Integer) valueAnimator.getAnimatedValue()).intValue();
        this.candyBar.hintView.invalidate();
    }
}
