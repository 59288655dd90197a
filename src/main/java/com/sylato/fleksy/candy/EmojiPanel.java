/*
 * Builds the emoji keyboard: a vertical container with the tab strip above an emoji pager, plus a
 * GIF grid in the same container. The category list is fixed as letters, GIF, favourites and then
 * six emoji sets, so index 2 is always favourites. The pager's current category is the shared
 * selection: the strip reads it to paint its highlight, while tab taps, adjacent moves and page
 * swipes write it. Tapped emoji are sent to the keyboard and prepended to a recent list saved in
 * shared preferences. The constructor leaves the panel hidden, and emoji pages are loaded only by
 * updateLayout, so that must run before the panel is shown.
 */
package com.sylato.fleksy.candy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.controller.UIController;
import com.sylato.fleksy.drawing.RoundedRectDrawable;
import com.sylato.fleksy.gifs.EmojiKey;
import com.sylato.fleksy.gifs.EmojiPager;
import com.sylato.fleksy.utils.ExtensionManager;
import com.sylato.fleksy.utils.FLVars;
import com.sylato.fleksy.utils.FleksyUtils;
import com.sylato.fleksy.utils.achievements.Achievement;
import com.sylato.fleksy.utils.achievements.AchievementNotifier;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public final class EmojiPanel implements OnPageChangeListener,
		OnTouchListener {

	private final int abcsLabel = R.string.icon_abcs;
	private final String favsKey;
	private Context context;
	UIController keyboard;
	ThemeManager themeManager;
	List<EmojiCategory> categories;
	private RoundedRectDrawable titleBar;
	private EmojiCategory gifCategory;
	private StringBuilder recentEmojis;
	private LinearLayout container;
	private EmojiPager emojiPager;
	GifPanel gifPanel;
	private CategoryStrip tabs;
	public static boolean visible = false;
	private SharedPreferences prefs;
	private boolean recentsChanged = false;

	/**
	 * @param iconRes the icon resource id
	 * @return true if the icon is the GIF icon
	 */
	static boolean isGifIcon(int iconRes) {
		return iconRes == R.string.icon_gif;
	}

	public static EmojiPager getPager(EmojiPanel panel) {
		return panel.emojiPager;
	}

	public EmojiPanel(Context context, UIController keyboard, ViewGroup parentView) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		favsKey = context.getString(R.string.emojiFavs_key);
		themeManager = ThemeManager.getInstance(context);
		this.keyboard = keyboard;
		this.context = context;
		// An empty saved string is replaced by the default set, both here and for the split list
		// below.
		recentEmojis = new StringBuilder(prefs.getString(favsKey, FLVars.getDefaultEmoji()));
		String[] recentFlakes = FleksyUtils.splitGraphemes(recentEmojis.toString().isEmpty() ? FLVars.getDefaultEmoji() : recentEmojis.toString(), 21);
		categories = new ArrayList();
		categories.add(new EmojiCategory(this, abcsLabel));
		gifCategory = new EmojiCategory(this, R.string.icon_gif);
		// The GIF tab starts hidden when the extension is off; updateLayout keeps it in step
		// later.
		gifCategory.visibility = isGifEnabled() ? View.VISIBLE : View.INVISIBLE;
		categories.add(gifCategory);
		categories.add(new EmojiCategory(this, R.string.icon_star, recentFlakes, true));
		categories.add(new EmojiCategory(this, R.string.icon_smile, FLVars.createFaceEmojiCategory()));
		categories.add(new EmojiCategory(this, R.string.icon_crown, FLVars.createCrownEmojiCategory()));
		categories.add(new EmojiCategory(this, R.string.icon_flower, FLVars.createFlowerEmojiCategory()));
		categories.add(new EmojiCategory(this, R.string.icon_car, FLVars.createCarEmojiCategory()));
		categories.add(new EmojiCategory(this, R.string.icon_triangle, FLVars.createTriangleEmojiCategory()));
		categories.add(new EmojiCategory(this, R.string.icon_smiley, FLVars.createSmileyEmojiCategory()));
		titleBar = new RoundedRectDrawable();
		container = new LinearLayout(context);
		container.setId(R.id.emoji_panel);
		container.setOrientation(LinearLayout.VERTICAL);
		// The pager starts on the favourites category at index 2.
		emojiPager = new EmojiPager(context, recentFlakes, categories.get(2), this);
		emojiPager.setOnPageChangeListener(this);
		tabs = new CategoryStrip(this, context);
		container.addView(tabs);
		container.addView(emojiPager);
		gifPanel = new GifPanel(context, container);
		gifPanel.hide();
		parentView.addView(container);
		// Hides the container until show is called.
		reset();
	}

	public final void refresh() {
		emojiPager.getAdapter().notifyDataSetChanged();
	}

	public final void updateLayout() {
		titleBar.setFillColor(themeManager.getThemeColor(R.string.theme_tile));
		// The panel covers the keyboard's buttons, so it takes the keyboard's background.
		container.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, themeManager.getThemeColors()));
		// BELOW places the panel under the extension bar.
		RelativeLayout.LayoutParams keyPanelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, FLVars.getKeyboardSize() + FLVars.getCandyPadding());
		keyPanelParams.addRule(RelativeLayout.BELOW, R.id.extension_panel);
		container.setLayoutParams(keyPanelParams);
		LinearLayout.LayoutParams emojiParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, FLVars.getEmojibarSize());
		tabs.setLayoutParams(emojiParams);
		emojiPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, keyPanelParams.height - emojiParams.height));
		emojiPager.loadEmoji(categories, keyPanelParams.height - emojiParams.height);
		gifPanel.resize(keyPanelParams.height - emojiParams.height);

		// Keeps the GIF tab in step with the extension setting. The strip's onSizeChanged is
		// called directly with its current size so that the tab slots are recomputed without a
		// real resize.
		if (isGifEnabled() && !gifCategory.isShown()) {
			gifCategory.visibility = View.VISIBLE;
			tabs.onSizeChanged(tabs.getWidth(), tabs.getHeight(), tabs.getWidth(), tabs.getHeight());
		} else if (!isGifEnabled() && gifCategory.isShown()) {
			// Moves to favourites first so the pager is not left holding the GIF category after
			// its tab disappears.
			selectCategory(categories.get(2), false);
			gifCategory.visibility = View.INVISIBLE;
			tabs.onSizeChanged(tabs.getWidth(), tabs.getHeight(), tabs.getWidth(), tabs.getHeight());
			gifPanel.hide();
			emojiPager.setVisibility(View.VISIBLE);
		}
	}

	public final void reset() {
		// Also clears the pager's offset and hardware layer, so the next show starts from a plain
		// state.
		gifPanel.hide();
		visible = false;
		setOffset(0.0f);
		setHardwareLayer(false);
		container.setClipChildren(true);
		container.setClipToPadding(true);
		container.setVisibility(View.INVISIBLE);
	}

	public final void show() {
		container.setVisibility(View.VISIBLE);

		// reset closes the GIF grid, so it is reopened here when the GIF category is still the
		// selection.
		if (isGifIcon(emojiPager.category.iconRes)) {
			gifPanel.show();
		}
	}

	public final void unclipPanel() {
		container.setClipChildren(false);
		container.setClipToPadding(false);
	}

	public final boolean isVisible() {
		return container.isShown();
	}

	public final void setOffset(float offsetAmmount) {
		// The offset is a fraction of the width, moving the panel left. For example, 0.5 with a
		// width of 1000 gives -500.
		container.setTranslationX(-(container.getWidth() * offsetAmmount));
	}

	public final void setHardwareLayer(boolean set) {
		container.setLayerType(set ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE, null);
	}

	// Returns true when the move lands on the ABC tab or before it
	public final boolean selectAdjacentCategory(boolean back) {
		// For example, from favourites (2) going back lands on GIF (1). If GIF is off, it steps
		// once more to 0 and returns true with nothing selected. Going forward past the last index
		// selects nothing but still returns false.
		int catIndex = categories.indexOf(emojiPager.category);
		if (back) catIndex--; else catIndex++;
		boolean isGif = catIndex < categories.size() && catIndex >= 0 && isGifIcon(categories.get(catIndex).iconRes);
		if (catIndex > 0 && isGif && !isGifEnabled()) {
			catIndex += back ? -1 : 1;
			isGif = false;
		}
		if (catIndex > 0) {
			if (!isGif) {
				if (catIndex < categories.size()) {
					if (gifPanel.isShown()) {
						gifPanel.hide();
						emojiPager.setVisibility(View.VISIBLE);
					}
					selectCategory(categories.get(catIndex), false);
				}
			} else {
				selectCategory(categories.get(catIndex), true);
			}
			return false;
		}
		return true;
	}

	final void selectCategory(EmojiCategory category, boolean gif) {
		// The pager is marked first, then given the new category that the strip highlight and page
		// checks read.
		emojiPager.markFirstPageSelected();
		emojiPager.category = category;

		// With false, the pager jumps to the category's first page without animation, but an open
		// GIF grid stays open, so callers hide it themselves. With true, the pager is removed from
		// layout and the grid is shown.
		if (!gif) {
			emojiPager.setCurrentItem(emojiPager.category.firstPage, false);
		} else {
			emojiPager.setVisibility(View.GONE);
			gifPanel.show();
		}

		tabs.invalidate();
	}

	final boolean isGifEnabled() {
		return ExtensionManager.getInstance(context)
				.isActive(R.string.extension_key_gif);
	}

	@Override
	@SuppressLint("NewApi")
	public final boolean onTouch(View view, MotionEvent motion) {
		// The action is not masked. Only views with a tag are treated as emoji keys, and the tag
		// holds the emoji text.
		switch (motion.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (view.getTag() != null) {
				((EmojiKey) view).animatePress(keyboard);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (view.getTag() != null) {
				EmojiKey emojiKey = (EmojiKey) view;
				emojiKey.animateRelease(keyboard);
				String emojiValue = emojiKey.getTag().toString();

				AchievementNotifier.notifyAchievement(emojiPager.getContext(), Achievement.EMOJI_FANATIC, 1, true);

				// Compares the emoji with a single code point built from this number to send a
				// second achievement.
				if (emojiValue.equals(String.valueOf(Character.toChars(128016)))) {
					AchievementNotifier.notifyAchievement(emojiPager.getContext(), Achievement.GOAT, 1, true);
				}

				// insertFavorite returns the text to put at the front of the recent list. The list
				// is saved only when its length changes, with a synchronous commit.
				int recentsLength = recentEmojis.length();
				recentEmojis.insert(0, emojiPager.insertFavorite(emojiValue));
				if (recentEmojis.length() != recentsLength) {
					// The flag is read on the next scroll, where the pager's first page is marked
					// once.
					recentsChanged = true;
					prefs.edit().putString(favsKey, recentEmojis.toString()).commit();
				}

				keyboard.sendText(0, 0, emojiValue);
				HapticFeedback.perform();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (view.getTag() != null) {
				((EmojiKey) view).resetAppearance(tabs);
			}
			break;
		}
		return true;
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		switch (state) {
		// Layers are dropped once scrolling settles. While dragging or settling, each page gets
		// a hardware layer.
		case ViewPager.SCROLL_STATE_IDLE:
			for (int i = 0; i < emojiPager.getChildCount(); i++) {
				View emojiPage = emojiPager.getChildAt(i);
				emojiPage.setLayerType(View.LAYER_TYPE_NONE, null);
			}
			break;
		default:
			// Runs once for the first scroll after the recent list changed, then clears the flag.
			if (recentsChanged) {
				recentsChanged = false;
				emojiPager.markFirstPageSelected();
			}
			for (int i = 0; i < emojiPager.getChildCount(); i++) {
				View emojiPage = emojiPager.getChildAt(i);
				emojiPage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			}
			break;
		}
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public final void onPageSelected(int position) {
		EmojiCategory category = emojiPager.category;
		// When a swipe leaves the current category's page range, the selection moves one category
		// back or forward, and the tab highlight is redrawn. Only one category step is taken per
		// call.
		if (!(position >= category.firstPage && position <= category.lastPage)) {
			int catIndex = categories.indexOf(emojiPager.category);
			if (position < emojiPager.category.firstPage && catIndex - 1 > 0) {
				emojiPager.category = categories.get(catIndex - 1);
				tabs.invalidate();
			} else if (catIndex + 1 < categories.size()) {
				emojiPager.category = categories.get(catIndex + 1);
				tabs.invalidate();
			}
		}
	}

	public final void setSharePackage(String sharePackage) {
		gifPanel.setSharePackage(sharePackage);
	}
}
