/*
 * A key-like tile takes its text, position and size from a KeyImpl. When the key asks for a popup,
 * it also drives a second KeyView inside a registered Popup window that mirrors the tile. setData
 * binds or clears that data. applyColors, animateShow, computePopOffset and createScaleAnimator do
 * nothing until data is bound. Those methods restyle and animate the tile and its popup together.
 * Popup work happens only when the key's isShowPopup is true.
 */
package com.sylato.fleksy.gifs;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.sylato.fleksy.SDKImpl.KeyImpl;
import com.sylato.fleksy.candy.ThemeManager;
import com.sylato.fleksy.keyboard.Fleksy;
import com.sylato.fleksy.ui.widgets.KeyView;
import com.sylato.fleksy.ui.widgets.Popup;
import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.FLVars;

public final class TileView extends KeyView {
   KeyView popupText;
   Popup popupWindow;
   KeyImpl tileData;

   public TileView(Context context) {
      super(context);
   }

   boolean hasData() {
      return tileData != null;
   }

   public final KeyView getPopup() {
      return this.popupText;
   }

   public final void setData(KeyImpl key) {
      keyDrawable.resetState();
      this.tileData = key;
      String label;
      if(this.hasData()) {
         label = this.tileData.label;
      } else {
         // Cleared data shows an empty label.
         label = "";
      }

      this.setText(label);
      // The tag holds the bound key, or null after a clear.
      this.setTag(this.tileData);
      if(this.hasData() && this.tileData.isShowPopup()) {
         // The popup window and its KeyView are built on the first key that needs a popup and then
         // reused; later keys only copy the new text into it.
         if(this.popupWindow == null) {
            this.popupWindow = new Popup(this.getContext());
            this.popupText = new KeyView(this.getContext(), this.getText());
            if (!this.popupWindow.attached)
               this.popupWindow.contentView = this.popupText;
            // These flags keep the popup from taking focus or touches, and let it extend past the
            // screen edges.
            this.popupWindow.layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            this.popupWindow.layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            this.popupWindow.layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            Fleksy.registerPopup(this.popupWindow);
         } else {
            this.popupText.setText(this.getText());
         }
      }

      if(!this.hasData()) {
         // A cleared tile moves back to the origin, then is released and redrawn.
         this.setX(0.0F);
         this.setY(0.0F);
         this.release();
         this.invalidate();
      } else {
         this.setX(this.tileData.getOriginX());
         this.setY(this.tileData.getOriginY());
         // The tile's own size comes from the maximum font size, with scaleSmall giving the width
         // and scaleLarge the height.
         this.setLayoutParams(new RelativeLayout.LayoutParams(KeyView.scaleSmall(FLVars.getMaxFontSize()), KeyView.scaleLarge(FLVars.getMaxFontSize())));
         if(this.tileData.isShowPopup()) {
            int tileWidth = this.tileData.getWidth();
            int tileHeight = this.tileData.getHeight();
            // The popup window and its content take the key's width and height, and the popup
            // stays hidden until animateShow shows it.
            this.popupWindow.layoutParams.width = tileWidth;
            this.popupWindow.layoutParams.height = tileHeight;
            ViewGroup.LayoutParams drawParms = new ViewGroup.LayoutParams(tileWidth, tileHeight);
            this.popupText.setLayoutParams(drawParms);
            this.popupWindow.hide();
         }

         this.release();
      }

   }

   public final void applyColors(int textColor, int outlineColor) {
      float popupAlpha = 0.0F;
      if(this.hasData()) {
         float textAlpha;
         // When the tile's text alpha ratio is zero, the text stays transparent; otherwise it
         // takes the key's alpha. The same rule applies to the popup below.
         if(this.getTextAlphaRatio() > 0.0F) {
            textAlpha = this.tileData.getAlpha();
         } else {
            textAlpha = 0.0F;
         }

         this.setTextColor(textColor);
         this.setOutlineColor(outlineColor);
         this.setTextAlpha(textAlpha, false);
         this.invalidate();
         if(this.tileData.isShowPopup()) {
            if(this.popupText.getTextAlphaRatio() > 0.0F) {
               popupAlpha = this.tileData.getAlpha();
            }

            this.popupText.setTextColor(textColor);
            this.popupText.setOutlineColor(outlineColor);
            this.popupText.setTextAlpha(popupAlpha, false);
            this.popupText.invalidate();
         }
      }

   }

   public final void animateShow(boolean show, boolean reanchor, boolean shouldDelay) {
      if(this.hasData()) {
         this.tileData.setSelected(true);
         ThemeManager themeManager = ThemeManager.getInstance(this.getContext());
         int color = themeManager.getRainbowColor();
         if(color != 0) {
            this.setTileColor(color);
            if(this.tileData.isShowPopup()) {
               this.popupText.setTileColor(color);
            }
         }

         // The twinkle colour is applied after the rainbow colour, so it wins when both are
         // non-zero; a value of 0 means that colour is not set.
         color = themeManager.getTwinkleColor();
         if(color != 0) {
            this.setTileColor(color);
            if(this.tileData.isShowPopup()) {
               this.popupText.setTileColor(color);
            }
         }

         this.bringToFront();
         // Running animations are cancelled before a new one starts, so two animators never move
         // this tile at once.
         this.cancelRunningAnimations();
         // Reanchoring moves the tile itself. Otherwise the tile animates with its popup when the
         // key has one, or with null popup arguments when it does not.
         if(reanchor) {
            this.animateTranslation(show, this.tileData.getOriginY(), this.tileData.getAlpha(), shouldDelay).start();
         } else if(this.tileData.isShowPopup()) {
            this.showPopup(show, this.tileData.getOriginY(), this.tileData.getAlpha(), this.popupWindow, this.popupText, this.tileData.getDrawX(), this.tileData.getDrawY(), shouldDelay).start();
         } else {
            this.showPopup(show, this.tileData.getOriginY(), this.tileData.getAlpha(), null, null, 0, 0, shouldDelay).start();
         }

      }
   }

   public final void computePopOffset(boolean show, boolean selected) {
      if(this.hasData()) {
         float alpha;
         // Alpha is the key's alpha only when show is true and the key is held or selected. For
         // example, a held key with show false still gets 0.
         if(this.tileData.isHeld() || selected) {
            alpha = this.tileData.getAlpha();
         } else {
            alpha = 0.0F;
         }

         if(!show) {
            alpha = 0.0F;
         }

         // Ending the set moves any running animation to its final state before the tile is reset.
         this.animatorSet.end();
         this.createScaleAnimator(alpha);
      }

   }

   void createScaleAnimator(float backupAlpha) {
      if(this.hasData()) {
         this.highlight();
         this.setTextAlpha(backupAlpha, false);
         this.setTranslationY(this.tileData.getOriginY());
         this.setTileAlpha(0.0F, false);
         this.setTextScale(1.0F);
         this.invalidate();
         this.release();
         // A zero alpha undoes the highlight that was applied above.
         if(backupAlpha == 0.0F) {
            this.unhighlight();
         }

      }
   }

   @Override
   protected final void onTranslationChanged() {
      // On SDK versions below 18, each translation change also asks a TileLayout parent to redraw.
      if(DeviceUtils.isSdkBelow(18)) {
         ViewParent p = this.getParent();
         if(p instanceof TileLayout) {
            ((TileLayout)p).invalidateParent();
         }
      }
   }
}
