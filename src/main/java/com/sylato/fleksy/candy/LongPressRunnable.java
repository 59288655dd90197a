package com.sylato.fleksy.candy;

import com.sylato.fleksy.SDKImpl.KeyImpl;
import com.sylato.fleksy.api.TempKeyboardOrder;
import com.sylato.fleksy.utils.TouchTrack;

/**
 * Posted 600 ms after a held letter stroke settles on a key; moving to another key or lifting
 * removes it first. The alternates of the key under the finger open as a temporary keyboard,
 * handed out alternately left and right of it; the release then types the one the finger ends on
 * (endRepeat's onIconClicked). One shared instance, so removeCallbacks finds it.
 */
final class LongPressRunnable implements Runnable {
    final SwipeGestureListener owner;
    private TouchTrack track;

    LongPressRunnable(SwipeGestureListener owner) {
        this.owner = owner;
    }

    final void setTrack(TouchTrack track) {
        this.track = track;
    }

    @Override
    public final void run() {
        if (track != null) {
            KeyImpl key = owner.controller.getNearestKey(TouchTrack.getPointX(track.getLastPoint()), TouchTrack.getPointY(track.getLastPoint()), track.children.size());
            String alternates = key != null ? owner.controller.getAlternates(key) : null;
            if (alternates != null && !alternates.isEmpty()) {
                owner.controller.createTempKeyboard((int) key.x, (int) key.y, TempKeyboardOrder.FLTempKeyboardOrder_ALTERNATING, alternates);
            }
        }
    }
}
