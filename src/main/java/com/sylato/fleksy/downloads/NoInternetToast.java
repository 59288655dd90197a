/*
 * Runnable that LanguageListTask posts to the main looper; it shows a long no-internet toast using
 * the owning DownloadManager's context.
 */
package com.sylato.fleksy.downloads;

import android.widget.Toast;

import com.sylato.fleksy.amazon.keyboard.R;

/**
 * Shows the no-internet toast on the main thread.
 */
final class NoInternetToast implements Runnable {
    final LanguageListTask task;

    NoInternetToast(LanguageListTask task) {
        super();
        this.task = task;
    }

    @Override
    public final void run() {
        Toast.makeText(this.task.owner.context, this.task.owner.context.getString(R.string.noInternet), Toast.LENGTH_LONG).show();
    }
}
