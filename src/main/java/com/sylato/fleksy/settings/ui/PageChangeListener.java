/*
 * Listens on the ViewPager on behalf of a PagerTabStrip. It copies the scroll position into the
 * strip's fields for onDraw, scrolls the strip to keep the current tab in view, and forwards every
 * event to the strip's external pageChangeListener when one is set.
 */
package com.sylato.fleksy.settings.ui;

import android.support.v4.view.ViewPager;

final class PageChangeListener implements ViewPager.OnPageChangeListener {

    final PagerTabStrip strip;

    private PageChangeListener(PagerTabStrip strip) {
        this.strip = strip;
    }

    /**
     * The byte argument is ignored; this overload only gives the package a constructor distinct
     * from the private one.
     */
    PageChangeListener(PagerTabStrip strip, byte b) {
        this(strip);
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.strip.selectedPosition = position;
        this.strip.positionOffset = positionOffset;
        // Example: a 200 px wide tab at left 200, halfway through a swipe (offset 0.5), gives
        // offset 100 and a scroll of 300 minus scrollOffset.
        int offset = (int) (((float) this.strip.tabsContainer.getChildAt(position).getWidth()) * positionOffset);
        // Keep the selected tab in view
        if (this.strip.tabCount != 0) {
            int newScrollX = this.strip.tabsContainer.getChildAt(position).getLeft() + offset;
            // scrollOffset is skipped only when resting exactly on the first tab, so that tab
            // stays flush with the left edge.
            if (position > 0 || offset > 0) {
                newScrollX -= this.strip.scrollOffset;
            }
            // Checking lastScrollX avoids repeating scrollTo for an unchanged position.
            if (newScrollX != this.strip.lastScrollX) {
                this.strip.lastScrollX = newScrollX;
                this.strip.scrollTo(newScrollX, 0);
            }
        }
        this.strip.invalidate();
        if (this.strip.pageChangeListener != null) {
            this.strip.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            int currentPosition = this.strip.viewPager.getCurrentItem();
            int newScrollX = 0;
            if (this.strip.tabCount != 0) {
                // When the swipe settles, this snaps to the current tab's left edge, using the
                // same first-tab rule as onPageScrolled.
                newScrollX = this.strip.tabsContainer.getChildAt(currentPosition).getLeft() + newScrollX;
                if (currentPosition > 0) {
                    newScrollX -= this.strip.scrollOffset;
                }
                if (newScrollX != this.strip.lastScrollX) {
                    this.strip.lastScrollX = newScrollX;
                    this.strip.scrollTo(newScrollX, 0);
                }
            }
        }
        if (this.strip.pageChangeListener != null) {
            this.strip.pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public final void onPageSelected(int position) {
        if (this.strip.pageChangeListener != null) {
            this.strip.pageChangeListener.onPageSelected(position);
        }
    }
}
