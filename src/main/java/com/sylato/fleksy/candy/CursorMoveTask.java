/*
 * Polls every 5 ms, for up to six runs, until the active stroke exists outside a long press or
 * repeat. It then adds the stroke's start-to-end distance to the mover's offset, and shows the
 * target key's popup if that total stays below three and the key isn't selected.
 */
package com.sylato.fleksy.candy;

import com.sylato.fleksy.utils.MathUtils;
import com.sylato.fleksy.utils.TouchTrack;

final class CursorMoveTask
    implements Runnable {

	final CursorMover owner;
	
  CursorMoveTask(CursorMover cursorMover) {
    owner = cursorMover;
  }

  // 6 is the mover's tick limit, 3 its offset threshold
  public final void run() {
    owner.ticks++;
    TouchTrack track =
      owner.owner.getStroke(owner.owner.getActivePointer());
    if (track != null && !owner.owner.isLongPressed() &&
      !owner.owner.isRepeating()) {
      CursorMover cursorMover = owner;
      cursorMover.offset =
        (int) (MathUtils.pointDistance(
          track.getPoint(0), track.getLastPoint()) +
          cursorMover.offset);

      // Forcing the limit ends polling after one measurement, and the else branch below then
      // resets ticks to 0.
      owner.ticks = 6;
      if (owner.offset < 3 &&
        !owner.target.isSelected())
        owner.keyboard.showKeyPopup(owner.target);
    }
    if (owner.ticks < 6)
      owner.handler.postDelayed(owner.moveRunnable, 5);
    else
      owner.ticks = 0;
  }
}
