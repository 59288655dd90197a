/*
 * Smoothly scrolls the activity's scroll view to the bottom of its first child; expects that child
 * to exist and be laid out.
 */
package com.sylato.fleksy.settings.activities.base;

public final class ScrollToBottomRunnable implements Runnable {

	final SectionListActivity sectionActivity;

	public ScrollToBottomRunnable(SectionListActivity activity) {
		sectionActivity = activity;
	}

	@Override
	public final void run() {
		sectionActivity.scrollView.smoothScrollTo(0, sectionActivity.scrollView.getChildAt(0).getBottom());
	}
}
