/*
 * A Scroller that ignores any requested scroll duration and runs every scroll for the duration
 * given at construction. SlideshowPager installs it into ViewPager by reflection, so each page
 * change takes that fixed time.
 */
package com.sylato.fleksy.ui.widgets;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

final class FixedDurationScroller extends Scroller {
	private int duration = 5000;
	final SlideshowPager pager;

	public FixedDurationScroller(SlideshowPager pagerView, Context context, Interpolator interpolator, int duration) {
		super(context, interpolator);
		this.pager = pagerView;
		this.duration = duration;
	}

	@Override
	public final void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The duration argument is discarded in favour of the stored one.
		super.startScroll(startX, startY, dx, dy, this.duration);
	}

	@Override
	public final void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, this.duration);
	}
}
