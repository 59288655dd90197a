/*
 * A SlideshowPager whose pages are the language packs returned by
 * LanguagePacksManager.getAdjacentLanguages. The CandyLabelAdapter is given the pager itself, so
 * it can read items through itemAt. reloadItems replaces the list and notifies the adapter.
 * goToMiddle jumps without animation to page (pageCount - 1) / 2, which is 1 for three pages.
 */
package com.sylato.fleksy.gifs;

import android.content.Context;

import com.sylato.fleksy.ui.widgets.SlideshowPager;
import com.sylato.fleksy.settings.languagepacks.LanguagePack;
import com.sylato.fleksy.settings.languagepacks.LanguagePacksManager;

import java.util.ArrayList;

public final class SettingsPager extends SlideshowPager {

    private final int pageCount = 3;
    private final float pageScale = 0.9f;
    ArrayList<LanguagePack> items = new ArrayList<>();
    private CandyLabelAdapter adapter = new CandyLabelAdapter(SettingsPager.this);

    public SettingsPager(Context context, int width) {
        super(context, 200);
        // Field initializers run before this body, so adapter already exists when reloadItems
        // notifies it.
        reloadItems();
        setAdapter(adapter);
    }

    public final int getMiddle() {
        return (pageCount - 1) / 2;
    }

    public final LanguagePack itemAt(int index) {
        return items.get(index);
    }

    public final void reloadItems() {
        items.clear();
        LanguagePacksManager packsManager = LanguagePacksManager.getInstance(getContext());
        // The list is replaced, not refilled, so the earlier clear only empties the old list.
        items = packsManager.getAdjacentLanguages();
        adapter.notifyDataSetChanged();
    }

    public final void goToMiddle() {
        setCurrentItem(getMiddle(), false);
    }
}
