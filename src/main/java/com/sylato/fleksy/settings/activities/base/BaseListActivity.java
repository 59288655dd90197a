/*
 * Abstract base for settings screens that show a list with a floating action button, a hidden
 * action view, swipe-to-dismiss rows and an undo bar. initViews wires everything in a fixed order:
 * the subclass fills the action view, the button gets a text drawable and this class as its click
 * listener, and the list gets a ListItemAdapter plus one SwipeDismissTouchListener serving as both
 * touch and scroll listener. A button click toggles the action view, the trash menu item flips
 * deleteMode and asks the adapter to redraw, and each Parcelable result is inserted at the top of
 * the list.
 */
package com.sylato.fleksy.settings.activities.base;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.drawing.TextKeyDrawable;
import com.sylato.fleksy.settings.languagepacks.ParcelableCallback;
import com.sylato.fleksy.settings.languagepacks.UndoBar;
import com.sylato.fleksy.settings.languagepacks.swipe.SwipeDismissTouchListener;
import com.sylato.fleksy.settings.ui.FloatingActionButton;

public abstract class BaseListActivity extends BaseMenuActivity implements View.OnClickListener, ParcelableCallback {

    private final int sentinelValue = 79458;
    public FrameLayout actionViewContainer;
    ListItemAdapter adapter;
    /**
     * Starts false; only handleMenuItem flips it, once per trash menu click.
     */
    boolean deleteMode = false;
    ListView listView;
    UndoBar undoBar;
    private FloatingActionButton fab;

    @Override
    public void onClick(View view) {
        if (view instanceof FloatingActionButton) {
            toggleActionView();
        }
    }

    public void toggleActionView() {
        // shownAlready holds the inverse of the current state: it is true when the container is
        // not shown, so the next line makes a hidden container VISIBLE and a shown one GONE.
        boolean shownAlready = !actionViewContainer.isShown();
        actionViewContainer.setVisibility(shownAlready ? View.VISIBLE : View.GONE);
        // isShown reads the state just set, also requiring visible ancestors; when open, focus
        // moves into the action view, otherwise the soft keyboard is hidden and focus returns to
        // the button.
        if (actionViewContainer.isShown()) {
            actionViewContainer.requestFocus();
        } else {
            hideKeyboard();
            fab.requestFocus();
        }
    }

    public abstract int getEmptyTextResId();

    public abstract void onItemSelected(Object item);

    public abstract void onItemDeleteRequested(Object item);

    public abstract int[] getDefaultItemIds();

    public abstract int getItemLayoutId();

    public abstract void bindItem(ItemViewHolder holder, Object item);

    public abstract String getActionButtonText();

    public abstract Object[] getItems();

    public abstract void bindActionView(FrameLayout actionViewContainer);

    public abstract String getPrefKey();

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_list_plus_layout;
    }

    @Override
    public final void onParcelableResult(Parcelable result) {
        // The result must be a ListItemParcelable. Any other Parcelable type
        // throws ClassCastException here.
        insertItem(((ListItemParcelable) result).item);
    }

    @Override
    public final boolean handleMenuItem(int menuResId) {
        // Returns true only for the trash item; any other id returns false.
        boolean handled = true;
        switch (menuResId) {
            case R.id.menu_delete:
                deleteMode = !deleteMode;
                // Asks the list to rebind its rows after the mode flips.
                adapter.notifyDataSetChanged();
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    @Override
    public final void initViews(Bundle savedInstance, LayoutInflater inflater, ViewGroup container) {
        actionViewContainer = (FrameLayout) findViewById(R.id.on_action_view);
        // The subclass fills the action view here, before anything can open it.
        bindActionView(actionViewContainer);
        fab = (FloatingActionButton) findViewById(R.id.list_button);
        undoBar = new UndoBar(findViewById(R.id.undobar), this);
        // Building the button drawable and attaching the listener share this try; if the drawable
        // throws, the trace is printed, the listener is never attached and setup carries on with
        // the list.
        try {
            fab.setDrawable(new TextKeyDrawable(Color.WHITE, getActionButtonText(), getResources().getDimension(R.dimen.abc_text_size_headline_material), null));
            fab.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        listView = (ListView) findViewById(R.id.list_layout);
        adapter = new ListItemAdapter(this, this);
        listView.setAdapter(adapter);
        // One listener handles both touches and, through getScrollListener, scroll events;
        // dismissed rows go to a ListDeleteHandler bound to this activity.
        SwipeDismissTouchListener touchListener = new SwipeDismissTouchListener(listView, new ListDeleteHandler(this));
        listView.setOnTouchListener(touchListener);
        listView.setOnScrollListener(touchListener.getScrollListener());

        // Each call raises the step by 0.1, so the list gets baseElevation + 0, the button + 0.1,
        // the undo bar + 0.2 and the action view + 0.3, leaving the action view on top.
        applyElevation(listView);
        applyElevation(fab);
        applyElevation(undoBar.view);
        applyElevation(actionViewContainer);
    }

    @Override
    public final int getMenuResource() {
        return R.menu.menu_trash;
    }

    public final void insertItem(Object item) {
        // Position 0 puts the new item at the top of the list.
        adapter.insert(item, 0);
    }

    /**
     * Wraps one list item so it can cross a Parcel; the item must be a type Parcel.writeValue
     * accepts, or writing throws.
     */
    public static class ListItemParcelable implements Parcelable {

            public static final Parcelable.Creator<ListItemParcelable> CREATOR = new ListItemParcelableCreator();

            Object item;

            public ListItemParcelable(Object item) {
                this.item = item;
            }

            public ListItemParcelable(Parcel source) {
                this.item = source.readValue(Object.class.getClassLoader());
            }

            @Override
            public int describeContents() {
                // 0 means the parcel holds no special objects such as file descriptors.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeValue(item);
            }
    }
}
