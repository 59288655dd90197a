package com.sylato.fleksy.settings.languagepacks.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.sylato.fleksy.gifs.GifItemView;

public final class GifAdapter extends ArrayAdapter<GifItemView> {
    private View.OnTouchListener touchListener;
    private int itemWidth;
    private int itemHeight;

    public GifAdapter(Context context) {
        super(context, 0);
    }

    /**
     * Call this before the list renders. Until then the listener is null and the layout size is 0
     * by 0.
     */
    public final void configure(View.OnTouchListener onTouchListener, int width, int height) {
        this.touchListener = onTouchListener;
        this.itemWidth = width;
        this.itemHeight = height;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // The stored item view is returned as the row, and the recycled view argument is ignored.
        // Each item therefore keeps its own view, and every bind starts its GIF download, which
        // skips a GIF already loaded; the animation starts when the download ends.
        GifItemView item = getItem(i);
        item.setOnTouchListener(this.touchListener);
        item.setLayoutParams(new AbsListView.LayoutParams(this.itemWidth, this.itemHeight));
        item.getGifView().startDownload();
        return item;
    }

    /**
     * Cancels the GIF download of every item, including items that are not on screen.
     */
    public final void stopGifs() {
        for (int i = 0; i < getCount(); i = i + 1) {
            getItem(i).getGifView().cancelDownload();
        }
    }
}
