/*
 * Decodes an image from the app's assets on a pool thread and stores it as the bitmap that a
 * GifView draws, then asks that view to redraw when the task ends. GifView.loadAssetGif creates
 * the view's paint before it starts this task.
 */
package com.sylato.fleksy.gifs;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

final class AssetBitmapLoader extends AsyncTask {
   final GifView gifView;
   final String assetName;
   final AssetManager assets;

   AssetBitmapLoader(GifView gifView, AssetManager assets, String assetName) {
      this.gifView = gifView;
      this.assets = assets;
      this.assetName = assetName;
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      return this.loadBitmap();
   }

   @Override
   protected final void onPostExecute(Object result) {
      this.gifView.invalidateIfVisible();
   }

   private Void loadBitmap() {
      try (InputStream inputStream = this.assets.open(this.assetName)) {
         BitmapFactory.Options options = new BitmapFactory.Options();
         // A sample size of 2 halves each dimension, so a 400x300 asset decodes to 200x150 and
         // uses about a quarter of the memory.
         options.inSampleSize = 2;
         this.gifView.bitmap = BitmapFactory.decodeStream(inputStream, null, options);
      } catch (IOException e) {
         // On a read failure the bitmap keeps its old value, and onPostExecute still requests a
         // redraw.
         e.printStackTrace();
      }

      return null;
   }
}
