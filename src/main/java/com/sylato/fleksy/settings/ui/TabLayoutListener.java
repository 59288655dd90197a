package com.sylato.fleksy.settings.ui;

import android.view.ViewTreeObserver;

/**
 * Runs once, after the tabs are first laid out: it removes itself and marks the pager's current
 * page in the strip.
 */
final class TabLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final PagerTabStrip strip;

    TabLayoutListener(PagerTabStrip strip) {
        this.strip = strip;
    }

    @Override
    public final void onGlobalLayout() {
        this.strip.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        this.strip.selectedPosition = this.strip.viewPager.getCurrentItem();
        this.strip.invalidate();
    }
}
