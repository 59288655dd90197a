package com.sylato.fleksy.personalization.sources.facebook;

import android.app.Activity;

import com.facebook.Session;

/**
 * Static helpers for the Facebook sign-in. The sign-in result comes back to the activity's
 * onActivityResult under request code 12345, which hands it to the active session.
 */
public class FacebookSessions {

    public static void startSession(Activity activity) {
        Session session = new Session(activity);
        Session.setActiveSession(session);
        session.openForRead(new Session.OpenRequest(activity)
                .setRequestCode(12345)
                .setCallback(new FacebookStatusCallback(activity.getApplicationContext())));
    }

    /**
     * Ends the active session, if any, and forgets its token. A sign-in still waiting for its
     * result ends as failed.
     */
    public static void closeSession() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
    }

}
