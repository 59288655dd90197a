/*
 * Update listener for the outward phase of a TileLayout swipe. On each frame it sets offset to
 * minus the animated value, holds progress at 1 so the alternate icon is fully shown, and redraws.
 */
package com.sylato.fleksy.gifs;

import android.animation.ValueAnimator;

final class SlideUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final TileLayout tileLayout;

    SlideUpdateListener(TileLayout tileLayout) {
        this.tileLayout = tileLayout;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        tileLayout.offset = -value;
        tileLayout.progress = 1f;
        tileLayout.invalidate();
    }
}
