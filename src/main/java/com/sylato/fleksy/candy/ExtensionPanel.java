/*
 * Keeps the extension bar, a pager over the names of the active extensions. The name of the chosen
 * page is saved in shared preferences and restored by name whenever the pager is built or its
 * extension list changes. Storing the name instead of the index keeps the choice when extensions
 * are added or removed.
 */
package com.sylato.fleksy.candy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.controller.UIController;
import com.sylato.fleksy.gifs.ExtensionPager;
import com.sylato.fleksy.utils.ExtensionManager;
import com.sylato.fleksy.utils.FLVars;

@SuppressLint("ClickableViewAccessibility")
public final class ExtensionPanel implements OnPageChangeListener {

    private SharedPreferences prefs;
    private Context context;
    private ExtensionPager pager;
    private ExtensionManager settings;

    public ExtensionPanel(Context context, UIController callback, ViewGroup parentView) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        settings = ExtensionManager.getInstance(context);
        // The same three flags are passed at every call to getExtensionNames, so the restored
        // index and the pager's list come from the same filter.
        pager = new ExtensionPager(context, callback, settings.getExtensionNames(true, true, false));
        pager.setCurrentItem(getSavedIndex());
        pager.setId(R.id.extension_panel);
        pager.setOnPageChangeListener(this);
        parentView.addView(pager);
    }

    public final void onExtensionsChanged(int changeType, String extensionName) {
        // The arguments are not read; the whole list is reloaded and the saved page is selected
        // again.
        pager.setExtensions(settings.getExtensionNames(true, true, false));
        pager.refreshLayout();
        pager.setCurrentItem(getSavedIndex());
    }

    public final boolean isVisible() {
        // INVISIBLE and GONE both count as not visible, which makes the bar size 0.
        return pager.getVisibility() == View.VISIBLE;
    }

    public final void setShowMode(boolean hidden, boolean empty) {
        if (hidden) {
            pager.hide();
        } else if (empty) {
            pager.show();
        } else {
            pager.makeInvisible();
        }
    }

    public final int getBarSize() {
        // The bar takes no space unless the pager is VISIBLE.
        return isVisible() ? FLVars.getExtensionbarSize() : 0;
    }

    private int getSavedIndex() {
        // With nothing saved, the empty default is looked up as a name. A name that is not found
        // falls back to page 0.
        String currentView = prefs.getString(context.getString(R.string.selected_extension_key), "");
        int newIndex = settings.getExtensionNames(true, true, false).indexOf(currentView);
        return newIndex >= 0 ? newIndex : 0;
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    @Override
    public final void onPageScrolled(int i, float f, int i2) {
    }

    @Override
    public final void onPageSelected(int page) {
        try {
            // Saved with apply, so the write is asynchronous. A page index outside the pager's
            // list is caught and logged, and the previous saved name is kept.
            prefs.edit().putString(context.getString(R.string.selected_extension_key), pager.getExtensions().get(page)).apply();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
