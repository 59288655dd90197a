/*
 * Splits a list of emoji categories into fixed pages of 7 by 3 emoji. loadEmoji sets the cell size
 * and one shared font size, records each category's first and last page, then tells the adapter to
 * rebuild. The horizontal scrollbar is sized to the pages of the current category only. The
 * favorites list is kept to at most one page and held at index 0 of pages.
 */
package com.sylato.fleksy.gifs;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sylato.fleksy.candy.EmojiCategory;
import com.sylato.fleksy.candy.EmojiPanel;
import com.sylato.fleksy.ui.widgets.AutoScaleTextView;
import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.FLVars;
import com.sylato.fleksy.utils.FleksyUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EmojiPager extends ViewPager {

	
	/**
	 * This is the category that the scrollbar extent and offset are measured against.
	 */
	public EmojiCategory category;

	float emojiFontSize = 0f;

	final View.OnTouchListener touchListener;

	int cellWidth, cellHeight;


	int emojiColumns, emojiRows;

	ArrayList<String[]> pages;

	private final AutoScaleTextView textMeasurer;

	private int emojiPerPage;

	private ArrayList<String> favorites;

	private EmojiPagerAdapter adapter;

	public EmojiPager(Context context, String[] favorites, EmojiCategory cat, OnTouchListener touchListener) {
		super(context);
		this.textMeasurer = new AutoScaleTextView(context);
		this.category = cat;
		setOffscreenPageLimit(1);
		setClipChildren(false);
		setClipToPadding(false);

		setOverScrollMode(OVER_SCROLL_NEVER);
        setHorizontalScrollBarEnabled(false);

        this.touchListener = touchListener;

        this.favorites = new ArrayList<String>(Arrays.asList(favorites));

		this.pages = new ArrayList<String[]>();
		this.adapter = new EmojiPagerAdapter(this);
		setAdapter(adapter);
	}
	
	@Override
	protected final int computeHorizontalScrollExtent() {
	    // The scrollbar thumb is one category page wide. For example, width 1080 and a category of
	    // 3 pages give 360.
	    return getWidth() / getPageCount();
	}
	
	@Override
	protected final int computeHorizontalScrollOffset() {
	    // The offset counts pages from the category's firstPage, so the thumb starts at 0 on each
	    // category.
	    return (getCurrentItem() - category.firstPage) * (getWidth() / getPageCount());
	}

	public final int getEmojiPerPage() {
	    // This is 1 until loadEmoji sets emojiPerPage, which keeps the division in getPageCount
	    // away from zero.
	    return emojiPerPage > 0 ? emojiPerPage : 1;
	}
	
	private int getPageCount() {
	    // A favorites category always counts one full page, whatever number of favorites it holds.
	    int totalEmoji = category.isFavorites ? EmojiPanel.getPager(category.owner).getEmojiPerPage() : category.emojis.length;
	    // The page count rounds up, so 50 emoji at 21 per page gives 3.
	    return (int)Math.ceil((float)totalEmoji / (float)getEmojiPerPage());
	}
	
	public final int getMaxItems() {
		return adapter.getCount();
	}

	public final void loadEmoji(List<EmojiCategory> categories,
			int sectionHeight) {
		pages.clear();

		emojiColumns = 7;
		emojiRows = 3;
		emojiPerPage = emojiColumns * emojiRows;

		// Integer division, so for example 1080 / 7 = 154 and the leftover pixels go unused.
		cellWidth = (DeviceUtils.getDisplayWidth(getContext()) / emojiColumns);
		cellHeight = (sectionHeight / emojiRows);

		// This starts at the largest scaled size. Only the first emoji of each category is then
		// measured, and the size can only shrink, so it ends as the smallest fit among those.
		emojiFontSize = FleksyUtils
				.getScaledSize(FLVars.getMaxFontSize());
		
		for (int i = 0; i < categories.size(); ++i) {
			int initialCount = pages.size();

			EmojiCategory cat = categories.get(i);
			String[] emojis;
			if (cat.isFavorites) {
			    emojis = EmojiPanel.getPager(cat.owner).getResizedFavorites();
			} else {
			    emojis = cat.emojis;
			}
			
			// Every page array is exactly emojiPerPage long. For example, 50 emoji give pages of
			// 21, 21 and 8, and the last page has 13 null slots.
			for (int j = 0; j < emojis.length;) {
				String[] page = new String[emojiPerPage];
				for (int k = 0; k < page.length && j < emojis.length; ++k, ++j) {
					page[k] = emojis[j];
				}
				if (page.length > 0) {
					pages.add(page);
				}
			}

			if (pages.size() > initialCount) {
				String[] firstPage = pages.get(initialCount);
				if (firstPage != null && firstPage.length > 0
						&& firstPage[0] != null) {
					textMeasurer.setText(firstPage[0]);
					float calculatedFontSize = textMeasurer.fitTextSize(
							cellWidth, cellHeight, emojiFontSize);
					if (calculatedFontSize < emojiFontSize) {
						emojiFontSize = calculatedFontSize;
					}

				}
			}
			
			// firstPage and lastPage are only set when the category's own emojis array is not
			// empty.
			cat = categories.get(i);
			int index = pages.size() - 1;
			if (cat.emojis.length > 0) {
				cat.lastPage = index;
				cat.firstPage = initialCount;
			}
		}

		// The tablet scale-down is applied after fitting, so it shrinks the font below the fitted
		// size.
		emojiFontSize *= DeviceUtils.isTablet() ? .8f : 1f;

		// Loading must start before notifyDataSetChanged, so that the page views currently shown
		// are rebuilt with the new pages.
		adapter.beginLoading();

		adapter.notifyDataSetChanged();
	}

	/**
	 * Adds an emoji to the front of the favorites page and returns it. The result is wrapped in
	 * braces when the current item is the last page. It returns an empty string if the emoji is
	 * already a favorite or the current item is page 0.
	 */
	public final String insertFavorite(String emoji) {
		int currentItem = getCurrentItem();
		if (currentItem > 0) {
	        // This trims the list to one page first. The add below can push it one over, and
	        // getResizedFavorites trims it again before page 0 is rebuilt.
	        for (int i = getEmojiPerPage(), countd = favorites.size(); countd > i; --countd) {
	            favorites.remove(countd - 1);
	        }
			if (!favorites.contains(emoji)) {
				favorites.add(0, emoji);
				
				pages.set(0, getResizedFavorites());
				
				adapter.notifyDataSetChanged();
				
				if (currentItem == adapter.getCount() - 1) {
					emoji = "{" + emoji + "}"; 
				}
				return emoji;
			} else {
				return "";
			}
		} else {
			return "";
		}
	}

	public final void markFirstPageSelected() {
		if (getCurrentItem() == 1) {
			// Only runs from page 1. It marks page 0 so that the adapter rebuilds just that page
			// once.
			adapter.selectedTag = "EmojiPager0";
			adapter.notifyDataSetChanged();
		}
	}

	public final String[] getResizedFavorites() {
		for (int countd = favorites.size(); countd > getEmojiPerPage(); --countd) {
			favorites.remove(countd - 1);
		}
		
		// The list never holds more than the array size, so toArray fills this array and leaves
		// the rest null. The result is always emojiPerPage long.
		return favorites.toArray(new String[getEmojiPerPage()]);
	}

}
