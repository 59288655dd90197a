/*
 * Writes each float frame into the key's translationY and calls onTranslationChanged;
 * animateTranslation uses it for the pop-up movement, as PopTranslationListener does for the
 * return.
 */
package com.sylato.fleksy.ui.widgets;

import android.animation.ValueAnimator;

final class TranslationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final KeyView keyView;

    TranslationUpdateListener(KeyView keyView) {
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
