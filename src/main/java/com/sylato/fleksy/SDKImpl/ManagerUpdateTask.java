/*
 * Records one typing session for the given language in user statistics on a background thread,
 * reading the key count and duration from the listener's manager.
 */
package com.sylato.fleksy.SDKImpl;

import android.os.AsyncTask;

import com.sylato.fleksy.utils.UserStatsManager;

final class ManagerUpdateTask extends AsyncTask {
    final FleksyListenerImplAndroid listener;
    final String languageCode;

    ManagerUpdateTask(FleksyListenerImplAndroid listener, String languageCode) {
        super();
        this.listener = listener;
        this.languageCode = languageCode;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Both default to 5 when the listener has no manager, so a session is still recorded.
        int duration = 5;
        int keyCount = 5;
        if(this.listener.manager != null) {
            keyCount = this.listener.manager.getSessionKeyCount();
            duration = this.listener.manager.getSessionDuration();
        }

        UserStatsManager.getInstance(this.listener.context).recordSession(this.languageCode, keyCount, duration, this.listener.context);

        return null;
    }
}
