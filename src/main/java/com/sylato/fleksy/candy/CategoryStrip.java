/*
 * Draws and handles the row of category tabs across the top of the emoji panel. When the view is
 * sized, the width is split among the categories that are shown, each category's rectangle is
 * stored in its bounds, and one icon drawable is built per shown tab. Drawing fills the strip and
 * then highlights the tab of the category the owner's pager currently holds. A touch on a tab is
 * handed back to the owner, which switches to letters, the GIF grid or an emoji category.
 */
package com.sylato.fleksy.candy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.drawing.TextKeyDrawable;
import com.sylato.fleksy.gesture.TouchGestureHandler;
import com.sylato.fleksy.utils.FLVars;
import com.sylato.fleksy.utils.FleksyUtils;

import java.util.ArrayList;

public final class CategoryStrip extends View {

	/**
	 * Fraction of each tab's square that the icon fills, passed to shrinkToSquare.
	 */
	private final float iconScale;
	private final Rect bounds;
	private final Paint paint;
	/**
	 * Rebuilt on every size change, in the same order as the shown categories.
	 */
	private ArrayList<Drawable> icons;
	final EmojiPanel owner;

	public CategoryStrip(EmojiPanel emojiPanel, Context context) {
		super(context);
		owner = emojiPanel;
		iconScale = 0.8f;
		bounds = new Rect();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		icons = new ArrayList();
		setId(R.id.emoji_tabs);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent motion) {
		// Only a press is handled, and the loop stops at the first shown category whose rectangle
		// holds the point. Returning true for every action keeps the rest of the gesture in this
		// view.
		switch ((motion.getAction() & MotionEvent.ACTION_MASK)) {
		case MotionEvent.ACTION_DOWN:
			for (EmojiCategory category : owner.categories) {
				if (TouchGestureHandler.isPointInRects((int) motion.getX(), (int) motion.getY(), new Rect[]{category.bounds}) && category.isShown()) {
					// The ABC tab leaves the emoji panel by switching the keyboard layout and
					// closing any open GIF grid.
					if (category.iconRes != R.string.icon_abcs) {
						if (EmojiPanel.isGifIcon(category.iconRes)) {
							if (owner.isGifEnabled()) {
								owner.selectCategory(category, true);
							} else {
								FleksyUtils.showToast("Enable GIF extension in Settings", getContext());
							}
						} else {
							// An emoji tab must close the GIF grid and bring the pager back,
							// because selectCategory with false does neither.
							owner.gifPanel.hide();
							EmojiPanel.getPager(owner).setVisibility(View.VISIBLE);
							owner.selectCategory(category, false);
						}
					} else {
						owner.keyboard.switchShiftLayout(false, false);
						owner.gifPanel.hide();	
					}
					break;
				}
			}
			break;
		}
		return true;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		// The strip is filled first, then the selected tab's rectangle is painted over it in the
		// home row colour as the highlight.
		paint.setColor(owner.themeManager.getThemeColor(R.string.theme_inner_btn));
		canvas.drawRect(bounds, paint);
		paint.setColor(owner.themeManager.getThemeColor(R.string.theme_homerow));
		canvas.drawRect(EmojiPanel.getPager(owner).category.bounds, paint);
		int letters = owner.themeManager.getThemeColor(R.string.theme_letters);
		for (Drawable icon : icons) {
			// SRC_ATOP keeps each icon's shape but recolours it to the current letter colour, so
			// theme changes show without rebuilding icons.
			icon.setColorFilter(letters, PorterDuff.Mode.SRC_ATOP);
			icon.draw(canvas);
		}
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		bounds.set(0, 0, w, h);
		// When GIF is off, its tab is hidden and takes no slot. For example, with 9 categories and
		// w = 900, each tab is 100 wide with GIF on and 900 / 8 = 112 with it off. The integer
		// remainder is left blank at the right.
		int catWidth = w / (owner.isGifEnabled() ? owner.categories.size() : owner.categories.size() - 1);
		icons.clear();
		int pos = 0;
		for (int i = 0; i < owner.categories.size(); i++) {
			EmojiCategory currentItem = owner.categories.get(i);
			// Hidden categories keep their old bounds and do not advance pos, so the shown tabs
			// sit side by side with no gap.
			if (currentItem.isShown()) {
				Rect bounds = new Rect(pos, 0, pos + catWidth, h);
				currentItem.bounds.set(bounds);
				TextKeyDrawable icon = new TextKeyDrawable(owner.themeManager.getThemeColor(R.string.theme_letters),
						owner.themeManager.getString(currentItem.iconRes), FLVars.getMidFontSize(), FontManager.getInstance(getContext()).getTypeface(
								FontType.ICONS_KEYBOARD));
				icon.setBounds(FleksyUtils.shrinkToSquare(currentItem.bounds, iconScale));
				icon.fitTextScale(1f);
				icons.add(icon);
				pos += catWidth;
			}
		}
	}
}
