/*
 * Holds one emoji panel tab: its icon string resource, its emoji strings, whether it is the
 * favourites list, and the pager page range it covers. Its bounds are written by the tab strip and
 * read for hit tests and highlighting.
 */
package com.sylato.fleksy.candy;

import android.graphics.Rect;
import android.view.View;

public final class EmojiCategory {
	public final EmojiPanel owner;
	Rect bounds;
	public final int iconRes;
	public final boolean isFavorites;
	int visibility;
	public String[] emojis;
	/**
	 * Both page indexes stay -1 until the pager assigns this category its pages.
	 */
	public int firstPage;
	public int lastPage;

	public EmojiCategory(EmojiPanel owner, int iconKey, String[] emojis, boolean isFavorites) {
		this.owner = owner;
		bounds = new Rect();
		firstPage = -1;
		lastPage = -1;
		// Uses View visibility constants, and only VISIBLE counts as shown.
		visibility = View.VISIBLE;
		iconRes = iconKey;
		this.emojis = emojis;
		this.isFavorites = isFavorites;
	}

	public EmojiCategory(EmojiPanel owner, int iconKey, String[] emojis) {
		this(owner, iconKey, emojis, false);
	}

	public EmojiCategory(EmojiPanel owner, int iconKey) {
		this(owner, iconKey, new String[0]);
	}

	public final boolean isShown() {
		return visibility == View.VISIBLE;
	}
}
