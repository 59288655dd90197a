/*
 * Click handler for a downloading row's cancel button: it sends DiagnosticService an intent
 * carrying the item's language code and the stopDownload flag. It changes no adapter or item state
 * itself; the adapter leaves download mode only when onDownloadProgress gets a cancelled or failed
 * event.
 */
package com.sylato.fleksy.settings.languagepacks.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.sylato.fleksy.settings.languagepacks.items.LanguageItem;
import com.sylato.fleksy.utils.DiagnosticService;

final class StopDownloadListener implements View.OnClickListener {

    final LanguagesAdapter adapter;
    final LanguageItem item;
    final Context context;

    StopDownloadListener(LanguagesAdapter languagesAdapter, LanguageItem languageItem, Context context) {
        adapter = languagesAdapter;
        item = languageItem;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(context, DiagnosticService.class);
        intent.putExtra("languageCode", item.pack.languageCode);
        intent.putExtra("stopDownload", true);
        context.startService(intent);
    }
}
