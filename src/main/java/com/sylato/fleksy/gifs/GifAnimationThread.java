/*
 * Drives GIF playback from its own thread by posting the view's invalidateRunnable to the view's
 * handler, which runs each redraw on that handler's thread.
 */
package com.sylato.fleksy.gifs;

final class GifAnimationThread extends Thread {
   final GifView gifView;

   GifAnimationThread(GifView gifView) {
      this.gifView = gifView;
   }

   // Posts a redraw every 100 ms until the view is stopped.
   @Override
   public final void run() {
      while(!Thread.currentThread().isInterrupted() && !this.gifView.stopped) {
         this.gifView.handler.post(this.gifView.invalidateRunnable);

         try {
            Thread.sleep(100L);
         } catch (InterruptedException e) {
            // Restoring the interrupt flag lets the loop condition see it and end the thread on
            // its next check.
            Thread.currentThread().interrupt();
         }
      }

   }
}
