/*
 * On each frame of the release drop, applies the animated lift to the key and asks the controller
 * to redraw. When the value reaches exactly 0, which the drop's end value gives, it turns the
 * key's hardware layer back on.
 */
package com.sylato.fleksy.gifs;

import android.animation.ValueAnimator;
import android.view.View;

import com.sylato.fleksy.controller.UIController;

final class EmojiKeyDropListener implements ValueAnimator.AnimatorUpdateListener {

    final EmojiKey key;
    final UIController callback;

    EmojiKeyDropListener(EmojiKey key, UIController nkc) {
        this.key = key;
        this.callback = nkc;
    }
    
    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float target = (Float)animation.getAnimatedValue();
        key.setTranslationY(target);
        callback.redrawIfNeeded();
        if (target == 0f) {
            key.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

}
