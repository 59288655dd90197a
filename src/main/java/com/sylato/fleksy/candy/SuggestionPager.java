/*
 * Shows a language pager between two spacers in a centred horizontal strip and switches the
 * current language pack when advanced. advancePage moves one page from the middle, applies that
 * language and returns its label. resetToMiddle then reloads and recentres the pager, either at
 * once or after the scroll settles in onPageScrollStateChanged, and each reset schedules the strip
 * to fade out.
 */
package com.sylato.fleksy.candy;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import com.sylato.fleksy.controller.UIController;
import com.sylato.fleksy.gifs.SettingsPager;
import com.sylato.fleksy.settings.languagepacks.LanguagePacksManager;
import com.sylato.fleksy.utils.FLVars;
import com.sylato.fleksy.utils.LocaleUtils;

public final class SuggestionPager 
    implements ViewPager.OnPageChangeListener 
{
  private ObjectAnimator animator;
  private LinearLayout container;
  private Space leftSpacer;
  private SettingsPager pager;
  private int currentPage;
  private Space rightSpacer;

  public SuggestionPager(Context context, ViewGroup container) {
    this.animator = new ObjectAnimator();
    this.pager = new SettingsPager(context, 200);
    this.pager.setOnPageChangeListener(this);
    this.container = new LinearLayout(context);
    this.container.setGravity(Gravity.CENTER);
    this.container.setOrientation(LinearLayout.HORIZONTAL);
    this.leftSpacer = new Space(context);
    this.rightSpacer = new Space(context);
    this.container.addView(this.leftSpacer);
    this.container.addView(this.pager);
    this.container.addView(this.rightSpacer);
    container.addView(this.container);
  }

  public final void layoutPager(float screenWidth, float amounts,
    float leftDiff, float rightDiff) {
    float f = screenWidth * amounts;
    RelativeLayout.LayoutParams layoutParams = 
      new RelativeLayout.LayoutParams((int) f,
        FLVars.getRowSize());
    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    layoutParams.addRule(RelativeLayout.BELOW, 38061946);
    this.container.setLayoutParams(layoutParams);
    float left = screenWidth * leftDiff;
    this.leftSpacer.setLayoutParams(new LinearLayout.LayoutParams((int) left, LinearLayout.LayoutParams.MATCH_PARENT));
    float right = screenWidth * rightDiff;
    this.rightSpacer.setLayoutParams(new LinearLayout.LayoutParams((int) right, LinearLayout.LayoutParams.MATCH_PARENT));
    this.pager.goToMiddle();
    // The pager takes the width the spacers leave. With screenWidth 1000, amounts 0.8 and both
    // diffs 0.1, the strip is 800 wide, each spacer 100 and the pager 600.
    float width = (amounts - (leftDiff + rightDiff)) * screenWidth;
    this.pager.setLayoutParams(new LinearLayout.LayoutParams((int) width, LinearLayout.LayoutParams.MATCH_PARENT));
  }

  public final void setVisible(boolean visible) {
    int visibility = View.INVISIBLE;
    if (visible)
      visibility = View.VISIBLE;
    this.container.setVisibility(visibility);
  }

  /**
   * Each call cancels any pending fade and starts it again: the strip stays opaque for 2000 ms,
   * then fades to transparent over 200 ms.
   */
  public final void fadeOutLater() {
    this.animator.cancel();
    this.container.setAlpha(1.0F);
    this.animator = ObjectAnimator.ofFloat(this.container, "alpha",
      new float[] { 1.0F, 0.0F }).setDuration(200L);
    this.animator.setStartDelay(2000L);
    this.animator.start();
  }

  public final String advancePage(boolean previous,
    UIController uiController) {
    this.container.setAlpha(1.0F);
    // The step counts from the pager's middle, not from the shown page, so previous selects middle
    // - 1 and otherwise middle + 1.
    int page = this.pager.getMiddle();
    if (previous)
      page--;
    else
      page++;
    LanguagePacksManager.getInstance(this.pager.getContext()).setCurrentLanguage(this.pager.itemAt(page));
    this.currentPage = page;
    uiController.release();
    String label = LocaleUtils.getLanguageLabel(this.pager.itemAt(page).languageCode, this.pager.getContext());
    // For keyboard type 4 the jump is instant and the reset immediate. Otherwise the pager scrolls
    // smoothly and the reset waits for the idle scroll state.
    if (uiController.isKeyboardType(4)) {
      this.pager.setCurrentItem(this.currentPage);
      resetToMiddle();
    } else {
      this.pager.setCurrentItem(this.currentPage, true);
    }
    return label;
  }

  public final void resetToMiddle() {
    // currentPage is set back to the middle first, so the idle check in onPageScrollStateChanged
    // no longer fires for this move.
    this.currentPage = this.pager.getMiddle();
    this.pager.reloadItems();
    this.pager.goToMiddle();
    fadeOutLater();
  }

  public final void notifyDataChanged() {
    this.pager.getAdapter().notifyDataSetChanged();
  }

  public final void onPageScrollStateChanged(int i) {
    // Because onPageSelected leaves currentPage alone, a user's own swipe never causes a reset
    // here; only an advancePage scroll that has come to rest does.
    if ((i == ViewPager.SCROLL_STATE_IDLE) && (this.pager.getMiddle() != this.currentPage)) {
      resetToMiddle();
    }
  }

  public final void onPageScrolled(int position, float positionOffset,
    int positionOffsetPixels) {
  }

  public final void onPageSelected(int position) {
  }
}
