/*
 * Stacks a GifView, a "Loading..." label and a "Preparing Gif..." label in one tile, and acts as
 * the GifView's load listener. Tiles built without a category show the loading label while a
 * download runs. Tiles built with a category show it as hashtag text instead, or play a bundled
 * logo animation when the category contains giphy_logo. Such tiles never show the loading label.
 * Url tiles start a download as soon as their urls are set, but only while they are shown.
 */
package com.sylato.fleksy.gifs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.gesture.StateListener;
import com.sylato.fleksy.utils.FleksyUtils;

public final class GifItemView extends RelativeLayout implements StateListener {
   private String category;
   private GifView gifView;
   private TextView hashtagText;
   private TextView loadingText;
   private TextView preparingText;

   /**
    * Runs the one-argument constructor first, so the gif and both labels are already added and the
    * hashtag is stacked above them.
    */
   public GifItemView(Context context, String category) {
      this(context);
      this.category = category;
      this.hashtagText = new TextView(context);
      StringBuilder hashTag = new StringBuilder("#");
      // For example, the category "Happy Birthday" becomes the text "#HappyBirthday".
      hashTag.append(category.replace(" ", ""));
      this.hashtagText.setText(hashTag.toString());
      // -1 is opaque white, and -16777216 is opaque black for the shadow.
      this.hashtagText.setTextColor(-1);
      this.hashtagText.setShadowLayer(2.0F, 0.0F, 0.0F, -16777216);
      this.hashtagText.setTextSize(14.0F);
      this.hashtagText.setGravity(Gravity.CENTER);
      this.hashtagText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
      // Logo tiles get 24 dp padding on every side and play the raw logo movie; their hashtag text
      // is built but never added.
      if(this.isGiphyLogo()) {
         FleksyUtils.setPaddingDp(this, 24, 24, 24, 24);
         this.gifView.setGifResource(R.raw.giphy_logo);
      } else {
         this.addView(this.hashtagText);
      }

      this.loadingText.setVisibility(View.GONE);
   }

   public GifItemView(Context context) {
      super(context);
      // Renders the tile and its children on a software layer.
      this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
      this.gifView = new GifView(context);
      this.gifView.setOnGifViewLoadListener(this);
      this.gifView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
      this.loadingText = new TextView(context);
      this.loadingText.setText("Loading...");
      this.loadingText.setTextSize(14.0F);
      this.loadingText.setGravity(Gravity.CENTER);
      this.loadingText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      this.preparingText = new TextView(context);
      this.preparingText.setText("Preparing Gif...");
      this.preparingText.setTextSize(16.0F);
      this.preparingText.setTextColor(-1);
      this.preparingText.setVisibility(View.GONE);
      this.preparingText.setShadowLayer(2.0F, 0.0F, 0.0F, -16777216);
      this.preparingText.setGravity(Gravity.CENTER);
      this.preparingText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
      this.addView(this.gifView);
      this.addView(this.loadingText);
      this.addView(this.preparingText);
   }

   /**
    * Sets stopped so that GifAnimationThread exits on its next check, and removes any redraw still
    * queued. The handler is null until an animation has started.
    */
   public final void stopGifAnimation() {
      GifView view = this.gifView;
      view.stopped = true;
      if(view.handler != null) {
         view.handler.removeCallbacks(view.invalidateRunnable);
      }

   }

   public final void setPreparing(boolean preparing) {
      byte preparingState;
      if(preparing) {
         preparingState = View.VISIBLE;
      } else {
         preparingState = View.GONE;
      }

      this.preparingText.setVisibility(preparingState);
   }

   public final boolean hasCategory() {
      return this.category != null;
   }

   public final String getCategory() {
      return this.category;
   }

   public final boolean isLoadingVisible() {
      // isShown is true only while this label and all its ancestors are visible and attached to a
      // window.
      return this.loadingText.isShown();
   }

   public final GifView getGifView() {
      return this.gifView;
   }

   public final void highlight() {
      if(this.hashtagText != null) {
         // -16776961 is opaque blue; highlight only changes the hashtag colour, and tiles without
         // a hashtag ignore it.
         this.hashtagText.setTextColor(-16776961);
      }

   }

   public final void unhighlight() {
      if(this.hashtagText != null) {
         this.hashtagText.setTextColor(-1);
      }

   }

   public final void clearHighlight() {
      if(this.hashtagText != null) {
         this.hashtagText.setTextColor(-1);
      }

   }

   public final boolean isGiphyLogo() {
      // The match ignores case and looks anywhere in the string, so "Giphy_Logo_2" also counts.
      return this.category != null && this.category.toLowerCase().contains("giphy_logo");
   }

   public final void setGifUrls(String displayUrl, String shareUrl) {
      this.gifView.setUrls(displayUrl, shareUrl);
      // A tile that is off screen only keeps the urls; its fetch waits for a later startDownload
      // call.
      if(this.isShown()) {
         this.gifView.startDownload();
      }

   }

   @Override
   public final void onStart() {
      // Category tiles never show the loading label, so onStart and onStop change nothing for
      // them.
      if(!this.hasCategory()) {
         this.loadingText.setVisibility(View.VISIBLE);
      }

   }

   @Override
   public final void onStop() {
      if(!this.hasCategory()) {
         this.loadingText.setVisibility(View.GONE);
      }

   }
}
