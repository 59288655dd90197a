/*
 * Runs after an edge swipe is deferred. While the edge stroke is live and pointers remain down, it
 * stores isEdgeTriggered for the edge rect in edgeTriggered.
 */
package com.sylato.fleksy.gesture;

import android.graphics.RectF;

final class EdgeDelayTask implements Runnable {
    final TouchGestureHandler owner;
    final RectF rect;

    EdgeDelayTask(TouchGestureHandler touchGestureHandler, RectF rectF) {
        this.owner = touchGestureHandler;
        this.rect = rectF;
    }

    public final void run() {
        if (this.owner.getStroke(this.owner.edgeStrokeId) != null && this.owner.activeCount > 0) {
            this.owner.edgeTriggered = this.owner.isEdgeTriggered(this.rect);
        }
    }
}
