/*
 * Hosts extension views in a ViewPager, driven by a list of extension names. While pagingEnabled
 * is false, both touch methods return false, so the pager does not scroll. createExtension maps a
 * name to a numbers, editor or launcher view by comparing it with string resources.
 */
package com.sylato.fleksy.gifs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.controller.UIController;
import com.sylato.fleksy.extensions.ui.BaseExtensionView;
import com.sylato.fleksy.extensions.ui.FormatExtensionView;
import com.sylato.fleksy.extensions.ui.LauncherExtensionView;
import com.sylato.fleksy.extensions.ui.NumberExtensionView;
import com.sylato.fleksy.utils.FLVars;

import java.util.ArrayList;

public final class ExtensionPager extends ViewPager {

	// PRIVATE MEMBERS
	ArrayList<String> extensions = new ArrayList<String>();
	private UIController keyboard;
	private boolean pagingEnabled;

	// PRIVATE OBJECTS
	private Context context;

	// CONSTRUCTOR

	public ExtensionPager(Context context, UIController controller,
			ArrayList<String> extensions) {
		super(context);
		// The list is kept by reference, so later changes by the caller affect the pager.
		// setExtensions does not notify the adapter, and refreshLayout does.
		this.extensions = extensions;
		this.setAdapter(new GifPagerAdapter(this));
		keyboard = controller;
		pagingEnabled = true;
		this.context = context;
		this.setClipChildren(false);
		this.setClipToPadding(false);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public final boolean onTouchEvent(MotionEvent ev) {

		// With paging off, touches are neither used for scrolling nor intercepted, so child views
		// can still get them.
		if (pagingEnabled) {
			boolean result = super.onTouchEvent(ev);

			return result;
		}

		return false;

	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent ev) {
		if (pagingEnabled) {
			return super.onInterceptTouchEvent(ev);
		}

		return false;
	}

	public final void setPagingEnabled(boolean enabled) {
		this.pagingEnabled = enabled;
	}

	public final void setExtensions(ArrayList<String> extensions) {
		this.extensions = extensions;
	}

	public final ArrayList<String> getExtensions() {
		return extensions;
	}

	public final BaseExtensionView createExtension(String exName) {

		BaseExtensionView extension = null;

		// Names are compared without regard to case. An unknown name returns null, so callers must
		// check for it.
		if (exName.equalsIgnoreCase(context
				.getString(R.string.extension_key_numbers))) {
			extension = new NumberExtensionView(this.getContext(),
					this.keyboard, this);
		} else if (exName.equalsIgnoreCase(context.getString(R.string.extension_key_editor))) {
			extension = new FormatExtensionView(this.getContext(),
					this.keyboard, this);
		} else if(exName.equalsIgnoreCase(context
				.getString(R.string.extension_key_launcher))){
			extension = new LauncherExtensionView(this.getContext(),
					this.keyboard, this);
		}
		return extension;
	}

	public final void refreshLayout() {

		// The height comes from FLVars. These are RelativeLayout parameters, so the pager's parent
		// must be a RelativeLayout.
		RelativeLayout.LayoutParams extensionLP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, FLVars.getExtensionbarSize());
		// placed below the view with this fixed id
		extensionLP.addRule(RelativeLayout.BELOW, 709946);
		this.setLayoutParams(extensionLP);
		// The adapter is notified so the pages are rebuilt after the layout change.
		getAdapter().notifyDataSetChanged();
	}

	public final void hide() {
		// GONE releases the pager's layout space, while makeInvisible's INVISIBLE keeps it.
		this.setVisibility(View.GONE);
	}

	public final void makeInvisible() {
		this.setVisibility(View.INVISIBLE);
	}

	public final void show() {
		this.setVisibility(View.VISIBLE);
	}

}
