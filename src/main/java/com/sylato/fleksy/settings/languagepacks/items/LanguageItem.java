package com.sylato.fleksy.settings.languagepacks.items;

import android.widget.ProgressBar;

import com.sylato.fleksy.settings.activities.LanguagesActivity;
import com.sylato.fleksy.settings.languagepacks.LanguagePack;
import com.sylato.fleksy.settings.ui.LanguageItemView;

/**
 * One entry of the language list: the pack, its row view, whether its archive is on the device,
 * and the state of a running download (the bar lives across rebinds of the row).
 */
public final class LanguageItem {
    public LanguagePack pack;
    public LanguageItemView itemView;
    public boolean available;
    public boolean downloading;
    public ProgressBar progressBar;

    public LanguageItem(LanguagePack pack, LanguagesActivity activity) {
        this.pack = pack;
        this.itemView = new LanguageItemView(pack, activity);
        this.available = false;
        this.downloading = false;
    }

    public final void setAvailable(boolean available) {
        this.available = available;
    }
}
