/*
 * Caches a list row's child views, looked up once per inflated row, plus its optional trash
 * button.
 */
package com.sylato.fleksy.settings.activities.base;

import android.view.View;

public final class ItemViewHolder {

	final BaseListActivity activity;

	public View[] childViews;
	View trashButton;

	public ItemViewHolder(BaseListActivity activity, int numViews) {
		this.activity = activity;
		childViews = new View[numViews];
	}
}
