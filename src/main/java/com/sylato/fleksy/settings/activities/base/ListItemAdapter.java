/*
 * Array adapter behind BaseListActivity's list, filled from getItems when built. insert and remove
 * also call the activity, so changes made through the adapter reach onItemSelected or
 * onItemDeleteRequested. Each row is inflated from the activity's layout, its views are cached in
 * an ItemViewHolder, and bindItem fills them. The optional trash button records an undo entry and
 * removes the row's item.
 */
package com.sylato.fleksy.settings.activities.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.sylato.fleksy.amazon.keyboard.R;

final class ListItemAdapter extends ArrayAdapter<Object> implements View.OnClickListener {
    final BaseListActivity activity;

    public ListItemAdapter(BaseListActivity activity, Context context) {
        super(context, 0);
        this.activity = activity;
        this.addAll(activity.getItems());
    }

    @Override
    public final void insert(Object object, int index) {
        super.insert(object, index);
        activity.onItemSelected(object);
        // Scrolls to the first position whatever index was used.
        activity.listView.smoothScrollToPosition(0);
    }

    @Override
    public final void remove(Object object) {
        super.remove(object);
        activity.onItemDeleteRequested(object);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;

        // Child views are looked up only for freshly inflated rows; recycled rows reuse the holder
        // kept in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(activity.getItemLayoutId(), null);
            final int[] defaultViewIds = activity.getDefaultItemIds();
            holder = new ItemViewHolder(activity, defaultViewIds.length);

            holder.trashButton = convertView.findViewById(R.id.trash);
            if (holder.trashButton != null) {
                holder.trashButton.setId(79458); //Fixed id that marks the trash button for onClick
                holder.trashButton.setOnClickListener(this);
            }
            convertView.setTag(holder);

            for (int i = 0; i < defaultViewIds.length; i++) {
                holder.childViews[i] = convertView.findViewById(defaultViewIds[i]);
            }
        }

        holder = (ItemViewHolder) convertView.getTag();

        activity.bindItem(holder, getItem(position));

        if (holder.trashButton != null) {
            holder.trashButton.setVisibility(activity.deleteMode ? View.VISIBLE : activity.getEmptyTextResId());
            // The row's item is stored on the button, so onClick knows which item to remove
            // without needing a position.
            holder.trashButton.setTag(getItem(position));
        }

        return convertView;
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == 79458) { //Trash button id set in getView
            final Object word = view.getTag();
            activity.undoBar.showBar(false, activity.getPrefKey(), new BaseListActivity.ListItemParcelable(word));
            // This goes through the overridden remove, so onItemDeleteRequested fires too.
            remove(word);
            notifyDataSetChanged();
        }
    }
}
