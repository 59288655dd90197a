/*
 * Reacts to Facebook session state changes. An opened session starts FacebookIntentService with
 * the session's access token. A failed sign-in marks the Facebook row as failed and asks the
 * personalization screen to refresh. Every other state is ignored.
 */
package com.sylato.fleksy.personalization.sources.facebook;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.Session;
import com.facebook.SessionState;
import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.personalization.sources.SyncStatus;

/**
 * An opened session hands its token to FacebookIntentService; a failed sign-in marks the row as
 * failed.
 */
final class FacebookStatusCallback implements Session.StatusCallback {
    /**
     * FacebookSessions passes the application context, which outlives the activity that signs in.
     */
    final Context context;

    FacebookStatusCallback(Context context) {
        this.context = context;
    }

    @Override
    public final void call(Session session, SessionState state, Exception exception) {
        if (state == SessionState.OPENED) {
            Intent service = new Intent(context, FacebookIntentService.class);
            // This key must match the one FacebookIntentService reads.
            service.putExtra("facebookTokenKey", session.getAccessToken());
            context.startService(service);
        } else if (state == SessionState.CLOSED_LOGIN_FAILED) {
            // This does what updateStatus(FAILED) does, because no service runs after a failed
            // sign-in to report it.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(context.getString(R.string.personalization_prefs_facebook_key), SyncStatus.FAILED.getSummary(context))
                    .apply();
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("update_personalization_ui_action"));
        }
    }
}
