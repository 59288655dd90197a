/*
 * Writes each float frame of a translation animation into the key's translationY, then calls its
 * onTranslationChanged hook; animateTransition uses it for the return movement.
 */
package com.sylato.fleksy.ui.widgets;

import android.animation.ValueAnimator;

final class PopTranslationListener implements ValueAnimator.AnimatorUpdateListener {
    final KeyView keyView;

    PopTranslationListener(KeyView keyView) {
        this.keyView = keyView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (this != null) {
            keyView.setTranslationY((Float) valueAnimator.getAnimatedValue());
            keyView.onTranslationChanged();
        }
    }
}
