/*
 * Handles clicks on a language row's layouts icon by opening a settings dialog on
 * LanguagesActivity, backed by the activity's language SharedPreferences. Packs with several
 * layouts get a layout chooser, single-layout right-to-left packs get the invert-swipes dialog,
 * and all other packs do nothing.
 */
package com.sylato.fleksy.settings.ui;

import android.view.View;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.settings.activities.LanguagesActivity;
import com.sylato.fleksy.settings.languagepacks.LanguagePack;

import java.util.List;

final class LanguageRowClickListener implements View.OnClickListener {
    final LanguageItemView itemView;
    final LanguagesActivity activity;
	final LanguagePack languageItem;

    LanguageRowClickListener(LanguageItemView itemView, LanguagePack languageItem, LanguagesActivity activity) {
        this.itemView = itemView;
        this.languageItem = languageItem;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
		// isShown is false when the icon or any ancestor is not visible, so a hidden icon ignores
		// clicks.
		if (!v.isShown()) return;
        List<String> layouts = this.languageItem.layouts.names;
		if (layouts.size() > 1) {
			// The preference key is the kb_layout string plus the language code. The saved layout
			// falls back to the pack's default, and indexOf yields -1 if the stored name is not
			// among the layouts.
			String prefsLayoutTag = itemView.getContext().getString(R.string.kb_layout) + this.languageItem.languageCode;
			String languageLayout = this.activity.getLanguagePrefs().getString(prefsLayoutTag, this.languageItem.layouts.defaultLayout);
			int initSelectedIdx = layouts.indexOf(languageLayout);
			String[] layoutList = layouts.toArray(new String[layouts.size()]);
			this.activity.showLayoutChooser(layoutList, initSelectedIdx, prefsLayoutTag, activity.getLanguagePrefs().edit());
		} else if (this.languageItem.isRightToLeft()) {
			boolean currentValue = this.activity.getLanguagePrefs().getBoolean(itemView.getContext().getString(R.string.invertSwipes), true);
			this.activity.showInvertSwipesDialog(currentValue, this.activity.getLanguagePrefs().edit());
		}
    }
}
