// Stand-in for the Facebook SDK's SessionState, which is not served: the states a Session passes
// through (see Session).
package com.facebook;

public enum SessionState {
    CREATED,
    OPENING,
    OPENED,
    CLOSED_LOGIN_FAILED,
    CLOSED
}
