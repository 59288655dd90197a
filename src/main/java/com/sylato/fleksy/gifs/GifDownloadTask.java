/*
 * Fetches the GIF at the view's displayUrl on a pool thread and decodes it into the view's Movie.
 * It also keeps the view's loading flag and load listener in step with the transfer. onPreExecute
 * sets loading and calls the listener's onStart. Then either onPostExecute or onCancelled clears
 * loading, calls onStop and sets the listener to null. Only onPostExecute starts the animation.
 */
package com.sylato.fleksy.gifs;

import android.graphics.Movie;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

final class GifDownloadTask extends AsyncTask {
   private BufferedInputStream bufferedStream;
   private InputStream inputStream;
   final GifView gifView;

   private GifDownloadTask(GifView inview) {
      this.gifView = inview;
   }

   /**
    * The byte argument is ignored; this overload only exposes the private constructor to the
    * package.
    */
   GifDownloadTask(GifView inview, byte unused) {
      this(inview);
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      return this.downloadGif();
   }

   @Override
   protected final void onPostExecute(Object result) {
      if(this.gifView.loadListener != null) {
         this.gifView.loadListener.onStop();
      }

      this.gifView.loadListener = null;
      this.gifView.loading = false;
      this.gifView.startAnimation();
   }

   @Override
   protected final void onCancelled() {
      if(this.gifView.loadListener != null) {
         this.gifView.loadListener.onStop();
      }

      this.gifView.loadListener = null;
      this.gifView.loading = false;
   }

   @Override
   protected final void onPreExecute() {
      this.gifView.loading = true;
      if(this.gifView.loadListener != null) {
         this.gifView.loadListener.onStart();
      }

   }

   private Void downloadGif() {
      // A task cancelled before its background step runs skips the fetch and returns null.
      if(!this.isCancelled()) {
         try {
            URLConnection connection = (new URL(this.gifView.displayUrl)).openConnection();
            this.inputStream = connection.getInputStream();
            this.bufferedStream = new BufferedInputStream(this.inputStream);
            // Marking lets the decoder rewind the buffered stream while it reads, with the
            // reported body length as the read limit.
            this.bufferedStream.mark(connection.getContentLength());
            this.gifView.movie = Movie.decodeStream(this.bufferedStream);
            this.bufferedStream.close();
            this.inputStream.close();
            // Recorded only after a decode that produced a movie, so a failed url is fetched again on
            // the next startDownload.
            if(this.gifView.movie != null) {
               this.gifView.loadedUrl = this.gifView.displayUrl;
            }
         } catch (Exception e) {
            // A failure before the decode leaves movie and loadedUrl unchanged; the task still
            // completes and onPostExecute runs.
            e.printStackTrace();
         } finally {
            try {
               if(this.bufferedStream != null) {
                  this.bufferedStream.close();
               }
               if(this.inputStream != null) {
                  this.inputStream.close();
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }

      return null;
   }
}
