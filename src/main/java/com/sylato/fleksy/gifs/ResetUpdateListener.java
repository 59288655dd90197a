/*
 * Update listener for the return phase of a TileLayout swipe. On each frame it sets offset to
 * minus the animated value and progress to value / slideDistance. Once progress reaches zero it
 * clears direction, then it redraws.
 */
package com.sylato.fleksy.gifs;

import android.animation.ValueAnimator;

import com.sylato.fleksy.utils.KeyType;

final class ResetUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final TileLayout tileLayout;

    ResetUpdateListener(TileLayout tileLayout) {
        this.tileLayout = tileLayout;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        tileLayout.offset = -value;
        tileLayout.progress = value / tileLayout.slideDistance;
        // At the end of the phase the value is 0, so progress becomes 0 and the cross-fade in
        // onDraw switches off.
        if (tileLayout.progress <= 0) {
            tileLayout.direction = KeyType.UNDEFINED;
        }
        tileLayout.invalidate();
    }
}
