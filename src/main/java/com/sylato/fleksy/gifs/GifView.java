/*
 * Plays an animated Movie, decoded from a raw resource or downloaded from a url, or draws a still
 * bitmap from assets, stretched to fill the view. GifAnimationThread posts invalidateRunnable to
 * handler, and each redraw happens only while the visible flag is set. That flag follows the
 * layout, visibility, window visibility and screen-state callbacks. onDraw picks the movie frame
 * from the uptime clock, so frame choice depends on elapsed time, not on how many redraws ran. The
 * loading, loadedUrl, movie and listener fields are shared with GifDownloadTask.
 */
package com.sylato.fleksy.gifs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import com.sylato.fleksy.gesture.StateListener;

public final class GifView extends View {
   Bitmap bitmap;
   private GifDownloadTask downloadTask;
   String displayUrl;
   Handler handler;
   private Paint paint;
   /**
    * True from a download task's onPreExecute until that task finishes or is cancelled; while it
    * is set, startDownload starts no second fetch.
    */
   boolean loading = false;
   /**
    * Url of the last download that produced a movie; startDownload skips the fetch when displayUrl
    * equals it.
    */
   String loadedUrl;
   StateListener loadListener;
   Movie movie;
   private String shareUrl;
   /**
    * Read by GifAnimationThread on its own thread on each loop pass; setting it ends the redraw
    * loop.
    */
   boolean stopped = false;
   public Runnable invalidateRunnable = new GifInvalidateRunnable(GifView.this);
   /**
    * Redraws are requested only while this is true, and the last visibility or screen callback
    * sets it.
    */
   private boolean visible = false;

   public GifView(Context context) {
      super(context);
      // Movie frames are drawn on a software canvas.
      this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
   }

   public final void setGifResource(int resId) {
      InputStream stream = this.getResources().openRawResource(resId);
      try {
         // Decodes on the calling thread, with no background task.
         this.movie = Movie.decodeStream(stream);
      } finally {
         try {
            stream.close();
         } catch (IOException e) {
         }
      }
      this.startAnimation();
      // Asks for a new layout, which also refreshes the visible flag in onLayout.
      this.requestLayout();
   }

   public final void loadAssetGif(AssetManager assets, String assetName) {
      this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      (new AssetBitmapLoader(this, assets, assetName)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
   }

   public final void cancelDownload() {
      if(this.downloadTask != null) {
         // Passing false lets a fetch that is already running finish; AsyncTask then calls
         // onCancelled instead of onPostExecute, so the animation is not started.
         this.downloadTask.cancel(false);
      }

   }

   public final void startDownload() {
      // A fetch starts only for a non-empty url that is not already loading and not already
      // loaded. For example, calling this twice with the same url after a good decode fetches
      // once, and the second call only restarts the animation.
      if(this.displayUrl != null && !this.displayUrl.isEmpty() && !this.loading && !this.displayUrl.equals(this.loadedUrl)) {
         this.downloadTask = new GifDownloadTask(this, (byte)0);
         this.downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
      } else {
         // Nothing to fetch: a movie already held plays again if it was stopped.
         this.startAnimation();
      }

   }

   public final void setUrls(String displayUrl, String shareUrl) {
      this.displayUrl = displayUrl;
      this.shareUrl = shareUrl;
   }

   final void startAnimation() {
      // A non-null handler marks the animation as started, so only the first call that has a movie
      // starts the thread, until stopGifAnimation stops it; the next call then starts it again.
      // The Handler binds to the calling thread's looper, and the redraw posts run there.
      if(this.movie != null && (this.handler == null || this.stopped)) {
         this.stopped = false;
         this.invalidateIfVisible();
         this.handler = new Handler();
         (new GifAnimationThread(this)).start();
      }

   }

   @Override
   protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
      // Visibility is re-read on every layout.
      this.visible = this.getVisibility() == View.VISIBLE;
   }

   private void scaleToFit(Canvas canvas, float width, float height) {
      // Pushes the matrix state that the caller's canvas.restore pops.
      canvas.save(1);
      // X and Y scale separately, so the aspect ratio is not kept. A 200x100 movie in a 400x400
      // view scales by 2 and 4, and each translate term is (400/2 - 200)/2 = 0 and (400/4 - 100)/2
      // = 0.
      float scaleX = (float)this.getWidth() / width;
      float scaleY = (float)this.getHeight() / height;
      canvas.scale(scaleX, scaleY);
      canvas.translate(((float)this.getWidth() / scaleX - width) / 2.0F, ((float)this.getHeight() / scaleY - height) / 2.0F);
   }

   @Override
   protected final void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      if(this.movie != null) {
         // With a 1500 ms movie and an uptime of 10400 ms, the frame time is 10400 % 1500 = 1400.
         // A movie that reports duration 0 uses 1, so the modulus has a non-zero divisor and the
         // time stays 0.
         int movieDuration = (int)(SystemClock.uptimeMillis() % (long)Math.max(this.movie.duration(), 1));
         this.movie.setTime(movieDuration);
         this.scaleToFit(canvas, (float)this.movie.width(), (float)this.movie.height());
         this.movie.draw(canvas, 0.0F, 0.0F);
         canvas.restore();
      }

      // When both a movie and a bitmap are set, the bitmap is drawn over the movie.
      if(this.bitmap != null) {
         this.scaleToFit(canvas, (float)this.bitmap.getWidth(), (float)this.bitmap.getHeight());
         canvas.drawBitmap(this.bitmap, 0.0F, 0.0F, this.paint);
         canvas.restore();
      }

   }

   public final String getShareUrl() {
      return this.shareUrl;
   }

   public final String getDisplayUrl() {
      return this.displayUrl;
   }

   public final void setOnGifViewLoadListener(StateListener listener) {
      this.loadListener = listener;
   }

   @SuppressLint({"NewApi"})
   final void invalidateIfVisible() {
      if(this.visible) {
         // From API 16 on, the redraw is scheduled for the next animation frame.
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.postInvalidateOnAnimation();
         } else {
            this.invalidate();
         }
      }
   }

   @Override
   @SuppressLint({"NewApi"})
   public final void onScreenStateChanged(int screenState) {
      super.onScreenStateChanged(screenState);
      boolean isScreenOn;
      // A screen that turns off clears visible, so queued redraws do nothing until it turns on.
      if(screenState == View.SCREEN_STATE_ON) {
         isScreenOn = true;
      } else {
         isScreenOn = false;
      }

      this.visible = isScreenOn;
      this.invalidateIfVisible();
   }

   @Override
   @SuppressLint({"NewApi"})
   protected final void onVisibilityChanged(View changedView, int visibility) {
      super.onVisibilityChanged(changedView, visibility);
      boolean isVisible;
      // 0 is View.VISIBLE.
      if(visibility == 0) {
         isVisible = true;
      } else {
         isVisible = false;
      }

      this.visible = isVisible;
      this.invalidateIfVisible();
   }

   @Override
   protected final void onWindowVisibilityChanged(int visibility) {
      super.onWindowVisibilityChanged(visibility);
      this.visible = visibility == 0;
      this.invalidateIfVisible();
   }
}
