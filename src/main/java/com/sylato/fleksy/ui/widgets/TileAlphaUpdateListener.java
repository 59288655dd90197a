/*
 * Applies each frame of a tile alpha animation to the key and redraws it. Each frame first shows
 * the background tile, and a frame of exactly 0 hides it again, so a fade to 0 ends with the tile
 * hidden rather than drawn transparent.
 */
package com.sylato.fleksy.ui.widgets;

import android.animation.ValueAnimator;

final class TileAlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final KeyView keyView;
    final boolean shouldUpdateAlphaRatio;

    TileAlphaUpdateListener(KeyView keyView, boolean shouldUpdateAlphaRatio) {
        this.keyView = keyView;
        this.shouldUpdateAlphaRatio = shouldUpdateAlphaRatio;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float v = (Float) valueAnimator.getAnimatedValue();
        keyView.press();
        keyView.setTileAlpha(v, shouldUpdateAlphaRatio);
        keyView.invalidate();
        if (v == 0.0f) {
            keyView.release();
        }
    }
}
