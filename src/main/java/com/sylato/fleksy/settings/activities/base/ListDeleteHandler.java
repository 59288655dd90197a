/*
 * Deletes list rows by position. Each item gets an undo entry and is then removed through the
 * adapter, which also notifies the activity; the list refreshes once at the end.
 */
package com.sylato.fleksy.settings.activities.base;

import com.sylato.fleksy.settings.languagepacks.callbacks.DeleteCallback;

final class ListDeleteHandler implements DeleteCallback {

	final BaseListActivity activity;

	ListDeleteHandler(BaseListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void deleteItems(int[] positions) {
		for (int i : positions) {
			Object item = activity.adapter.getItem(i);
			activity.undoBar.showBar(false, activity.getPrefKey(), new BaseListActivity.ListItemParcelable(item));
			activity.adapter.remove(item);
		}
		activity.adapter.notifyDataSetChanged();
	}
}
