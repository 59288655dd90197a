/*
 * Switches the strip's ViewPager to the page whose tab was clicked; index is the tab position
 * fixed when addTab created the listener.
 */
package com.sylato.fleksy.settings.ui;

import android.view.View;

final class TabClickListener implements View.OnClickListener {
    final PagerTabStrip strip;
	final int index;

    TabClickListener(PagerTabStrip strip, int position) {
        this.strip = strip;
        this.index = position;
    }

    @Override
    public final void onClick(View v) {
        this.strip.viewPager.setCurrentItem(this.index);
    }
}
