/*
 * On each frame of the press, uses the animated factor as both the view scale and a multiplier on
 * emojiSize for the paint text size; for example, 1.2 with emojiSize 40 gives text size 48. It
 * then asks the controller to redraw.
 */
package com.sylato.fleksy.gifs;

import android.animation.ValueAnimator;

import com.sylato.fleksy.controller.UIController;

final class EmojiKeyPopListener implements ValueAnimator.AnimatorUpdateListener {

    final EmojiKey key;
    final UIController callback;

    EmojiKeyPopListener(EmojiKey key, UIController nkc) {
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
