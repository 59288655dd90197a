/*
 * Shows a three-column grid of GIF tiles inside the emoji panel's container. The first show builds
 * one tile per configured category and reuses that list afterwards. Tapping a category fills the
 * grid with 24 placeholders and starts a background search; updateItems then gives each tile its
 * URLs. Tapping a loaded GIF sends it with an ACTION_SEND intent to the package set through
 * setSharePackage.
 */
package com.sylato.fleksy.candy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.settings.languagepacks.adapters.GifAdapter;
import com.sylato.fleksy.gifs.GifItemView;
import com.sylato.fleksy.utils.DeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class GifPanel implements OnTouchListener {

	private final int itemSize = 48;
	Context context;
	private GridView grid;
	GifAdapter adapter;
	private List<GifItemView> gifs;
	private String[] categoryNames;
	private LinearLayout container;
	private AsyncTask<Void, Void, Void> loadTask;
	private final String key = "YOUR_API_KEY";
	String sharePackage;
	/**
	 * Static flag set by show and cleared by hide, shared by every instance.
	 */
	public static boolean visible = false;

	public GifPanel(Context context, ViewGroup parentView) {
		this.context = context;
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		grid = new GridView(context);
		grid.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		grid.setNumColumns(3);
		grid.setVerticalSpacing(5);
		grid.setHorizontalSpacing(20);
		adapter = new GifAdapter(context);
		categoryNames = context.getResources().getStringArray(R.array.gif_categories);

		grid.setAdapter(adapter);
		container.addView(grid);
		parentView.addView(container);
		// The grid stays hidden until the GIF category is selected.
		hide();
	}

	public final void hide() {
		container.setVisibility(View.GONE);
		visible = false;
	}
	private void setItems(List<GifItemView> items) {
		// cancel(false) marks any running search as cancelled without interrupting it, so its
		// results can be ignored once the grid is replaced.
		if (loadTask != null) {
			loadTask.cancel(false);
		}
		adapter.stopGifs();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Animations are stopped before the list is cleared so that no removed tile keeps
			// animating.
			adapter.getItem(i).stopGifAnimation();
		}
		adapter.clear();
		adapter.addAll(items);
		adapter.notifyDataSetChanged();
		grid.smoothScrollToPosition(0);
		grid.invalidate();
		System.gc();
	}

	public final void show() {
		container.setVisibility(View.VISIBLE);
		visible = true;
		if (gifs == null) {
			List<GifItemView> defaultGifItems = new ArrayList();
			AssetManager assets = context.getAssets();
			for (String category : categoryNames) {
				// Category names are shown in upper case, but asset images use lower case. For
				// example, "Funny" loads categories/funny.jpg, and tiles that report isGiphyLogo
				// get no image.
				category = category.toUpperCase();

				GifItemView gifItemView = new GifItemView(context, category);
				if (!gifItemView.isGiphyLogo()) {
					gifItemView.getGifView().loadAssetGif(assets, "categories/" + category.toLowerCase() + ".jpg");
				}
				defaultGifItems.add(gifItemView);
			}
			gifs = defaultGifItems;
		}
		// Each show resets the grid to the category tiles and cancels any search still running.
		setItems(gifs);
	}

	public final boolean isShown() {
		return container.isShown();
	}

	public final void resize(int containerHeight) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, containerHeight);
		container.setLayoutParams(params);
		// Tiles are a third of the display wide, matching the three columns, and half the grid
		// tall. For example, a width of 1080 and a height of 540 give 360 by 270.
		adapter.configure(this, DeviceUtils.getDisplayWidth(context) / 3, params.height / 2);
		adapter.notifyDataSetChanged();
	}

	public final void updateItems(List<List<String>> gifData) {
		// The adapter is first resized to the data size, dropping tiles from the front or adding
		// blank ones. For example, 24 placeholders and 10 results remove 14 tiles.
		int sizeDiff = gifData.size() - adapter.getCount();
		int i;
		if (sizeDiff < 0) {
			while (adapter.getCount() > gifData.size() && adapter.getCount() > 0) {
				adapter.remove(adapter.getItem(0));
			}
		} else if (sizeDiff > 0) {
			for (i = 0; i < sizeDiff; i++) {
				adapter.add(new GifItemView(context));
			}
		}
		for (i = 0; i < adapter.getCount(); i++) {
			List<String> gifStrings = gifData.get(i);
			// Each inner list needs at least two entries: the thumbnail URL at 0 and the preview
			// URL at 1.
			String thumbUrl = gifStrings.get(0);
			String previewUrl = gifStrings.get(1);
			adapter.getItem(i).setGifUrls(thumbUrl, previewUrl);
		}
	}

	public final void setSharePackage(String packageName) {
		this.sharePackage = packageName;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public final boolean onTouch(View view, MotionEvent motion) {
		switch (motion.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (view instanceof GifItemView) {
				((GifItemView) view).highlight();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (view instanceof GifItemView) {
				GifItemView itemView = (GifItemView) view;
				itemView.unhighlight();
				// A category tile starts a search. Other tiles share only once loaded, and a logo
				// tile does neither.
				if (itemView.hasCategory() && !itemView.isGiphyLogo()) {
					List<GifItemView> placeholderItems = new ArrayList();
					while (placeholderItems.size() < 24) {
						placeholderItems.add(new GifItemView(context));
					}
					setItems(placeholderItems);
					String gifTag = itemView.getCategory();
					loadTask = new GifSearchTask(this, null, gifTag).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				} else if (!(itemView.isLoadingVisible() || itemView.isGiphyLogo())) {
					try {
						// With no share package set, tapping a GIF does nothing.
						if (sharePackage != null) {
							Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("image/gif");
							shareIntent.setPackage(sharePackage);

							// For that package the GIF's URL is passed as the stream. Other apps
							// get a local file written to external storage by GifShareTask.
							if (sharePackage.contains("com.google.android.talk")) {
								shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(itemView.getGifView().getShareUrl()));
								launchShare(shareIntent);
							} else {
								File gifDir = new File(Environment.getExternalStorageDirectory() + File.separator + "FleksyImages" + File.separator);
								gifDir.mkdirs();
								new GifShareTask(this, gifDir, itemView, shareIntent).execute();
							}
						}
					} catch (Exception e) {
						// Any failure while sharing is logged and the tap is otherwise ignored.
						e.printStackTrace();
					}
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (view instanceof GifItemView) {
				((GifItemView) view).clearHighlight();
			}
			break;
		}
		return true;
	}

	final void launchShare(Intent shareIntent) {
		Intent share = Intent.createChooser(shareIntent, "Share with");
		share.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		share.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// NEW_TASK is needed to start an activity from a context that is not an Activity.
		share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(share);
	}
}
