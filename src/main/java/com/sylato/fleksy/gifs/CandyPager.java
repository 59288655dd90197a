/*
 * Shows a row of candy strings as overlapping pages. A negative page margin lets several
 * neighbours show at once. loadCandies picks the margin, then shrinks the overlap for wide strings
 * by measuring each one with candyText. After that it refreshes the adapter and sets the focus.
 * setCurrentItem keeps focusedIndex and invalidates the old and new focused pages by tag.
 * showExpired swaps the list for a single placeholder, which the adapter draws as an
 * ExpiredCandyPage while expired is true.
 */
package com.sylato.fleksy.gifs;

import android.content.Context;
import android.view.View;

import com.sylato.fleksy.candy.FontManager;
import com.sylato.fleksy.candy.FontType;
import com.sylato.fleksy.candy.ThemeManager;
import com.sylato.fleksy.drawing.TextKeyDrawable;
import com.sylato.fleksy.ui.widgets.SlideshowPager;
import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.FLVars;
import com.sylato.fleksy.utils.TrialManager;

import java.util.ArrayList;
import java.util.List;

public final class CandyPager extends SlideshowPager {

	// PUBLIC MEMBERS

	public final TextKeyDrawable candyText;
	/**
	 * Used negated as a share of the display width: the page margin that sets how far neighbouring
	 * pages overlap.
	 */
	public final float marginRatio = 2.0f / 3.0f;
	public final String tagPrefix = "CandyPager";

	/**
	 * Caps both the number of pages kept offscreen and the number of candies loadCandies takes.
	 */
	private final int pageLimit = 9;
	private final float fadeRatio = 0.8f;

	private boolean centered = false;

	boolean expired = false;

	private int currentMargin = 0;
	int focusedIndex = 0;
	float alphaRatio = 1f;
	ThemeManager themeManager;
	TrialManager licenseManager;
	private final int defaultMargin;

	// PRIVATE OBJECTS
	private CandyPagerAdapter pagerAdapter;

	ArrayList<String> candies;

	// CONSTRUCTOR

	public CandyPager(Context context) {
		super(context);

		themeManager = ThemeManager.getInstance(context);
		licenseManager = TrialManager.getInstance(context);

		// For a display 1080 wide this gives (int)(2/3 * -1080) = -720.
		defaultMargin = (int) (marginRatio * -DeviceUtils
				.getDisplayWidth(getContext()));

		currentMargin = defaultMargin;

		setPageMargin(currentMargin);

		pagerAdapter = new CandyPagerAdapter(this);
		candies = new ArrayList<String>();

		setAdapter(pagerAdapter);
		setOffscreenPageLimit(pageLimit);

		// Serves as the measuring tool in loadCandies and as the template for each CandyPage's
		// size, typeface and fake-bold setting.
		candyText = new TextKeyDrawable(0, "", FLVars.getMinFontSize(),
				FontManager.getInstance(context).getTypeface(
						FontType.FLEKSY));
		candyText.setFakeBold(false);

	}

	public final int getCurrentMargin() {
		return currentMargin;
	}

	public final float getCandyAlphaRatio() {
		return alphaRatio;
	}

	public final void setCandyAlphaRatio(float ratio) {
		alphaRatio = ratio;
	}

	public final boolean isExpired() {
		return expired;
	}

	public final void showExpired() {
		// The single placeholder entry gives the adapter a count of one. While expired is true,
		// instantiateItem builds an ExpiredCandyPage for it.
		expired = true;
		candies.clear();
		candies.add("CandyPager");

		pagerAdapter.notifyDataSetChanged();

		setCurrentItem(0, false);
	}

	public final void hideExpired() {
		// Only the flag is cleared. The placeholder stays in candies until clearCandies or
		// loadCandies runs.
		expired = false;
	}

	public final int getDefaultMargin() {
		return defaultMargin;
	}

	private int getCandySizeLimit() {
		// The widest candy that fits without changing the margin. At width 1080 this is (1/3) *
		// 0.8 * 1080 = 288.
		return (int) ((1f - marginRatio) * fadeRatio * DeviceUtils
				.getDisplayWidth(getContext()));
	}

	public final void clearCandies() {
		candies.clear();
		pagerAdapter.notifyDataSetChanged();

	}

	public final void loadCandies(List<String> newCandies,
			int selectedCandyIndex, boolean isCentered) {
		candies.clear();
		candyText.setTextSize(FLVars.getMinFontSize());
		centered = isCentered;

		if (centered) {
			// Centered mode sizes the overlap from the candy count. Three candies give 1 - 1/3 =
			// 2/3, so -720 at width 1080, and one candy gives a margin of 0.
			float novelRatio = 1f - 1f / newCandies.size();
			currentMargin = (int) (-novelRatio * DeviceUtils
					.getDisplayWidth(getContext()));
		} else {
			currentMargin = getDefaultMargin();
		}
		// adjustments are always applied to the margin chosen above
		int baseMargin = currentMargin;

		int availableWidth = getCandySizeLimit();

		setPageMargin(currentMargin);

		int maxAdjustment = 0;

		for (int i = 0; i < pageLimit && i < newCandies.size(); ++i) {
			String candyValue = newCandies.get(i);

			candyText.setLabel(candyValue);

			// This is how far the candy is wider than the limit. Only a new maximum moves the
			// margin, so the result fits the widest of the first nine candies. At width 1080
			// (margin -720, limit 288), a 400-wide candy needs 112 and the margin becomes -608. A
			// result of zero or more is clamped to 0.
			int adjustmentRequired = candyText.getTextWidth() - availableWidth;
			if (adjustmentRequired > 0 && adjustmentRequired > maxAdjustment) {
				if (baseMargin + adjustmentRequired < 0) {
					setPageMargin(baseMargin + adjustmentRequired);
				} else {
					setPageMargin(0);
				}
				// The margin is read back from the pager so that currentMargin matches what was
				// actually set.
				currentMargin = getPageMargin();

				maxAdjustment = adjustmentRequired;
			}
			// A null entry ends loading, and every entry after it is dropped.
			if (candyValue != null) {
				candies.add(candyValue);
			} else {
				break;
			}
		}

		pagerAdapter.notifyDataSetChanged();

		// The adapter must be refreshed first so that the selected position is inside the new
		// count.
		setCurrentItem(selectedCandyIndex, false);
	}

	@Override
	public final void setCurrentItem(int position, boolean animated) {
		// In centered mode the requested position is ignored and the middle page is selected
		// without animation, for example page 2 of 5.
		if (!centered) {
			super.setCurrentItem(position, animated);
		} else {
			super.setCurrentItem(candies.size() / 2, false);
		}

		// The old focused page is invalidated before focusedIndex changes and the new one after,
		// so both redraw with the right colors. focusedIndex stores the requested position even in
		// centered mode.
		View focusedChild = findViewWithTag(tagPrefix + focusedIndex);
		if (focusedChild != null) {
			focusedChild.invalidate();
		}
		focusedIndex = position;
		focusedChild = findViewWithTag(tagPrefix + focusedIndex);
		if (focusedChild != null) {
			focusedChild.invalidate();
		}

	}

}
