// Stand-in for the crash reporter's entry class (shipped obfuscated as com.a.a.d), which is not
// served: a(Activity) notes the screen it starts with and a(Throwable) reports a caught error,
// both to the log.
package com.a.a;

import android.app.Activity;
import android.util.Log;

public final class d {
    private static final String TAG = "CrashReporter";

    private d() {
    }

    public static void a(Activity activity) {
        Log.i(TAG, "started with " + activity.getClass().getName());
    }

    public static void a(Throwable throwable) {
        Log.e(TAG, "caught", throwable);
    }
}
