/*
 * Builds one page of EmojiKeys as a grid in a RelativeLayout, filled row by row with
 * owner.emojiColumns keys per row and at most owner.emojiRows rows. Size, touch listener and cell
 * size come from the owning EmojiPager. Each key is placed by RelativeLayout rules that point to
 * earlier keys by id. The page tag "EmojiPager" plus the index is what EmojiPagerAdapter compares
 * with selectedTag.
 */
package com.sylato.fleksy.gifs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.candy.ThemeManager;

public final class EmojiPage extends RelativeLayout {

	final EmojiPager owner;

	public EmojiPage(EmojiPager emojiPager, Context context,
			String[] emojis, int index) {
		super(context);
		this.owner = emojiPager;
		setTag("EmojiPager" + index);
		setClipChildren(false);
		setClipToPadding(false);
		buildGrid(context, emojis);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void buildGrid(Context context, String[] emojis) {
		// Clears any existing children so the grid is built from scratch.
		removeAllViewsInLayout();
		ThemeManager manager = ThemeManager.getInstance(context);
		int emojiColor = manager.getThemeColor(R.string.theme_letters);
		EmojiKey emoji;
		int belowViewId = 0;
		int leftViewId = 0;
		for (int i = 0; i < owner.emojiRows; ++i) {
			int start = i * owner.emojiColumns;
			leftViewId = 0;
			// A key is made for every array slot up to the row's end, so the null slots that
			// EmojiPager leaves at the end of a short page still take up cells.
			for (int j = start; j < emojis.length
					&& j < owner.emojiColumns * (i + 1); ++j) {
				emoji = new EmojiKey(context);
				String emojiText = emojis[j];
				emoji.setOnTouchListener(owner.touchListener);
				// The tag holds the emoji text, set next to the shared touch listener.
				emoji.setTag(emojiText);
				emoji.setText(emojiText);
				emoji.setTextColor(emojiColor);
				emoji.setEmojiSize(owner.emojiFontSize);
				emoji.setGravity(Gravity.CENTER);
				// Ids start at 1 because 0 means "no neighbour" in belowViewId and leftViewId.
				// They are unique only within this page.
				emoji.setId(j + 1);
				emoji.setLayerType(View.LAYER_TYPE_HARDWARE, null);

				LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						owner.cellWidth, owner.cellHeight);
				if (belowViewId != 0) {
					// A row sits below the last key of the row above. Every cell has the same
					// height, so this lines up the whole row.
					layoutParams.addRule(RelativeLayout.BELOW, belowViewId);
				}
				if (leftViewId != 0) {
					layoutParams.addRule(RelativeLayout.RIGHT_OF, leftViewId);
				} else {
					// The first key of each row has no left neighbour, so it is pinned to the
					// parent's left edge.
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}
				addView(emoji, layoutParams);
				leftViewId = emoji.getId();
			}
			// A row only ends up empty once the array has run out, so the 0 that follows never
			// places a later key.
			belowViewId = leftViewId;
		}
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

}
