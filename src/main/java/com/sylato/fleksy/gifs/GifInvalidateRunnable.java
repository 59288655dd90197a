/*
 * Wraps the view's visibility-checked redraw in a Runnable, so the animation thread can post it
 * and stopGifAnimation can remove it from the handler.
 */
package com.sylato.fleksy.gifs;

final class GifInvalidateRunnable implements Runnable {
   final GifView gifView;

   GifInvalidateRunnable(GifView gifView) {
      this.gifView = gifView;
   }

   @Override
   public final void run() {
      this.gifView.invalidateIfVisible();
   }
}
