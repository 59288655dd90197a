// Stand-in for the Facebook SDK's Session, which is not served. Sign-in only: openForRead starts
// the sign-in screen (LoginActivity) for a result under the request's code; the result, handed to
// onActivityResult, opens the session with the access token it carries or fails it. Each change
// of state is told to the request's callback. One session is the active one.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Session {
    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private OpenRequest request;

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public final void openForRead(OpenRequest openRequest) {
        request = openRequest;
        setState(SessionState.OPENING, null);
        openRequest.activity.startActivityForResult(new Intent(openRequest.activity, LoginActivity.class), openRequest.requestCode);
    }

    public final boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (request == null || requestCode != request.requestCode || state != SessionState.OPENING) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra(LoginActivity.ACCESS_TOKEN_KEY);
        if (resultCode == Activity.RESULT_OK && token != null) {
            accessToken = token;
            setState(SessionState.OPENED, null);
        } else {
            setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("Log in attempt aborted."));
        }
        return true;
    }

    public final String getAccessToken() {
        return accessToken;
    }

    public final void closeAndClearTokenInformation() {
        accessToken = null;
        if (state == SessionState.OPENING || state == SessionState.CREATED) {
            setState(SessionState.CLOSED_LOGIN_FAILED, null);
        } else if (state == SessionState.OPENED) {
            setState(SessionState.CLOSED, null);
        }
    }

    private void setState(SessionState newState, Exception exception) {
        state = newState;
        if (request != null && request.callback != null) {
            request.callback.call(this, newState, exception);
        }
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        final Activity activity;
        int requestCode = 0xface;
        StatusCallback callback;

        public OpenRequest(Activity activity) {
            this.activity = activity;
        }

        public final OpenRequest setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public final OpenRequest setCallback(StatusCallback statusCallback) {
            this.callback = statusCallback;
            return this;
        }
    }
}
