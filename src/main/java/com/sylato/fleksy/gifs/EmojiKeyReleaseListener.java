/*
 * Does the same per-frame work as EmojiKeyPopListener, but for the release animation, which runs
 * the factor from 1.2 back down to 1.0.
 */
package com.sylato.fleksy.gifs;

import android.animation.ValueAnimator;

import com.sylato.fleksy.controller.UIController;

final class EmojiKeyReleaseListener implements ValueAnimator.AnimatorUpdateListener {

    final EmojiKey key;
    final UIController callback;

    EmojiKeyReleaseListener(EmojiKey key, UIController nkc) {
        this.key = key;
        this.callback = nkc;
    }
    
    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float target = (Float)animation.getAnimatedValue();
        key.getPaint().setTextSize(target * key.emojiSize);
        key.setScaleX(target);
        key.setScaleY(target);
        callback.redrawIfNeeded();
    }
    
}
