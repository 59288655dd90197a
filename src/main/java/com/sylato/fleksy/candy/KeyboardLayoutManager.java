/*
 * Keeps nine keyboard layouts and double-buffers them across two tile views, one active while the
 * other is loaded out of sight. selectKeyboard binds a requested layout into the inactive view.
 * switchKeyboard then swaps the views, animated or by toggling setActive, and flips showingFirst
 * so the loaded view becomes active; the listener hears of newly bound layouts. Neighbour links
 * let the shift and caps methods preload the next layout, and bulk methods apply the API, sizes,
 * resets and colours to every layout or both views.
 */
package com.sylato.fleksy.candy;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.api.FleksyAPI;
import com.sylato.fleksy.api.KeyboardID;
import com.sylato.fleksy.SDKImpl.KeyImpl;
import com.sylato.fleksy.controller.UIController;
import com.sylato.fleksy.gesture.KeyboardLayout;
import com.sylato.fleksy.gifs.TileLayout;
import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.KeyType;

import java.util.Iterator;
import java.util.List;

public final class KeyboardLayoutManager {
  
  private KeyboardCallback listener;
  public final TileLayout primaryView;
  public final KeyboardLayout alphaKey;
  /**
   * Flipped by switchKeyboard after each successful selection, so the view just loaded becomes the
   * active one.
   */
  private boolean showingFirst = true;
  public final KeyboardLayout[] allKeys;
  public final KeyboardLayout compactKey;
  public final KeyboardLayout shiftKey;
  public final KeyboardLayout tempKey;
  public final KeyboardLayout numberPadKey;
  public final KeyboardLayout numberPadSymbolsKey;
  public final KeyboardLayout numbersKey;
  public final KeyboardLayout symbolsKey;
  public final KeyboardLayout upperKey;
  public final TileLayout secondaryView;
  
  

  public KeyboardLayoutManager(Context context,
    FleksyAPI keyboardController, 
    ViewGroup keyboardView,
    UIController uiController) {
    this.listener = uiController;
    this.primaryView = new TileLayout(context,
      uiController.getButtonController());
    this.secondaryView = new TileLayout(context,
      uiController.getButtonController());
    
    this.alphaKey = new KeyboardLayout(
      keyboardController,
      KeyboardID.FLKeyboardID_QWERTY_AC_OFF.ordinal());
    this.upperKey = new KeyboardLayout(
      keyboardController,
      KeyboardID.FLKeyboardID_QWERTY_UPPER.ordinal());
    this.numbersKey = new KeyboardLayout(
      keyboardController,
      KeyboardID.FLKeyboardID_NUMBERS.ordinal());
    this.symbolsKey = new KeyboardLayout(
      keyboardController,
      KeyboardID.FLKeyboardID_SYMBOLS.ordinal());
    // Shares alphaKey's keyboard ID and differs only by the extra true argument.
    this.compactKey = new KeyboardLayout(keyboardController,
      KeyboardID.FLKeyboardID_QWERTY_AC_OFF.ordinal(),
      true);
    this.shiftKey = new KeyboardLayout(keyboardController,
      KeyboardID.FLKeyboardID_SHIFT_1.ordinal());
    this.numberPadKey = new KeyboardLayout(keyboardController,
      KeyboardID.FLKeyboardID_NUMBER_PAD.ordinal());
    this.numberPadSymbolsKey = new KeyboardLayout(
      keyboardController,
      KeyboardID.FLKeyboardID_NUMBER_PAD_SYMBOLS.ordinal());
    this.tempKey = new KeyboardLayout(keyboardController,
      KeyboardID.FLKeyboardID_TEMP.ordinal());
    // Each layout is linked to three others, and the shift and caps methods follow these through
    // leftLayout, rightLayout and nextLayout. Several layouts list themselves, and the two number
    // pads are linked only to each other and themselves.
    this.alphaKey.setNeighbors(this.symbolsKey,
      this.numbersKey,
      this.upperKey);
    this.upperKey.setNeighbors(this.symbolsKey,
      this.numbersKey,
      this.alphaKey);
    this.numbersKey.setNeighbors(this.upperKey,
      this.symbolsKey,
      this.numbersKey);
    this.symbolsKey.setNeighbors(this.numbersKey,
      this.upperKey,
      this.symbolsKey);
    this.compactKey.setNeighbors(this.upperKey,
      this.numbersKey,
      this.compactKey);
    this.shiftKey.setNeighbors(this.symbolsKey,
      this.numbersKey,
      this.shiftKey);
    this.tempKey.setNeighbors(this.upperKey,
      this.upperKey,
      this.tempKey);
    this.numberPadKey.setNeighbors(this.numberPadSymbolsKey,
      this.numberPadSymbolsKey, this.numberPadKey);
    this.numberPadSymbolsKey.setNeighbors(this.numberPadKey,
      this.numberPadKey, this.numberPadSymbolsKey);
    keyboardView.addView(this.primaryView);
    keyboardView.addView(this.secondaryView);
    this.allKeys = new KeyboardLayout[] { 
      this.alphaKey, this.upperKey, 
      this.numbersKey, this.symbolsKey,
      this.compactKey, this.numberPadKey,
      this.numberPadSymbolsKey, this.shiftKey,
    this.tempKey };
  }

  public final void dispatchEvent(KeyType keyType) {
    activeView().animateDirection(keyType);
  }

  /**
   * Always notifies the listener, whereas refreshKeyIfChanged notifies only when bindData reports
   * that the view took a new layout.
   */
  private void refreshTile(TileLayout tileLayout) {
    tileLayout.refreshTiles();
    this.listener.onKeyboardSelected(tileLayout.data);
  }

  private void refreshKeyIfChanged(TileLayout tileLayout,
    KeyboardLayout keyboardLayout) {
    if (tileLayout.bindData(keyboardLayout))
      this.listener.onKeyboardSelected(tileLayout.data);
  }

  public final void styleKey(KeyboardLayout layout,
    ThemeManager themeManager, boolean dimmed,
    boolean animate) {
    // Letters use the theme's letter colour, or a fixed light grey when dimmed, and colours reach
    // the keys only when the layout has a key handler.
    int tileColor = themeManager.getThemeColor(R.string.theme_tile);
    int letterColorId;
    if (dimmed)
      letterColorId = R.color.flgrey_lighter;
    else
      letterColorId = R.string.theme_letters;
    int letterColor = themeManager.getThemeColor(letterColorId);
    int outlineColor = themeManager.getThemeColor(R.string.theme_outline);
    if (layout.hasHandler()) {
      Iterator<List<KeyImpl>> rowIterator = layout.rows.iterator();
      while (rowIterator.hasNext()) {
        Iterator<KeyImpl> keyIterator = rowIterator.next().iterator();
        while (keyIterator.hasNext()) {
          KeyImpl key = keyIterator.next();
          layout.keyHandler.setKeyBounds(key, tileColor, letterColor, outlineColor);
        }
      }
    } 
    // Other layouts stay enabled and shrink to 0.8 when dimmed. A dimmed alphaKey or upperKey
    // shrinks to 0.55 and stays enabled on a compact screen, or shrinks to 0.35 and is disabled
    // elsewhere; undimmed, they are enabled at 1.0.
    if(!layout.equals(this.upperKey) &&
        !layout.equals(this.alphaKey)) {
        float scale = 1.0F;
        if (dimmed){
      	  scale = 0.8F; 
        }
      layout.setKeysScale(true, true, scale);
      layout.setKeysEnabled(true, animate);

    }
    else{
  	  boolean enableAlpha;
  	  float factor;
  	  enableAlpha = true;
  	  if(dimmed) {
  		  enableAlpha = DeviceUtils.isCompactScreen();
  	  }
  	  if(dimmed)
  		  factor = DeviceUtils.isCompactScreen() ? 0.55F : 0.35F;
  	  else
  		  factor = 1.0F;
        layout.setKeysScale(enableAlpha, true, factor);
        layout.setKeysEnabled(enableAlpha, animate);
    }
  }

  /**
   * Searches allKeys in order and the first ID match wins, so alphaKey's ID never yields
   * compactKey. An unknown ID falls back to the active view's current layout rather than null.
   */
  public final KeyboardLayout keyById(int keyboardId) {
    KeyboardLayout[] layouts = this.allKeys;
    int length = layouts.length;
    for (int i = 0;; i++) {
      if (i >= length)
        return activeView().data;
      KeyboardLayout layout = layouts[i];
      if (keyboardId == layout.keyboardId)
        return layout;
    }
  }

  /**
   * Returns true whenever the active view does not already hold the layout, even if the inactive
   * view already held it. That true tells switchKeyboard a swap is due.
   */
  public final boolean selectKeyboard(KeyboardLayout keyboardLayout) {
    boolean res;
    res = false;
    if (!activeView().isSameData(keyboardLayout)) {
        refreshKeyIfChanged(inactiveView(), keyboardLayout);
        res = true;
    }
    return res;
  }

  /**
   * With next, the target is the left neighbour's next layout, otherwise the left neighbour
   * itself; it is only loaded into the inactive view, so nothing changes on screen until
   * switchKeyboard.
   */
  public final void setShiftState(boolean next) {
    KeyboardLayout layout = activeView().getData();
    if (next)
      layout = layout.leftLayout.nextLayout;
    else
      layout = layout.leftLayout;
    selectKeyboard(layout);
  }

  public final void setCapsState(boolean next) {
    KeyboardLayout layout = activeView().getData();
    if (next)
      layout = layout.rightLayout.nextLayout;
    else
      layout = layout.rightLayout;
    selectKeyboard(layout);
  }

  /**
   * Binds the layout straight into the active view with no swap, then preloads its left neighbour
   * (shift) or right neighbour into the inactive view.
   */
  public void showKey(KeyboardLayout keyboardLayout,
    boolean shift) {
    refreshKeyIfChanged(activeView(), keyboardLayout);
    if (shift)
      setShiftState(false);
    else
      setCapsState(false);
  }

  public final void setQwertyVisible(boolean shift) {
    showKey(this.alphaKey, shift);
  }

  public final void setUpperVisible(boolean shift) {
    showKey(this.upperKey, shift);
  }

  public final void setNumbersVisible(boolean shift) {
    showKey(this.numbersKey, shift);
  }

  public final void setSymbolsVisible(boolean shift) {
    showKey(this.symbolsKey, shift);
  }

  /**
   * With showingFirst true, the initial state, secondaryView is active, and inactiveView always
   * returns the other view.
   */
  public final TileLayout activeView() {
    TileLayout tileLayout;
    if (this.showingFirst)
      tileLayout = this.secondaryView;
    else
      tileLayout = this.primaryView;
    return tileLayout;
  }

  public final TileLayout inactiveView() {
    TileLayout tileLayout;
    if (this.showingFirst)
      tileLayout = this.primaryView;
    else
      tileLayout = this.secondaryView;
    return tileLayout;
  }

  public final void attachApi(
    FleksyAPI api) {
    KeyboardLayout[] layouts =
      this.allKeys;
    int i = layouts.length;
    for (int j = 0; j < i; j++)
      layouts[j].loadKeys(api);
  }

  public final void setColorScheme(int color) {
    this.secondaryView.propagateUpdate(color);
    this.primaryView.propagateUpdate(color);
  }

  public final void hideViews() {
    this.secondaryView.setHardwareLayer(false);
    this.primaryView.setHardwareLayer(false);
  }

  public final void updateKeys() {
    KeyboardLayout[] layouts = this.allKeys;
    int i = layouts.length;
    for (int j = 0; j < i; j++)
      layouts[j].resetAll();
  }

  /**
   * Both views get the same size and position, and every layout is sized and marked to animate,
   * except alphaKey when staticAlpha is set. Refreshing both tiles notifies the listener twice,
   * secondary first.
   */
  public final void layoutKeyboard(float width,
    float height, boolean visible, boolean staticAlpha,
    boolean ignored) {
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) width, (int) height);
    layoutParams.addRule(RelativeLayout.BELOW, 64209);
    this.secondaryView.setLayoutParams(layoutParams);
    this.primaryView.setLayoutParams(layoutParams);
    KeyboardLayout[] layouts =
      this.allKeys;
    int i = layouts.length;
    for (int j = 0; j < i; j++) {
      KeyboardLayout layout = layouts[j];
      layout.animated = (!layout.equals(this.alphaKey)) ||
         (!staticAlpha);
      layout.visible = visible;
      layout.layout(width, height);
    }
    refreshTile(this.secondaryView);
    refreshTile(this.primaryView);
    hideViews();
  }

  public final void switchKeyboard(KeyboardLayout keyboardLayout,
    boolean animate, boolean reverse) {
	  hideViews();
	  // animateSwap receives the outgoing active view and its successor before showingFirst flips,
	  // and hardware layers are already off at that point.
	  if(selectKeyboard(keyboardLayout)){
          if(animate && !DeviceUtils.isPreJellyBeanOrTablet())
              activeView().animateSwap(false,
            		  reverse, 150, inactiveView());
          else {
              activeView().setActive(true);
              inactiveView().setActive(false);
          }
      this.showingFirst = !this.showingFirst;
      }
      // Runs even when nothing changed, so the current active view is shown either way.
      activeView().showView();

  }
}
